import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;

/*	Stand-in for the web page and the browser's Java plug-in that host the applet:
	its stub, its context and the page's script window in one. Not a browser: the
	script the applet hands the page is printed and kept, not run. main starts the
	applet and turns lines of input into the calls the page's scripts make.
*/
public class BrowserPage extends JSObject implements AppletStub, AppletContext
{
	// The URL of the page, which is also the code base.
	private URL base;
	// The applet's parameters in the page, by name.
	private Map<String, String> parameters = new HashMap<String, String> ();
	// What the page received from the applet, in order.
	final List<String> received = Collections.synchronizedList (new ArrayList<String> ());

	/************************************************
	 * Constructor. Takes the page's URL and the    *
	 * applet's parameters as name=value.           *
	 ************************************************/
	BrowserPage (URL base, String[] parameters)
	 {
		this.base = base;
		for (String parameter : parameters)
		 {
			int pos = parameter.indexOf ('=');
			this.parameters.put (parameter.substring (0, pos), parameter.substring (pos + 1));
		}
	}

	/************************************************
	 * Start the applet in the page and call it for *
	 * each line of input until the input ends.     *
	 ************************************************/
	public static void main (String[] args)
		throws IOException
	 {
		BrowserPage page = new BrowserPage (new URL (args[0]), Arrays.copyOfRange (args, 1, args.length));
		RPApplet applet = new RPApplet ();
		applet.setStub (page);
		applet.init ();
		applet.start ();
		BufferedReader in = new BufferedReader (new InputStreamReader (System.in));
		String line;
		while ((line = in.readLine ()) != null)
			System.out.println (line + " -> " + command (applet, line));
		applet.stop ();
		applet.destroy ();
		System.exit (0);
	}

	/************************************************
	 * Call the applet's method named by the line,  *
	 * with the rest of the line as its argument.   *
	 ************************************************/
	static Object command (RPApplet applet, String line)
	 {
		int pos = line.indexOf (' ');
		String name = pos < 0 ? line : line.substring (0, pos);
		String argument = pos < 0 ? "" : line.substring (pos + 1);
		if (name.equals ("RECORD")) return applet.RECORD ();
		if (name.equals ("PLAYBACK")) return applet.PLAYBACK ();
		if (name.equals ("STOPRP")) return applet.STOPRP ();
		if (name.equals ("UPLOAD")) return applet.UPLOAD (argument);
		if (name.equals ("WEBPLAY")) return applet.WEBPLAY (argument);
		if (name.equals ("PAUSE")) applet.PAUSE ();
		else if (name.equals ("scriptSTOP")) applet.scriptSTOP ();
		else return "unknown";
		return "done";
	}

	/************************************************
	 * Keep and print what the page received.      *
	 ************************************************/
	private Object receive (String text)
	 {
		received.add (text);
		System.out.println (text);
		return null;
	}

	/**
	 * This always returns null, whatever the script would give in a browser.
	 */
	public Object eval (String script) { return receive ("page eval: " + script); }
	public Object call (String name, Object[] args) { return receive ("page call: " + name + " " + Arrays.asList (args)); }

	/**
	 * This stays true even after stop and destroy, unlike a browser, which reports a stopped
	 * applet as inactive.
	 */
	public boolean isActive () { return true; }
	public URL getDocumentBase () { return base; }
	public URL getCodeBase () { return base; }
	/**
	 * Names must match exactly here, unlike an applet's page, where parameter names are
	 * case-insensitive.
	 */
	public String getParameter (String name) { return parameters.get (name); }
	public AppletContext getAppletContext () { return this; }
	public void appletResize (int width, int height) { }

	public AudioClip getAudioClip (URL url) { return null; }
	public Image getImage (URL url) { return null; }
	public Applet getApplet (String name) { return null; }
	public Enumeration<Applet> getApplets () { return Collections.enumeration (new ArrayList<Applet> ()); }
	public void showDocument (URL url) { }
	public void showDocument (URL url, String target) { }
	public void showStatus (String status) { }
	public void setStream (String key, InputStream stream) { }
	public InputStream getStream (String key) { return null; }
	public Iterator<String> getStreamKeys () { return Collections.<String>emptyList ().iterator (); }
}
