/*	Stand-in for the old Microsoft VM's security policy. Not the real class:
	a permission asked for is neither granted nor refused here.
*/
package com.ms.security;

public class PolicyEngine
{
	/************************************************
	 * Ask for a permission. Does nothing.          *
	 ************************************************/
	public static void assertPermission (PermissionID id)
	 {
	}
}
