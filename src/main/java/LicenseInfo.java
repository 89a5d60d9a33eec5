import java.io.DataInputStream;
import java.io.IOException;

/*	The license the applet is run under, read from the resource file named
	in the HTML page: the host it is for, its expiry date and its time limit.
*/
class LicenseInfo
{
	// The host the license is for.
	private String host;
	// The expiry date, in milliseconds since 1970.
	private long expiryDate;
	// The time limit granted, in seconds.
	private int timeLimit;

	/************************************************
	 * Constructor. Reads the license.              *
	 ************************************************/
	LicenseInfo (String key /* The key the license must be issued under. */,
				DataInputStream in /* The license file. */
	)
		throws IOException
	 {
		// A license issued under another key is refused.
		if (! in.readUTF ().equals (key))
			throw new IOException ();
		// The fields follow the key in the order they were written: host, 8-byte date, 4-byte
		// limit. A file cut short anywhere throws an IOException, so no half-read license is kept.
		host = in.readUTF ();
		expiryDate = in.readLong ();
		timeLimit = in.readInt ();
	}

	/************************************************
	 * Check that the license is for this host.     *
	 ************************************************/
	boolean checkURL (String host /* The host of the HTML page. */
	)
	 {
		// Case is ignored, so a license for a.example passes A.Example; a null host gives false.
		return this.host.equalsIgnoreCase (host);
	}

	/************************************************
	 * Check that the license has not expired.      *
	 ************************************************/
	boolean checkDate ()
	 {
		// The expiry moment itself already counts as expired.
		return System.currentTimeMillis () < expiryDate;
	}

	/************************************************
	 * Get the time limit granted, in seconds.      *
	 ************************************************/
	int getTimeLimit ()
	 {
		return timeLimit;
	}
}
