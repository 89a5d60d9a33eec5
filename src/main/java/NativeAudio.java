//---------------------------------------------------------------------------
public class NativeAudio implements Runnable,Abortable {
// variables
// ---------------------------------------------------------------------------

 	byte []dataBuffer=new byte[300];
 	/**
 	 * Number of bytes last read from playBuffer into dataBuffer; the run loop passes it to
 	 * SetBuffer together with endOfStream on the next handoff.
 	 */
 	int bytesRead=0;
 	/**
 	 * Becomes true once a read from playBuffer returns fewer than 300 bytes, so the block handed
 	 * over next is flagged as the last one.
 	 */
 	boolean endOfStream=false;
	byte []errorBytes=new byte[300];
 	String errorText;

 	/**
 	 * One-element arrays let the native calls write a time value back, which is then forwarded to
 	 * applet.setJsTimer.
 	 */
 	double []recordState={0.0};
 	double []playState={0.0};
 	double []recordPosition={0.0};
 	double []playPosition={0.0};

//------------------------------------------------------------------------------------
		public   native int GetVersion();
  		public   native boolean NewJavaClass16k();
  		public   native boolean DeleteJavaClass16k();
  		public   native boolean Pause();
  		public   native boolean Stop();
  		public   native boolean FunIsStopRecording(double recdTime[]);
  		public   native boolean FunIsStopPlaying(double playTime[]);
		public   native int FunGetMaxSample();
  		public   native boolean FunGetTimeRecording(double recdTime[]);
  		public   native boolean FunGetTimePlaying(double playTime[]);
  		public   native boolean PlayBuffer();
  		public   native boolean RecordBuffer();
  		public   native boolean SetBuffer(byte data[],int count,boolean isEOF);
  		public   native boolean GetBuffer(byte data[]);
  		public   native boolean FunGetError(byte data[]);
  		public   native boolean FunGetIsBuffering();


	   				RPApplet applet;

	   				RingBufferStream	recordBuffer;
	   				RingBufferStream	playBuffer;
	   				Thread						playbackThread;

	   				/**
	   				 * These flags are set by the j* methods and polled by the background thread in
	   				 * run, which acts only on their current values.
	   				 */
	   				boolean recording=false,paused=false,playing=false,ready=false,streaming=false, buffering=false, lastResult=false;
	   				int recordedBlocks=0,playOffset=0,sampleCount;
	   				private boolean aborted=false;

public NativeAudio(RPApplet applet) {
    super();
		this.applet=applet;

		// Capacity is timeLeft × framesPerSecond × bytesPerFrame; for example 10 × 50 × 33 gives
		// 16500 bytes.
		recordBuffer=new RingBufferStream(this,2,AppletConfig.timeLeft*AppletConfig.framesPerSecond*AppletConfig.bytesPerFrame);

		if (AppletConfig.showSource)  System.out.println(decodeString("")+(AppletConfig.timeLeft*AppletConfig.framesPerSecond*AppletConfig.bytesPerFrame));

		// The polling thread starts as soon as the object is built and never exits its loop.
		playbackThread=new Thread(this);
		playbackThread.start();

	}

/**
 * Every 10 ms the loop first services recording, then feeds playback, with each branch guarded by
 * the state flags.
 */
public void run() {
	while (true) {
					try {
	 					Thread.sleep(10);
					}
					catch (Exception e) {}
					if (recording && !paused) {
							// The error is checked before the stop test so a failed recording is
							// reported with its native text rather than treated as a normal stop.
							if (FunGetError(errorBytes)) {
								if (FunIsStopRecording(recordState)) applet.setJsTimer(recordState);
								recording=false;
								paused=false;
								applet.STOPRP();
								// the native error text is terminated by a zero character
								errorText=new String(errorBytes);
								errorText=errorText.substring(0,errorText.indexOf(0));
								applet.report(errorText);
							}
							else if (FunIsStopRecording(recordState)) {
								recording=false;
								paused=false;
								applet.setJsTimer(recordState);
								applet.setRecordLevel(0);
								applet.STOPRP();
							}
							else {
								updateRecordTimer();
								// Drains every block the native recorder has ready while recording
								// stays true, advancing the timer and storing each block in
								// recordBuffer.
								while (GetBuffer(dataBuffer) && recording) {
		 							recordedBlocks++;
		 							updateRecordTimer();
		 							recordBuffer.write(dataBuffer,90);
								}
				  		}
					}
					// Playback work is skipped unless playing or streaming, and while paused
					// nothing is fed to the native player.
					if (!playing && !streaming) continue;
					if (paused) continue;
					if (FunGetError(errorBytes)) {
						if (FunIsStopPlaying(playState)) applet.setJsTimer(playState);
						playing=false;
						paused=false;
						endOfStream=false;
						applet.STOPRP();
						// the native error text is terminated by a zero character
						errorText=new String(errorBytes);
						errorText=errorText.substring(0,errorText.indexOf(0));
						applet.report(errorText);
						continue;
					}
 					// When the native player reports the end, all playback state and playOffset
 					// are reset so the next jPlay or jStreamPlay starts fresh.
 					if (FunIsStopPlaying(playState)) {
	 					playing=false;
						streaming=false;
	 					paused=false;
	 					playOffset=0;
	 					endOfStream=false;
	 					updatePlayTimer();
						applet.STOPRP();
	 					continue;
 					}
					// The buffering flag set here decides which status text updatePlayTimer shows
					// while streaming.
					if (streaming) {
						if (FunGetIsBuffering()) {
							applet.setStatus(AppletConfig.bufferingStatus);
							buffering=true;
						}
						else buffering=false;
					}
					// hand blocks to the native player for as long as it accepts them
					while ((playing || streaming) && SetBuffer(dataBuffer,bytesRead,endOfStream)) {
						updatePlayTimer();
						// After each accepted block the next 300 bytes are read in advance; a
						// short read sets endOfStream, so the next SetBuffer call carries isEOF
						// true and no further reads happen.
						if ((playing || streaming) && !endOfStream) {
		 					try {
								bytesRead=playBuffer.read(dataBuffer,0,300);
		 					}
		 					catch (Exception e) {}
		 					if (bytesRead!=300) endOfStream=true;
							else endOfStream=false;
						}
					}
					updatePlayTimer();
  		}

}

/**
 * The buffer is reset before native recording starts, and recording mirrors the native result so
 * the loop polls only after a successful start.
 */
public synchronized boolean jRecord() {
  	  if (recordBuffer!=null) recordBuffer.reset();
  	  lastResult=RecordBuffer();
  	  recording=lastResult;
  	  return lastResult;
}

/**
 * Replays the recorded data: restart rewinds the buffer and the first 300 bytes are read ahead so
 * the loop's first SetBuffer already has data.
 */
public synchronized boolean jPlay() {
	  playBuffer=recordBuffer;
	  playBuffer.restart();
	  endOfStream=false;
	  lastResult=PlayBuffer();
	  try {
  		 bytesRead=playBuffer.read(dataBuffer,0,300);
	  }
	  catch (Exception e) {e.printStackTrace();}

	   playing=lastResult;
	   return lastResult;

}

public synchronized boolean jPause() {
	 lastResult=Pause();
	 paused=lastResult;
	 return lastResult;
}

public synchronized boolean jStop() {
     // Marks the end of recorded data before stopping, so readers of recordBuffer see where it
     // ends.
     if (recording) recordBuffer.setEOF();
     lastResult=Stop();
     return lastResult;

}

/**
 * Plays from a caller-supplied ring buffer; streaming is set only if the native player started.
 */
public boolean jStreamPlay(RingBufferStream rb) {
     playBuffer=rb;
	  endOfStream=false;
     synchronized(this) {
     lastResult=PlayBuffer();
  	    if (lastResult) {
  	       try {
 			    bytesRead=playBuffer.read(dataBuffer,0,300);
	          }
	          catch (Exception e) {}
	          streaming=true;
  	    }
  	 }
   return lastResult;

}

public void jIsStop(double d) {
     System.out.println(decodeString("")+d);
}

public boolean new16k() {
 	synchronized(this) {
  	    lastResult=NewJavaClass16k();
	}
   return lastResult;

}

public boolean delete16k() {
 	synchronized(this) {
  	    lastResult=DeleteJavaClass16k();
	}
   return lastResult;

}

public RingBufferStream getRecBuffer() {
   return this.recordBuffer;
}

public boolean IsAborted() {
	return aborted;
}


 	/**
 	 * Streaming with buffering takes the buffering status; the status is updated only when the
 	 * native call returns a position.
 	 */
 	private void updatePlayTimer() {
 		if (FunGetTimePlaying(playPosition)) {
			if (playing) applet.setStatus(AppletConfig.playingStatus);
			if (streaming && !buffering) applet.setStatus(AppletConfig.streamingStatus);
			if (streaming && buffering) applet.setStatus(AppletConfig.bufferingStatus);
 			applet.setJsTimer(playPosition);
 		}
	}

 	private void updateRecordTimer() {
 		if (FunGetTimeRecording(recordPosition)) applet.setJsTimer(recordPosition);
	}

 /**
  * Each character is XORed with one of five keys chosen by its index modulo 5, so applying it
  * twice returns the input.
  */
 private static String decodeString(String s){
	char e[]=s.toCharArray();
	int len=e.length;
	int i=0;
	while (i<len) {
		int key;
		switch (i%5) {
			case 0: key=95; break;
			case 1: key=92; break;
			case 2: key=98; break;
			case 3: key=123; break;
			default: key=25; break;
		}
		e[i]^=key;
		i++;
	}
  	return new String(e);
 }

}
