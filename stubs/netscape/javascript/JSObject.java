/*	Stand-in for the browser plug-in's script object: the page's window that an
	applet evaluates script in. Not the real class; the page stand-in is BrowserPage.
*/
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

public abstract class JSObject
{
	/************************************************
	 * Evaluate script in this object.              *
	 ************************************************/
	public abstract Object eval (String script);

	/************************************************
	 * Call a script function of this object.       *
	 ************************************************/
	public abstract Object call (String name, Object[] args);

	/************************************************
	 * The window of the page holding the applet.   *
	 ************************************************/
	public static JSObject getWindow (Applet applet)
	 {
		// Only a context that is itself a JSObject yields a window.
		AppletContext context = applet.getAppletContext ();
		if (context instanceof JSObject)
			return (JSObject) context;
		throw new JSException ("no script window for this applet");
	}
}
