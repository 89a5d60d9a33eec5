/*
 * Drives recording, playback, pause, web play and the stream ring buffer through the applet's
 * public methods, with the audio device reading a microphone file and appending what it plays to a
 * speaker file. Each test first calls behindTheLicence, which starts the applet with no parameter
 * and then sets the shared static AppletConfig fields and loads the native library itself, so the
 * tests depend on that setup order. Background audio work is observed by polling with await, and
 * recordToTheLimit is reused by other tests as the way to get a finished recording.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/** The sound jobs, through the applet's own methods, with the device stand-in in stubs/native. */
class SoundTest
{
	static final File MICROPHONE = new File ("target/microphone.raw");
	static final File SPEAKER = new File ("target/speaker.raw");

	/** What init and NativeLoader.loadNative do past the licence check, with a limit of some seconds. */
	static RPApplet behindTheLicence (int limit) throws IOException
	{
		RPApplet applet = StartTest.start (null);
		// timeLeft must hold the limit before RECORD, since recordToTheLimit derives the expected
		// length from it.
		AppletConfig.timeLeft = AppletConfig.seconds = limit;
		AppletConfig.hours = AppletConfig.minutes = 0;
		AppletConfig.hideMenu = AppletConfig.autoStart = false;
		applet.audio = new NativeAudio (applet);
		System.load (new File ("target/libNativeAudio.so").getAbsolutePath ());
		// The native library must be loaded before allocateBuffer is called, so this line has to
		// follow the System.load above.
		AppletConfig.soundEnabled = applet.allocateBuffer ();
		return applet;
	}

	/** Writes a pattern of bytes to a file and returns it. */
	static byte[] pattern (File file, int length, int seed) throws IOException
	{
		byte[] data = new byte[length];
		// The bytes vary by position so that a shifted or partial copy fails the array
		// comparisons; for seed 7 and i 300 the value is 2100 + 1 = 2101, stored as the byte 53.
		for (int i = 0; i < length; i++)
			data[i] = (byte) (i * seed + i / 256);
		file.getParentFile ().mkdirs ();
		Files.write (file.toPath (), data);
		return data;
	}

	static void await (BooleanSupplier state) throws InterruptedException
	{
		// Polls every 10 ms and fails once 15000 ms of sleeps have passed without the state being
		// reached.
		for (int waited = 0; !state.getAsBoolean (); waited += 10)
		{
			assertTrue (waited < 15000, "state not reached");
			Thread.sleep (10);
		}
	}

	static byte[] recorded (RPApplet applet)
	{
		// Only the first size() bytes of the buffer's array count as recorded.
		return Arrays.copyOf (applet.audio.getRecBuffer ().getBuffer (), applet.audio.getRecBuffer ().size ());
	}

	/** Records until the limit stops it, and returns what was recorded. */
	static byte[] recordToTheLimit (RPApplet applet) throws Exception
	{
		byte[] microphone = pattern (MICROPHONE, 5 * 1980, 7);
		assertTrue (applet.RECORD ());
		// With timeLeft 1 the recording must stop at exactly 1980 bytes, the first 1980 of the
		// 9900-byte microphone file.
		int limit = AppletConfig.timeLeft * 1980;
		await (() -> !applet.audio.recording && applet.audio.getRecBuffer ().size () == limit);
		byte[] recording = recorded (applet);
		assertArrayEquals (Arrays.copyOf (microphone, limit), recording);
		return recording;
	}

	@Test
	void recordStopsAtTheLimitAndAsksThePageBeforeRecordingAgain () throws Exception
	{
		RPApplet applet = behindTheLicence (1);
		BrowserPage page = StartTest.page (applet);
		int before = page.received.size ();
		byte[] recording = recordToTheLimit (applet);
		// More than ten page messages during a one-second recording show the timer is reported as
		// it runs.
		assertTrue (page.received.size () - before > 10, "timer updates reach the page");

		before = page.received.size ();
		// Once the limit is used up, RECORD still returns true but only hides the menu and sends
		// the page one message, leaving the old recording in place.
		assertTrue (applet.RECORD ());
		assertTrue (AppletConfig.hideMenu);
		assertFalse (applet.audio.recording);
		assertArrayEquals (recording, recorded (applet));
		assertEquals (before + 1, page.received.size ());
	}

	@Test
	void stopEndsRecordingEarly () throws Exception
	{
		RPApplet applet = behindTheLicence (2);
		byte[] microphone = pattern (MICROPHONE, 5 * 1980, 11);
		assertTrue (applet.RECORD ());
		await (() -> applet.audio.getRecBuffer ().size () >= 900);
		assertTrue (applet.STOPRP ());
		assertFalse (applet.audio.recording);
		// The pause gives any data still arriving after STOPRP time to land, so the length check
		// below would see it.
		Thread.sleep (300);
		byte[] recording = recorded (applet);
		// 2 * 1980 = 3960 bytes is what the two-second limit would allow, so a shorter recording
		// proves STOPRP cut it off.
		assertTrue (recording.length < 2 * 1980);
		assertArrayEquals (Arrays.copyOf (microphone, recording.length), recording);
	}

	@Test
	void playbackPlaysTheWholeRecordingAndNeedsOne () throws Exception
	{
		RPApplet applet = behindTheLicence (1);
		BrowserPage page = StartTest.page (applet);
		int before = page.received.size ();
		// With nothing recorded, PLAYBACK refuses and sends the page exactly one message.
		assertFalse (applet.PLAYBACK ());
		assertEquals (before + 1, page.received.size ());

		byte[] recording = recordToTheLimit (applet);
		assertTrue (applet.PLAYBACK ());
		await (() -> !applet.audio.playing);
		assertArrayEquals (recording, Files.readAllBytes (SPEAKER.toPath ()));
	}

	@Test
	void pauseHoldsPlaybackUntilResumed () throws Exception
	{
		RPApplet applet = behindTheLicence (1);
		byte[] recording = recordToTheLimit (applet);
		assertTrue (applet.PLAYBACK ());
		await (() -> applet.audio.playPosition[0] > 0.2);
		applet.PAUSE ();
		assertTrue (applet.audio.paused);
		// The short wait lets a write already under way finish before the position and speaker
		// length are taken.
		Thread.sleep (50);
		double paused = applet.audio.playPosition[0];
		long played = SPEAKER.length ();
		Thread.sleep (1500);
		assertTrue (applet.audio.playing);
		assertEquals (played, SPEAKER.length ());

		applet.PAUSE ();
		assertFalse (applet.audio.paused);
		Thread.sleep (100);
		// After resuming, the position may move by less than 0.4 within 100 ms, which fails if it
		// kept advancing during the 1500 ms pause.
		assertTrue (applet.audio.playPosition[0] - paused < 0.4, "the clock held still while paused");
		await (() -> !applet.audio.playing);
		assertArrayEquals (recording, Files.readAllBytes (SPEAKER.toPath ()));
	}

	@Test
	void webPlayPlaysTheWholeStream () throws Exception
	{
		RPApplet applet = behindTheLicence (2);
		BrowserPage page = StartTest.page (applet);
		int before = page.received.size ();
		assertFalse (applet.WEBPLAY (null));
		assertEquals (before + 1, page.received.size ());

		byte[] sound = pattern (new File ("target/site/clip.raw"), 2345, 13);
		// Web play reads clip.raw from this folder through a file URL.
		AppletConfig.playUrlBase = new File ("target/site").toURI ().toString ();
		assertTrue (applet.WEBPLAY ("clip.raw"));
		await (() -> applet.player == null && !applet.audio.streaming);
		assertArrayEquals (sound, Files.readAllBytes (SPEAKER.toPath ()));
		// The 2345-byte clip is reported as 0 minutes 1 second, while the two-second time limit is
		// left as it was.
		assertEquals (0, AppletConfig.lengthMinutes);
		assertEquals (1, AppletConfig.lengthSeconds);
		assertEquals (2, AppletConfig.seconds);
	}

	@Test
	void streamBufferReadsAcrossItsEndAndStopsWaitingWhenThePlayStops () throws Exception
	{
		UrlAudioPlayer player = new UrlAudioPlayer (null);
		// The 8 bytes written, then 6 more after 6 were read, bring the total written to 14, past
		// the 10 given here, so the second read has to cross the buffer's end.
		RingBufferStream stream = new RingBufferStream (player, 0, 10);
		byte[] sound = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
		byte[] read = new byte[14];
		stream.write (sound, 8);
		assertEquals (6, stream.read (read, 0, 6));
		stream.write (Arrays.copyOfRange (sound, 8, 14), 6);
		assertEquals (8, stream.read (read, 6, 8));
		assertArrayEquals (sound, read);

		player.stopPlay ();
		// A read on an empty buffer would wait, so after stopPlay it must return -1 within the
		// 5-second timeout.
		assertEquals (-1, assertTimeoutPreemptively (Duration.ofSeconds (5), () -> stream.read ()));
	}
}
