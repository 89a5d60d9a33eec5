import java.io.File;
import java.security.PrivilegedAction;

class FileLengthAction implements PrivilegedAction
 {
	// The file to measure.
	private File file;
	// The outcome.
	private int length;

	/**************************************************
	 * Prepare the class to get the length of the specified file.
	 **************************************************/
	public FileLengthAction (File file)
	 {
		this.file = file;
	}

	/**************************************************
	 * The method to be executed.
	 **************************************************/
	public Object run ()
	 {
		// Call the File.length(); method and save the result.
		length = (int) file.length ();
		return null;
	}

	/**************************************************
	 * Return the outcome of the method call.
	 **************************************************/
	public int getValue ()
	 {
		return length;
	}
}
