/*	Stand-in for the browser plug-in's script error. Not the real class.
*/
package netscape.javascript;

public class JSException extends RuntimeException
{
	/************************************************
	 * Create the error with its message.           *
	 ************************************************/
	public JSException (String message)
	 {
		super (message);
	}
}
