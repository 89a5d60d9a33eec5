import java.io.File;
import java.security.PrivilegedAction;

class FileExistsAction implements PrivilegedAction
 {
	// The file to test.
	private File file;
	// The result of the test.
	private boolean exists;

	/***********************************************
	 * Prepare the class to check for file's existence.
	 ***********************************************/
	public FileExistsAction (File file)
	 {
		this.file = file;
	}

	/**************************************************
	 * The method to be executed.
	 **************************************************/
	public Object run ()
	 {
		// Call the File.exists(); method and save the result.
		exists = file.exists ();
		return null;
	}

	/**************************************************
	 * Return the outcome of the method call.
	 **************************************************/
	public boolean getValue ()
	 {
		return exists;
	}
}
