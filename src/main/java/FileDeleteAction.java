import java.io.File;
import java.security.PrivilegedAction;

class FileDeleteAction implements PrivilegedAction
 {
	// The file to delete.
	private File file;
	// The outcome.
	private boolean deleted;

	/**************************************************
	 * Prepare the class to delete the specified file.
	 **************************************************/
	public FileDeleteAction (File file)
	 {
		this.file = file;
	}

	/**************************************************
	 * The method to be executed.
	 **************************************************/
	public Object run ()
	 {
		// Call the File.delete(); method and save the result.
		deleted = file.delete ();
		return null;
	}

	/**************************************************
	 * Return the outcome of the method call.
	 **************************************************/
	public boolean getValue ()
	 {
		return deleted;
	}
}
