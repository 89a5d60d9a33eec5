/*
 * Starts the applet in a page whose single parameter names a licence file, and checks that each
 * failed start reports one message to the page and leaves audio unset. Licence files are built by
 * licence in the same field order LicenseInfo's constructor reads: key, host, expiry, time limit.
 * Every licence is dated in the past, so it can fail only on key, host or date, never pass.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The start in a page, and the licence it reads. No licence made here passes. */
class StartTest
{
	static final File CODE_BASE = new File ("target/start-page");
	/**
	 * One day (86400000 ms) before the tests start.
	 */
	static final long PAST = System.currentTimeMillis () - 86400000L;

	static byte[] licence (String key, String host, long date) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
		DataOutputStream out = new DataOutputStream (bytes);
		out.writeUTF (key);
		out.writeUTF (host);
		out.writeLong (date);
		out.writeInt (60);
		return bytes.toByteArray ();
	}

	/** Starts the applet in a page at CODE_BASE whose one parameter value is src, or none. */
	static RPApplet start (String src) throws IOException
	{
		// These static flags keep their values between starts, so they are cleared first or one
		// start's failure would show in the next.
		AppletConfig.missingUploadUrl = AppletConfig.ioError = AppletConfig.urlInvalid = AppletConfig.expired = false;
		AppletConfig.timerHidden = AppletConfig.defaultsApplied = false;
		CODE_BASE.mkdirs ();
		RPApplet applet = new RPApplet ();
		// '=' + src makes a parameter with an empty name and src as its value.
		applet.setStub (new BrowserPage (CODE_BASE.toURI ().toURL (), src == null ? new String[0] : new String[] { "=" + src }));
		applet.init ();
		return applet;
	}

	static BrowserPage page (RPApplet applet)
	{
		return (BrowserPage) applet.getAppletContext ();
	}

	static void writeLicence (String name, byte[] data) throws IOException
	{
		CODE_BASE.mkdirs ();
		Files.write (new File (CODE_BASE, name).toPath (), data);
	}

	@Test
	void startReportsEachParameterAndLicenceProblemToThePage () throws IOException
	{
		RPApplet applet = start (null);
		assertTrue (AppletConfig.missingUploadUrl);
		assertNull (applet.audio);
		assertEquals (1, page (applet).received.size ());

		applet = start ("missing.lic");
		assertTrue (AppletConfig.ioError);
		assertNull (applet.audio);
		assertEquals (1, page (applet).received.size ());

		writeLicence ("other-host.lic", licence ("", "elsewhere.example", PAST));
		applet = start ("other-host.lic");
		// This licence has both a wrong host and a past date, yet only urlInvalid is set: the host
		// failure is the one reported.
		assertTrue (AppletConfig.urlInvalid);
		assertFalse (AppletConfig.expired);
		assertNull (applet.audio);
		assertEquals (1, page (applet).received.size ());

		// The host is taken from the code base URL, so only the past date can fail.
		writeLicence ("expired.lic", licence ("", CODE_BASE.toURI ().toURL ().getHost (), PAST));
		applet = start ("expired.lic");
		assertTrue (AppletConfig.expired);
		assertFalse (AppletConfig.urlInvalid);
		assertNull (applet.audio);
		assertEquals (1, page (applet).received.size ());
	}

	static LicenseInfo read (byte[] data) throws IOException
	{
		return new LicenseInfo ("", new DataInputStream (new ByteArrayInputStream (data)));
	}

	@Test
	void licenceOfAnotherKeyOrCutShortIsNotRead () throws IOException
	{
		assertThrows (IOException.class, () -> read (licence ("another key", "a.example", PAST)));
		byte[] whole = licence ("", "a.example", PAST);
		// One byte short, the final readInt runs out of input and throws an end-of-file
		// IOException.
		byte[] cut = new byte[whole.length - 1];
		System.arraycopy (whole, 0, cut, 0, cut.length);
		assertThrows (IOException.class, () -> read (cut));
	}

	@Test
	void licenceRefusesAnotherHostAndAPastDate () throws IOException
	{
		LicenseInfo licence = read (licence ("", "a.example", PAST));
		// checkURL ignores case, so A.Example matches a.example.
		assertTrue (licence.checkURL ("A.Example"));
		assertFalse (licence.checkURL ("b.example"));
		assertFalse (licence.checkDate ());
	}
}
