/*	Stand-in for the old Microsoft VM's permission names, which this applet
	asks for only when that VM is found. Not the real class.
*/
package com.ms.security;

public class PermissionID
{
	// Access to local files.
	public static final PermissionID FILEIO = new PermissionID ();
	// Access to the network.
	public static final PermissionID NETIO = new PermissionID ();
}
