import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/*	This class contains all the applet configuration parameters. These
	are loaded from the HTML page in which this applet is embedded.
*/
class AppletConfig
{
	// To switch on exra console logging or not.
	static final boolean verboseLogging = false;
	// Default time limit for a recording, in seconds.
	static final int DEFAULT_TIME_LIMIT = 20;

	// Set to true if no resource file was specified and the defaults were applied.
	static boolean defaultsApplied;
	// Reference to the active RPApplet.
 	static RPApplet applet;
	// License object for the current applet param.
	static LicenseInfo license;
	// Set to true if the upload URL parameter is missing.
	static boolean missingUploadUrl;

	// Set to true if the play URL base parameter is missing.
	static boolean missingSource;
	// Set to true if the license could not be read or the host does not match.
	static boolean urlInvalid;
	// Set to true if the applet background color is missing.
	static boolean colorMissing;
	// Set to true if there was an IO error.
	static boolean ioError;
	// Set to true if the license is expired.
	static boolean expired;
	static boolean timerHidden;

	// The complete URL of the resource file.
	static String fullUrl;
	// The name of the resource file.
	static String sourceFile;

	static private final String emptyString = "";
	// The time limit granted by the license, in seconds.
	static int timeLimit;
	// URL of the upload script.
	static String uploadUrl;
	// The name of the game being loaded.
	static String gameName;
	// Full URL of the native library under the code base.
	static String libraryUrl;
	static String libraryPath;
	static String uploadName;
	// Base URL of the sound files that WEBPLAY plays.
	static String playUrlBase;
	static int streamLength;
	// File name of the native library.
	static String libraryName = xorDecode(emptyString);
	static int librarySize = 98304;
	static int maxLevel = 101;
	static boolean soundEnabled;
	static String fileSuffix = xorDecode(emptyString);
	static int bytesPerFrame = 30;
	static int screenWidth = 480;

	static int framesPerSecond = 66;
	// 1 / 66
	static double secondsPerFrame = 0.015151515151515152;
	static String pathPrefix = xorDecode(emptyString);
	static int scoreCount;
	// Header of the upload request, up to the body's length.
	static String requestHeader;
	// Start of the upload body, before the recording's name.
	static String bodyStart;
	// Upload body before the recording: its start, the name and a separator.
	static String bodyHeader = "";
	static String separator = xorDecode(emptyString);
	// The hour(s) portion of the time limit.
	static int hours;
	// The minutes portion of the time limit.
	static int minutes;
	// The seconds portion of the time limit.
	static int seconds;
	// The length of the recording or stream shown beside the timer: hours, seconds and minutes.
	static int lengthHours;
	static int lengthSeconds;
	static int lengthMinutes;
	static int rowCount;
	// Time limit requested by the HTML page.
	static int requestedTime;
	// The time limit in effect, in seconds.
	static int timeLeft = 0;
	static int streamFrames;
	static double streamSeconds;
	// Set to true to print the source path while loading.
	static boolean showSource;

	// The background colour of the applet. null is treated as transparent.
	static Color backgroundColor = null;
	// True if the menu has to be hidden.
	static boolean hideMenu;
	// Set together with hideMenu.
	static boolean autoStart;
	// Outcome of the last upload.
	static String message = "";
	static final boolean enableFeatureA = true;
	static final boolean disableFeatureB=false;
	static String downloadStatus = xorDecode(emptyString);
	static String recordingStatus = xorDecode(emptyString);
	static String pausedStatus = xorDecode(emptyString);
	static String stoppedStatus = xorDecode(emptyString);
	static String playingStatus = xorDecode(emptyString);
	static String webPlayStatus = xorDecode(emptyString);
	static String streamingStatus = xorDecode(emptyString);
	static String bufferingStatus = xorDecode(emptyString);
	static String uploadingStatus = xorDecode(emptyString);
	static String emptyMessage = "";
	static String helpText = xorDecode(emptyString);
	static String recordAgainText = xorDecode(emptyString);
	static String nothingToPlayText = xorDecode(emptyString);
	static String nothingToUploadText = xorDecode(emptyString);
	static String missingNameText = xorDecode(emptyString);
	static String invalidNameText = xorDecode(emptyString);
	static String missingFileText = xorDecode(emptyString);
	static String invalidUrlText = xorDecode(emptyString);
	static String missingUploadUrlText = xorDecode(emptyString);
	static String missingSourceText = xorDecode(emptyString);
	static String tooltipText = xorDecode(emptyString);
	static String nativeFailedText = xorDecode(emptyString);
	static String uploadFailedText = xorDecode(emptyString);
	static String ioErrorText = xorDecode(emptyString);
	static String expiredText = xorDecode(emptyString);
	
	public static boolean devMode=false;

	/************************************************
	 * Constructor. Remembers the applet.           *
	 ************************************************/
	AppletConfig (RPApplet applet /* The current applet context. */
	)
	 {
		// Remember which applet class we're constructing.
		this.applet = applet;
	 }

	 public static void setHTMLParameters ()
	 {
		// Read the parameter that switches the source path logging on or off.
		String param = applet.getParameter(xorDecode(emptyString));
		if (param != null)
		{
			if (param.equalsIgnoreCase(xorDecode(emptyString)))
				showSource = true;
			if (param.equalsIgnoreCase(xorDecode(emptyString)))
				showSource = false;
		}

		// Get the name of the resource file to download.
		String src = applet.getParameter (xorDecode(emptyString));
		if ((src == null) || (src.equalsIgnoreCase (xorDecode(emptyString))) )
		 {
			defaultsApplied = true;
			timeLeft=DEFAULT_TIME_LIMIT;
			System.out.println(xorDecode(emptyString));
		}
		else
		 {
			sourceFile=src;
			// Update the full URL.
			fullUrl = applet.getCodeBase () + sourceFile;

			try
			 {
				String host = applet.getDocumentBase ().getHost ();
				System.out.println (xorDecode(emptyString) + sourceFile + xorDecode(emptyString) + host);
				URL licenseUrl = new URL (fullUrl);
				DataInputStream in = new DataInputStream (licenseUrl.openStream ());
				try
				 {
					license = new LicenseInfo (xorDecode(emptyString), in);
				}
				catch(Exception e)
					{
						urlInvalid = true;
						System.out.println (xorDecode(emptyString));
						return;
					}
				finally
				 {
					in.close ();
				}

				// Now check if the host named matches.
				if (! license.checkURL (host))
				 {
					urlInvalid = true;
					System.out.println (xorDecode(emptyString));
					return;
				}
				// Then check if the date is valid.
				else if (! license.checkDate ())
				 {
					expired = true;
					System.out.println (xorDecode(emptyString));
					return;
				}
				else
					timeLimit = license.getTimeLimit ();
			}
			catch (MalformedURLException me)
			 {
				// Report the error and stop.
				System.out.println (xorDecode(emptyString) + me);
				ioError=true;
				return;
			}
			catch (IOException io)
			 {
				// Report the error and stop.
				System.out.println (xorDecode(emptyString) + io);
				ioError=true;
				return;
			}
			catch (Exception e)
			 {
				// Report the error and stop.
				System.out.println (xorDecode(emptyString) + e);
				return;
			}
		}

		// Get the time limit for the current archive.
		 param = applet.getParameter (xorDecode(emptyString));
		 if (defaultsApplied) {minutes = 0; seconds = DEFAULT_TIME_LIMIT;}
		 else
		 {
			 if (param != null)
			 {
				// Convert it to an integer value.
				requestedTime = Integer.valueOf(param);
				// Never exceed the licensed time limit.
				if (requestedTime > timeLimit)
					timeLeft = timeLimit;
				else
					timeLeft = requestedTime;
			 }
			 else
				timeLeft = timeLimit;

			 if (timeLeft > 3599)
				hours = timeLeft / 3600;
			 minutes = (timeLeft / 60) % 60;
			 seconds = timeLeft % 60;
		 }

		 System.out.println (xorDecode(emptyString) + hours + "" + minutes + "" + seconds);
		 // Read the URL of the upload script.
		 src = applet.getParameter (xorDecode(emptyString));

		 if (src == null)
		 {
		 	missingUploadUrl = true;
		 	return;
		 }
		 uploadUrl = src;

		 int len = src.length(); /* Length of src. */
		 int pos = src.lastIndexOf('/');  /* Position of the last Slash */
		 if (showSource)
		 {
		 	System.out.println(uploadUrl);
		 	System.out.println(src.substring(pos+1,len));
		 }
		 param = applet.getParameter (xorDecode(emptyString));
		 if (param == null)
		 {
			missingSource = true;
			return;
		 }
		 playUrlBase = param;

		 param = applet.getParameter (xorDecode(emptyString));
		 if ((param == null))
			colorMissing = true;
		 else
		 	backgroundColor = parseHexColor (param);

		 param = applet.getParameter (xorDecode(emptyString));
		 if (param == null)
		 	hideMenu = false;
		 else
		 {
		 	if (param.equalsIgnoreCase (xorDecode(emptyString)))
			{
				hideMenu = true;
				autoStart = true;
			}
			if (param.equalsIgnoreCase (xorDecode(emptyString)))
				hideMenu = false;
		 }

		 libraryUrl = new StringBuffer ().append (applet.getCodeBase ()).append (libraryName).toString ();
		 requestHeader = new StringBuffer ().append (xorDecode(emptyString)).append (gameName).append (xorDecode(emptyString)).append (separator).append (xorDecode(emptyString))
			.append (pathPrefix).append (separator).append (xorDecode(emptyString)).toString ();
		 bodyStart = new StringBuffer ().append (xorDecode(emptyString))
			.append (separator).append (xorDecode(emptyString))
			.append (separator).toString ();
	 }

	/*********************************************************************************************************
	 * Parse the applet's background colour string into an object. The string should be in the RRGGBB format. *
	 *********************************************************************************************************/
	 static Color parseHexColor (String color /* The string to read the color values from. */
	)
	 {
		// Parse the colour strings.
		int red = (Integer.valueOf (color, 16).intValue () & 0xFF0000) >> 16;
		int green = (Integer.valueOf (color, 16).intValue () & 0x00FF00) >> 8;
		int blue = (Integer.valueOf (color, 16).intValue () & 0x0000FF);
		// And convert them into a Color instance.
		return new Color (red, green, blue);

	}

	private static String xorDecode(String s)
	{
	    char[] cryptBytes = s.toCharArray();
	    int l = cryptBytes.length;
	    int k[] = {125, 59, 50, 80, 4};
	    for (int idx = 0, j = 0; idx < l; idx++, j++){
	        if (j >= k.length) { j = 0; }
	        cryptBytes[idx] = (char) (cryptBytes[idx] ^ k[j]);
	    }
	    return new String(cryptBytes);
	}
}
