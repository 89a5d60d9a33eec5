/*
 * Tests the upload: UPLOAD's refusals, and the transfer itself posting to a local upload server or
 * to a port where nothing listens. transfer creates the uploader the way UPLOAD does, then waits
 * for the applet to clear the uploader field, which is the test's sign that the transfer ended. A
 * recording must be made first with SoundTest.recordToTheLimit, which also sets up the shared
 * applet state.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The upload, through the applet's own code, to the upload script stand-in in stubs/. */
class UploadTest
{
	/** Begins the transfer as UPLOAD begins it, and waits for its end. */
	static void transfer (RPApplet applet) throws InterruptedException
	{
		// The uploader field is shared with the transfer's own thread, so it is set under the
		// applet's lock.
		synchronized (applet)
		{
			applet.uploader = new VersionChecker (applet, applet.audio.getRecBuffer ());
		}
		SoundTest.await (() -> applet.uploader == null);
	}

	@Test
	void uploadRefusesWithNothingRecordedOrNoName () throws Exception
	{
		RPApplet applet = SoundTest.behindTheLicence (1);
		BrowserPage page = StartTest.page (applet);
		int before = page.received.size ();
		assertFalse (applet.UPLOAD ("take"));
		assertEquals (before + 1, page.received.size ());

		SoundTest.recordToTheLimit (applet);
		before = page.received.size ();
		assertFalse (applet.UPLOAD (""));
		assertEquals (before + 1, page.received.size ());
		assertNull (applet.uploader);
	}

	@Test
	void transferPostsTheRecordingThenClearsIt () throws Exception
	{
		File folder = new File ("target/uploads");
		folder.mkdirs ();
		// Emptying the folder first means the single file saved afterwards is the one from this
		// post.
		for (File old : folder.listFiles ())
			old.delete ();
		UploadServer server = new UploadServer (0, folder);
		Thread thread = new Thread (server);
		// A daemon thread, since run never returns and must not keep the JVM alive.
		thread.setDaemon (true);
		thread.start ();
		AppletConfig.uploadUrl = "http://127.0.0.1:" + server.getPort () + "/upload";

		RPApplet applet = SoundTest.behindTheLicence (1);
		byte[] recording = SoundTest.recordToTheLimit (applet);
		String blank = AppletConfig.bodyStart + AppletConfig.uploadName + AppletConfig.separator;
		transfer (applet);

		File[] saved = folder.listFiles ();
		assertEquals (1, saved.length);
		byte[] body = Files.readAllBytes (saved[0].toPath ());
		assertArrayEquals (recording, Arrays.copyOfRange (body, body.length - recording.length, body.length));
		String text = new String (body, 0, body.length - recording.length, "ISO-8859-1");
		// The header text must hold the body length: the byte length of the text around the name
		// plus the recording, for example that length plus 1980 for a one-second recording.
		assertTrue (text.contains (String.valueOf (blank.getBytes ().length + recording.length)));
		// A recording that was sent successfully is cleared from the buffer.
		assertEquals (0, applet.audio.getRecBuffer ().size ());
	}

	@Test
	void transferWithNoServerKeepsTheRecordingAndTellsThePage () throws Exception
	{
		ServerSocket closed = new ServerSocket (0);
		AppletConfig.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort () + "/upload";
		// Closing the socket leaves a free port with nothing listening, so the connection fails.
		closed.close ();

		RPApplet applet = SoundTest.behindTheLicence (1);
		BrowserPage page = StartTest.page (applet);
		byte[] recording = SoundTest.recordToTheLimit (applet);
		int before = page.received.size ();
		transfer (applet);
		assertArrayEquals (recording, SoundTest.recorded (applet));
		assertTrue (page.received.size () > before);
	}
}
