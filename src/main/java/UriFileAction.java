import java.io.File;
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

class UriFileAction implements PrivilegedExceptionAction
 {
	private final RPApplet applet;
	private final String path;

	/*********************************************
	 * Constructor which saves the arguments.
	 *********************************************/
	UriFileAction (RPApplet applet /* The Applet class.                                           */,
					String path /* The path to be converted into a java.io.File object. */
	)
	 {
		this.applet = applet;
		this.path = path;
	}

	/****************************************************
	 * Method to be executed within the privileged block.
	 ****************************************************/
	public Object run ()
		throws FileNotFoundException
	 {
		// Return a File object.
		return new File (path);
	}
}
