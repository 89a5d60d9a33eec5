/*
 * A browser-embedded audio recorder that takes commands from page script (RECORD, PLAYBACK, PAUSE,
 * STOPRP, UPLOAD, WEBPLAY) and reports back by evaluating script text in the page window. init
 * loads settings into static AppletConfig members and checks the license and source flags. Only
 * then does it create the NativeAudio and NativeLoader helpers. Each start command refuses to
 * begin while the audio flags, the uploader field or the player field show another activity, so
 * these fields act as shared state between all commands. setJsTimer takes elapsed seconds, shows
 * the timer and ends a recording at its configured limit, while the file queries run through
 * privileged actions.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Runnable only for the idle loop in run, which uses the thread field as its stop signal.
 */
public class RPApplet extends Applet implements Runnable
{
 /**
  * run keeps looping only while this field names the running thread, so clearing or replacing it
  * ends the loop.
  */
 Thread 				thread = null;					// Main thread object
 /**
  * Stays null if getWindow fails, and every eval below sits inside a catch, so page updates are
  * then dropped without notice.
  */
 JSObject 				window; 						// JavaScript JSObject
 AppletConfig			config;							// Configurations object
 NativeLoader			loader = null;				// Native loader object
 NativeAudio 			audio = null;					// Audio console object
 UrlAudioPlayer 		player = null;					// URL audio player object
 VersionChecker 		uploader = null;				// Upload object
 private Image 			image;
 private Graphics 		graphics;
 private File 			file;							// File object
 private int 			bufferSize;
 int 					trackCount;
 int 					sampleRate;
 int 					channelCount;
 int 					frameCount;
 double 				playbackRate;
 /**
  * Holds the last elapsed time as split by setJsTimer, and is zeroed when a recording reaches its
  * limit.
  */
 int 					hours = 0;						// Playback timer
 int 					minutes = 0;
 int 					seconds = 0;
 double 				volume = 0.0;
 int 					pendingSeconds;
 private boolean 		tracing;
 private boolean 		debugMode;
 private boolean 		recordingEnabled;
 private boolean 		uploadEnabled;
 private boolean 		playbackEnabled;
 
//*********************************************************************************************
//*** --- Decode Strings ---
//*********************************************************************************************
private static String decode(String text)
{
	// Each character is XORed in place with one of five keys chosen by its position modulo 5; for
	// example, position 7 uses the key for case 2 (0x0b), and because XOR undoes itself, decoding
	// the output restores the input.
	char[] textArray 	= text.toCharArray();
	int count 			= textArray.length;
	// The outer loop returns once thisCount reaches the length; otherwise it clears wait and
	// transforms one more character.
	boolean wait 	= count != 1;
	int thisCount	= 0;

	while(true)
	{
		if(wait)
		{
			if(thisCount >= count) return new String(textArray);
			wait = false;
			continue;
		}
		char[] source = textArray;
		int index = thisCount;
		while(true)
		{
			int mod;
			char currentChar = source[index];
			
			switch(thisCount % 5)
			{
			case 0: mod = 0x5f; break;
			case 1: mod = 0x2a; break;
			case 2: mod = 0x0b; break;
			case 3: mod = 0x46; break;
			default: mod = 0x31; break;
			}
			source[index] 	= (char)(mod ^ currentChar);
			thisCount++;
			// For any non-empty array this break runs after one character, so each outer pass
			// transforms exactly one position.
			if(0 != count) break;
			source = textArray;
			index = count;
		}
		wait = true;
	}
}

//*********************************************************************************************
//*** --- Initialize ---
//*********************************************************************************************
public void init()
{
	// Request file access permission
	try
	{
		// The permission assertion runs only if the class named by the decoded string loads; the
		// catch swallows any Throwable, including a missing class, so init continues without the
		// grant.
		if(Class.forName(decode("")) != null)
		{
		 PolicyEngine.assertPermission(PermissionID.FILEIO);
		}
	} catch(Throwable ex)
	{
		ex = null;
	}

	//***********************************************************************************************
	// --- Get JavaScript window ---
	try
	{
		// On failure window stays null, and later page calls fail quietly inside their own
		// catches.
		window = JSObject.getWindow(this);
	}
	catch(JSException ex)
	{
		System.out.println(decode(""));
		ex.printStackTrace();
	}

	// Initialize applet configuration
	new AppletConfig(this);
	// The constructed AppletConfig instance is not kept; this call and every check below read
	// static AppletConfig members.
	AppletConfig.setHTMLParameters();

	// Invalid license test
	if(AppletConfig.urlInvalid || AppletConfig.expired)
	{
		// --- Invalid URL ---
		if(AppletConfig.urlInvalid)
		{
			// An invalid URL takes precedence, so when both flags are set only the invalid-URL
			// text is reported.
			report(AppletConfig.invalidUrlText);
		}
		// --- Expired license ---
		else if(AppletConfig.expired)
		{
			report(AppletConfig.expiredText);
		}
	}
	// Approved license test
	else
	{
		// --- Missing upload URL ---
		if(AppletConfig.missingUploadUrl)
		{
			// The three checks are independent, so several messages may be reported in turn, and
			// each one sets timerHidden.
			AppletConfig.timerHidden = true;
			report(AppletConfig.missingUploadUrlText);
		}
		// --- Missing URL source ---
		if(AppletConfig.missingSource)
		{
			AppletConfig.timerHidden = true;
			report(AppletConfig.missingSourceText);
		}
		// --- Missing URL page ---
		if(AppletConfig.ioError)
		{
			AppletConfig.timerHidden = true;
			report(AppletConfig.ioErrorText); 
		}
		// audio and loader are created only if timerHidden is still false here; otherwise audio
		// stays null and RECORD, PLAYBACK, PAUSE and STOPRP fail their null checks.
		if(!AppletConfig.timerHidden)
		{
			setBackground(AppletConfig.backgroundColor);
			audio 		= new NativeAudio(this);
			loader 	= new NativeLoader(this);
		}
	}
}

//*********************************************************************************************
//*** --- Run Applet ---
//*********************************************************************************************
public void start()
{
	//* --- initial run status --- 
	if(thread == null)
	{
		//* --- run thread ---
		thread = new Thread(this); 
		//* --- start thread ---
		thread.start();
	}
}

//*********************************************************************************************
//*** --- Stop Applet ---
//*********************************************************************************************
public void stop()
{
	// --- Stop applet thread ---
	if(thread != null)
	{
		// Clearing the field is the stop signal: run sees that the field no longer names its
		// thread and exits within one 100 ms sleep.
		thread = null;
	}  
}
      
//*********************************************************************************************
//*** --- Destroy & Restart Applet ---
//*********************************************************************************************
public void destroy()
{
	// --- Release applet thread, which stop() may have cleared already ---
	if(audio != null)
	{
		//* --- Delete record buffer ---
		audio.delete16k();
		//* --- Kill audio class ---
		audio = null;
		// The thread is cleared only when audio exists; otherwise the field keeps whatever stop()
		// left.
		thread = null;
	}	
}
      
//*********************************************************************************************
//*** --- Main Applet ---
//*********************************************************************************************
// --- Startup the assigned main applet thread --- 
public void run()
{
	// Run loop for the applet, until stop() clears or start() replaces its thread
	while(thread == Thread.currentThread())
	try
	{
	 // --- Rest the runtime thread ---
     Thread.sleep(100);
	}
	catch(Exception ex)
	{
		// An interrupted sleep is ignored and the loop condition is checked again, so an
		// interruption alone does not end the thread.
		ex = null;
	}
} 

//*********************************************************************************************
//*** --- Allocate Memory Block ---
//*********************************************************************************************
// --- Allocate buffer memory block ---
boolean allocateBuffer()
{
	// --- Allocate memory block ---
	if(audio.new16k())
	{
		// Returns exactly new16k's result; audio must already exist, which init ensures only when
		// timerHidden stayed false.
		return true;
	} else
	{
		return false;
	}
}

//*********************************************************************************************
//*** --- Page Script Messages ---
//*********************************************************************************************
// --- Pass a message to the page script ---
public void report(String message)
{
	// The message is pasted verbatim between two decoded fragments into script text and evaluated
	// in the page; any failure, including a null window, is swallowed, so the caller never learns
	// whether the page was updated.
	try
	{
		window.eval(decode("")+message+decode(""));
	} catch(Exception ex)
	{
		ex = null;
	}
}

// --- Pass a status message to the page script --- 
public void setStatus(String message)
{
	try
	{
		// Uses the same mechanism as report, with its own decoded wrapper fragments.
		window.eval(decode("")+message+decode(""));
	} catch(Exception ex)
	{
		ex = null;
    }  
}

//*********************************************************************************************
//*** --- STOP Recording & Playback ---
//*********************************************************************************************
public void scriptSTOP()
{
    try
    {
        // Evaluates a fixed script that takes no arguments, with the same silent failure as
        // report.
        window.eval(decode(""));
    } catch(Exception ex)
    {
    	ex = null;
    }
}

//*********************************************************************************************
//*** --- Show Applet Timer Value ---
//*********************************************************************************************
public synchronized void setJsTimer(double[] time)
{
	String timerString;
	StringBuffer sbf;
	String hourStringPrefix;
	String minuteStringPrefix;
	String secondStringPrefix;
	String limitHourPrefix;								// Limit HH:MM:SS prefixes
	String limitMinPrefix;	 
	String limitSecPrefix; 	
	// This local shadows the seconds field, which is why the fields below are written through
	// this.
	double seconds = time[0];

	// Example: time[0] = 3725.9 gives hours (int)1.03 = 1, minutes (int)62.09 % 60 = 2 and seconds
	// 3725 % 60 = 5.
	this.hours 		= (int)(seconds/(60.00*60.00));
	this.minutes 	= (int)(seconds/60.00) % 60;
	this.seconds 	= (int)seconds % 60;
	 
	// --- Build HH:MM:SS Timer String ---
	if(this.hours < 10)
	{
		// Each unit gets one of two prefixes, chosen by whether it is a single digit.
		hourStringPrefix = "";
	} else
	{
		hourStringPrefix = "";
	}
	if(this.minutes < 10)
	{
		minuteStringPrefix = "";
	} else
	{
		minuteStringPrefix = "";
	}
	if(this.seconds < 10)
	{
		secondStringPrefix = "";
	} else
	{
		secondStringPrefix = "";
	}

	// --- Recording timer against the time limit ---
	if(audio.recording && !audio.playing && player == null)
    {
		if(AppletConfig.hours < 10)
		{
			limitHourPrefix = "";
		} else
		{
			limitHourPrefix = "";
		}
		if(AppletConfig.minutes < 10)
		{
			limitMinPrefix = "";
		} else
		{
			limitMinPrefix = "";
		}
		if(AppletConfig.seconds < 10)
		{
			limitSecPrefix = "";
		} else
		{
			limitSecPrefix = "";
		}
		// Matches on exact whole hours, minutes and seconds; on a match the elapsed time becomes
		// the stored length, the display fields are zeroed, STOPRP ends recording and no timer
		// text is sent for that tick.
		if((this.hours == AppletConfig.hours) && (this.minutes == AppletConfig.minutes) && (this.seconds == AppletConfig.seconds))
		{
			// Stop recording at the time limit
			AppletConfig.lengthHours 		= this.hours;
			AppletConfig.lengthMinutes 		= this.minutes;
			AppletConfig.lengthSeconds 	= this.seconds;             
			this.hours 					= 0;
			this.minutes 				= 0;
			this.seconds 				= 0;
			STOPRP();
		}
		else
		{
			// The limit's hours pick the format: with a nonzero limit hour the elapsed and limit
			// times are both shown as H:M:S; otherwise only minutes and seconds are shown, and
			// elapsed hours are dropped.
			if(AppletConfig.hours != 0) 
			{
				sbf = new StringBuffer(hourStringPrefix).append(this.hours);
				sbf = sbf.append("");
				// --- Minute Prefix ---
				sbf = sbf.append(minuteStringPrefix).append(this.minutes).append("");
				sbf = sbf.append(secondStringPrefix).append(this.seconds).append("");
				// --- Hour Prefix ---
				sbf = sbf.append(limitHourPrefix).append(AppletConfig.hours).append("");
				sbf = sbf.append(limitMinPrefix).append(AppletConfig.minutes).append("");
				sbf = sbf.append(limitSecPrefix).append(AppletConfig.seconds);
				timerString = sbf.toString();
			}
			else 
			{
				sbf = new StringBuffer(minuteStringPrefix).append(this.minutes).append("");      
				sbf = sbf.append(secondStringPrefix).append(this.seconds).append("");
				sbf = sbf.append(limitMinPrefix).append(AppletConfig.minutes).append("");
				sbf = sbf.append(limitSecPrefix).append(AppletConfig.seconds);
				timerString = sbf.toString();		
			} try
			{
				window.eval(decode("")+timerString+decode("")); 
			} catch(Exception ex)
			{
				ex = null;   		
			}
			// The stored length follows the elapsed time on every tick, so after a stop it holds
			// the duration that the playback display later shows as its total.
			AppletConfig.lengthHours 		= this.hours;
			AppletConfig.lengthMinutes 		= this.minutes;
			AppletConfig.lengthSeconds 	= this.seconds;
		}
    }
    // While recording the method ends here, so the display below runs only for playback or
    // streaming.
    if(audio.recording)
    {   
    	return;
    }
    // Audio is neither playing nor streaming
    if(!audio.playing && !audio.streaming)
    {
    	return;
    }
    //*** -- Audio State Update -----------------------------------------------------------------
    if(AppletConfig.lengthHours < 10)
    {
    	limitHourPrefix = "";
    } else
    {
    	limitHourPrefix = "";
    }
    if(AppletConfig.lengthMinutes < 10)
    {
    	limitMinPrefix = "";
    } else
    {
    	limitMinPrefix = "";
    } if(AppletConfig.lengthSeconds < 10)
    {
    	limitSecPrefix = "";
    } else
    {
    	limitSecPrefix = "";
    }
    if(AppletConfig.lengthHours != 0)
    {
       // --- HH:MM:SS Timer Values ---
       sbf = new StringBuffer(hourStringPrefix).append(this.hours).append("");
       // --- Minute Prefix ---
	   sbf = sbf.append(minuteStringPrefix).append(this.minutes).append("");
       sbf = sbf.append(secondStringPrefix).append(this.seconds).append("");
	   //--- Hour Prefix ---
       sbf = sbf.append(limitHourPrefix).append(AppletConfig.lengthHours).append("");
	   sbf = sbf.append(limitMinPrefix).append(AppletConfig.lengthMinutes).append("");
       sbf = sbf.append(limitSecPrefix).append(AppletConfig.lengthSeconds);
       timerString = sbf.toString();
	} else
    {	
	    // --- MM:SS Timer ---
	    sbf = new StringBuffer(minuteStringPrefix).append(this.minutes).append("");
	    sbf = sbf.append(secondStringPrefix).append(this.seconds).append("");
	    sbf = sbf.append(limitMinPrefix).append(AppletConfig.lengthMinutes).append("");
        sbf = sbf.append(limitSecPrefix).append(AppletConfig.lengthSeconds);
        timerString = sbf.toString();	   
    } 
    try
    {
        window.eval(decode("")+timerString+decode(""));
    }	catch(Exception ex)
	{
        ex = null;		
	}
}

//*********************************************************************************************
//*** --- Show DLL Load Percentage ---
//*********************************************************************************************
public void setJsDll(int percent)
{
	// The percentage is turned into text by concatenation.
	String dllLoadPercent = percent+"";

	// Any value other than exactly 100, including out-of-range ones, is sent as progress; 100
	// sends emptyMessage through a different script instead of a number.
	if(percent != 100)
	{	
	  try 
	  {
		window.eval(decode("")+dllLoadPercent+decode(""));
      } catch(Exception ex)
      {
    	  ex = null;
      }	  
	}
	else
	{
		try
		{
		    window.eval(decode("")+AppletConfig.emptyMessage+decode(""));
		} catch(Exception ex)
		{
			ex = null;
		}
	}	
}

//*********************************************************************************************
//*** --- Set Recording Level Bar ---
//*********************************************************************************************
public void setRecordLevel(int level)
{
    try
    {
    	// The page function named by the decoded string receives two arguments: the level as a
    	// boxed Integer and a null second slot.
    	Object[] levelArray = new Object[2];
        levelArray[0] = new Integer(level);
        levelArray[1] = null;  
    	window.call(decode(""), levelArray);
    } catch(Exception ex)
    {
    	ex = null;
    }
}

//*********************************************************************************************
//*** --- Record ---
//*********************************************************************************************
public boolean RECORD()
{
	// Recording needs sound enabled, the audio helper created, nothing recording or playing, no
	// upload in progress and no URL player.
	if((AppletConfig.soundEnabled) && (audio != null)) 
  	{
		// --- Audio device and transfer states ---
        if((audio.recording == false) && (audio.playing == false) && (uploader == null) && (player == null))
        {
        	// --- Buffer holds audio: notify the page first ---
       	  	if((audio.getRecBuffer().size() != 0) && (!AppletConfig.hideMenu)) 
       	  	{
       	  		AppletConfig.hideMenu = true;
       	  		try
       	  		{
       	  		 	window.eval(decode("")+AppletConfig.recordAgainText+decode(""));
       	  		} catch(Exception ex)
       	  		{
       	  			ex = null;
       	  		}
       	  		return true;
       	  	} //*** ---------------------------------------------------------------------------
       	  	else
       	  	{
        		// --- Start recording ---
        		if(audio.jRecord())
        		{
        			System.out.println(decode("")); 
        			setStatus(AppletConfig.recordingStatus);
       		   		// After a successful start hideMenu is cleared unless autoStart is set; in
       		   		// that case it stays set, and a later RECORD with data skips the prompt.
       		   		if(!AppletConfig.autoStart)
       		   	 	{
       		   	 		AppletConfig.hideMenu = false;
       		   	 	}
       		   	 	return true;
	       		} else
	       		{
	       			return false;
	       		}    		 
       	  	}
        } else
        {
        	return false;
        }
    }  else
    {
    	return false;
    }
}

//*********************************************************************************************
//*** --- Playback ---
//*********************************************************************************************
public boolean PLAYBACK()
{
	 if((AppletConfig.soundEnabled) && (audio != null)) 
   	 { 
     	 // Audio device and transfer states
         if((audio.recording == false) && (audio.playing == false) && (uploader == null) && (player == null))
         {
         	// --- Start playback ---
            if(audio.getRecBuffer().size() != 0)
            {
            	// --- Start playback ---
                if(audio.jPlay())
                {
                	System.out.println(decode("")); 
                	setStatus(AppletConfig.playingStatus);
                	return true;
                } else
                {
                	return false;
                }
    		 }
             else
    		 {
            	// --- Nothing recorded ---
            	report(AppletConfig.nothingToPlayText);
               	return false;
    		 }
         } else
         {
        	 return false;
         }
	 }     
	 else
	 {
		 return false;
	 }   
}

//*********************************************************************************************
//*** --- Pause Recording ---
//*********************************************************************************************
public void PAUSE()
{
	// Pausing is blocked during an upload but not by a URL player.
	if((AppletConfig.soundEnabled) && (audio != null) && (uploader == null)) 
    {
	 	// --- Pause recording ---
    	if(audio.paused == false)
    	{
    	 	// jPause serves both to pause and to resume; this branch sets the paused status even
    	 	// if nothing is recording or playing.
    	 	audio.jPause();
            setStatus(AppletConfig.pausedStatus);
            if(audio.recording)
            {
            	System.out.println(decode("")); 
            }
      	    if(audio.playing) 
      	    {
      	    	System.out.println(decode("")); 
      	    }
    	}
        // --- Unpause recording ---
        else if(audio.paused)
        {
        	if(audio.paused)
        	{
        	 	audio.jPause();
            }
        	// On resume the status shown is chosen by whichever activity flag is still set.
        	if(audio.recording)
        	{ 
        		setStatus(AppletConfig.recordingStatus);
        		System.out.println(decode("")); 
        	}
        	if(audio.playing)
        	{ 
        		setStatus(AppletConfig.playingStatus); 
        		System.out.println(decode("")); 
        	}
        }
    }
}

//*********************************************************************************************
//*** --- Stop ---
//*********************************************************************************************
public boolean STOPRP()
{
	// hideMenu is cleared even when the stop is refused, so a pending record-again prompt is
	// cancelled either way.
	AppletConfig.hideMenu = false;
  
	// Stopping is refused while an upload holds the uploader field.
	if((AppletConfig.soundEnabled) && (audio != null) && (uploader == null)) 
	{
     	// --- Stop recording or playback ---
	 	audio.jStop();
        setStatus(AppletConfig.stoppedStatus);
        System.out.println(decode(""));
        // The URL player is stopped and dropped so that the player == null gate in the start
        // commands opens again.
        if(player != null) 
        {
        	player.stopPlay();
        	player = null;
        }
        // The flags are cleared here after jStop, whatever jStop itself set.
        audio.recording = false;							// Set active audio flags
        audio.playing = false;
        audio.paused = false;
        return true;
	} else
	{   
		return false;
	}   
}

//*********************************************************************************************
//*** --- Upload ---
//*********************************************************************************************
// Synchronized with the resets below: the upload thread may end before the uploader is stored
public synchronized boolean UPLOAD(String outputName)
{
	// Upload needs sound enabled and no recording, playback, earlier upload or URL player.
	if((AppletConfig.soundEnabled) && (!audio.recording) && (!audio.playing) && (uploader == null) && (player == null)) 
	{
        // --- Alert that they have no audio recorded ---
        if(audio.getRecBuffer().size() == 0) 
        {
            report(AppletConfig.nothingToUploadText);
            return false;
        }
        
       	// --- Alert that they forgot to enter a recording name ---
        if(outputName.equals(""))
        { 
           	report(AppletConfig.missingNameText);
           	return false;
        }
        
        //** ------------------------------------------------------------------------------------------------
        // --- Alert that there is an invalid URI form ---
        if(findDelimiter(outputName) != -1) 
        {
        	report(AppletConfig.invalidNameText);
        	return false;
		}
        else 
        {
        	// Storing the uploader blocks every start command and STOPRP until resetRecording or
        	// resetPlayback clears it.
        	uploader = new VersionChecker(this, audio.getRecBuffer());
        	setStatus(AppletConfig.uploadingStatus);
        	return true;
		} //*** ---------------------------------------------------------------------------------------------	
    } else
    {
    	return false;
    }
}
     
//*********************************************************************************************
//*** --- Web Play ---
//*********************************************************************************************
public boolean WEBPLAY(String urlString)
{
	// Request network access permission
	try
	{
		// Same probe-and-assert step as in init, but for network access, with failures swallowed.
		if(Class.forName(decode("")) != null)
		{
		 PolicyEngine.assertPermission(PermissionID.NETIO);
		}
	} catch(Throwable ex)
	{
		ex = null;
	}
	
	// Refused while sound is disabled or while any recording, playback, URL playback or upload is
	// active.
	if(!(AppletConfig.soundEnabled) || audio.recording || audio.playing || player != null || uploader != null)
	{ 
    	return false;
	} else
	{
    	// Only null is rejected; an empty string is passed on to the player.
    	if(null == urlString) 
    	{
    	 	// --- Alert that we have no file to play ---
    		report(AppletConfig.missingFileText);
		 	return false;
    	} else 
    	{   
    		// --- Start playback ---
    		setStatus(AppletConfig.webPlayStatus);
          	// player is stored before startPlay, so the other commands' gates treat URL playback
          	// as active from here until STOPRP clears it.
          	player = new UrlAudioPlayer(this);
          	player.startPlay(AppletConfig.playUrlBase, urlString);
           	return true;			
        }		
	}    	
}

//*********************************************************************************************
//*** --- Reset Record Screen ---
//*********************************************************************************************
synchronized void resetRecording()
{
	// --- Reset recording screen to default after upload ---
	uploader = null;												// Destruct uploader
	// Resetting the buffer means the next RECORD skips the record-again prompt, and PLAYBACK and
	// UPLOAD report that there is nothing to use.
	audio.getRecBuffer().reset();									// Reset the offset pointers
	AppletConfig.message = "";									// Clear upload status
	setStatus(AppletConfig.emptyMessage);
	try
	{
	   window.eval(decode("")+AppletConfig.emptyMessage+decode("")); 
	} catch(Exception ex)
	{
		ex = null;
	}
	try
	{
	   // Sends the page the upload name that findDelimiter stored.
	   window.eval(decode("")+AppletConfig.uploadName+decode("")); 
	} catch(Exception ex)
	{
		ex = null;	
	}  
}

//*********************************************************************************************
//*** --- Reset Playback Screen ---
//*********************************************************************************************
synchronized void resetPlayback()
{
	// --- Reset screen to default after upload ---
	uploader = null;
	// Unlike resetRecording, this leaves the record buffer untouched, so the recording is still
	// there after the upload-failed report below.
	AppletConfig.message = "";						// Clear upload status
	setStatus(AppletConfig.emptyMessage);
	try
	{
	   window.eval(decode("")+AppletConfig.emptyMessage+decode(""));  
	} catch(Exception ex)
	{
		ex = null;
	}
	report(AppletConfig.uploadFailedText);	
}

//*********************************************************************************************
//*** --- Check if File Exists ---
//*********************************************************************************************
public boolean isExistFile(String f)
{ 												
	FileExistsAction existFile;
	
    try
    {
       // If resolving throws, file keeps the value an earlier call left (null before any call),
       // and the check below runs on that.
       file = (File)AccessController.doPrivileged(new PathFileAction(this, f));
    }
    catch(PrivilegedActionException ex) 
    {
    	ex = null;
    }
    
	existFile = new FileExistsAction(file);
	// The result is read from the action object after it runs; the value returned by doPrivileged
	// is not used.
	AccessController.doPrivileged(existFile);
	return existFile.getValue();
}

//*********************************************************************************************
//*** --- Check file size ---
//*********************************************************************************************
public int getFileSize(String f)
{
	FileLengthAction sizeFile;
	
    try
    {
    	// Resolves the file through a different action class than isExistFile, with the same
    	// fallback to the earlier file value.
    	file = (File)AccessController.doPrivileged(new NameFileAction(this, f));
    } 
    catch(PrivilegedActionException ex)
    {
    	ex = null;
    }
    
	sizeFile = new FileLengthAction(file);
	AccessController.doPrivileged(sizeFile);
	return sizeFile.getValue();		// Return the file size
}

//*********************************************************************************************
//*** --- Delete File ---
//*********************************************************************************************
boolean deleteFile(String f)
{
	FileDeleteAction deleteFile;
	
    try
    {
       // Same pattern again, with its own resolver action and the same fallback when resolving
       // throws.
       file = (File)AccessController.doPrivileged(new UriFileAction(this, f));
    } 
    catch(PrivilegedActionException ex) 
    {
    	ex = null;
    }
    
	deleteFile = new FileDeleteAction(file);
	AccessController.doPrivileged(deleteFile);
	return deleteFile.getValue();		// Result of the file action
}

//*********************************************************************************************
//*** --- Find File Delimiter URI Error ---
//*********************************************************************************************
// --- Find file delimiter URI error ---
private int findDelimiter(String name)
{
	boolean hasLabel 	= false;
	String modified 	= "";
	int delimiter 		= -1;
	int index 			= -1;
	
	// Search for suffix
	hasLabel = (delimiter = name.indexOf(AppletConfig.fileSuffix)) == -1 ? false : true;
	// A name that begins with the suffix is rejected with index 0.
	if(delimiter == 0) return 0;
	// Only that first occurrence is cut out, so any later copy of the suffix stays in the text and
	// is scanned below.
	modified = hasLabel ? name.substring(0, delimiter)+name.substring(delimiter+AppletConfig.fileSuffix.length()) : name;
	// The index returned refers to the shortened text, not to name; the caller only compares it
	// with -1.
	index = findSpecialChar(modified);
	if(index != -1) return index;
	// Store the name, appending the suffix when missing
	if(hasLabel) AppletConfig.uploadName = name;
    else AppletConfig.uploadName = modified+AppletConfig.fileSuffix;
    return index;
}

//*********************************************************************************************
//*** --- Search for Special Char ---
//*********************************************************************************************
// --- Search for special character ---
private int findSpecialChar(String text)
{
	boolean debug;
	int index 	= -1;
	
	// Characters are tested in this fixed order, and the first kind found wins, not the leftmost:
	// in "a/b\c" the backslash at index 3 is returned even though '/' sits at index 1. Characters
	// not listed, such as spaces, pass.
	debug = (index = text.indexOf(92)) == -1 ? false : true; 	// --- "\" ---
	if(debug) return index;
	else if((debug = (index = text.indexOf(46)) == -1 ? false : true)) return index; 	// --- "." ---
	else if((debug = (index = text.indexOf(44)) == -1 ? false : true)) return index; 	// --- "," ---
	else if((debug = (index = text.indexOf(47)) == -1 ? false : true)) return index; 	// --- "/" ---
	else if((debug = (index = text.indexOf(58)) == -1 ? false : true)) return index;	// --- ":" ---
	else if((debug = (index = text.indexOf(63)) == -1 ? false : true)) return index;	// --- "?" ---
	else if((debug = (index = text.indexOf(34)) == -1 ? false : true)) return index;	// --- """ ---
	else if((debug = (index = text.indexOf(60)) == -1 ? false : true)) return index;	// --- "<" ---
	else if((debug = (index = text.indexOf(62)) == -1 ? false : true)) return index;  	// --- ">" ---
	else if((debug = (index = text.indexOf(124)) == -1 ? false : true)) return index;  // --- "|" ---
	else if((debug = (index = text.indexOf(64)) == -1 ? false : true)) return index;  // --- "@" ---
	else if((debug = (index = text.indexOf(35)) == -1 ? false : true)) return index;  // --- "#" ---
	else if((debug = (index = text.indexOf(37)) == -1 ? false : true)) return index;   // --- "%" ---
	else if((debug = (index = text.indexOf(94)) == -1 ? false : true)) return index;   // --- "^" ---
	else if((debug = (index = text.indexOf(38)) == -1 ? false : true)) return index;   // --- "&" ---
	else if((debug = (index = text.indexOf(43)) == -1 ? false : true)) return index;   // --- "+" ---
	else if((debug = (index = text.indexOf(42)) == -1 ? false : true)) return index;   // --- "*" ---
	else
	{
	   // No listed character was found: a console line is printed and -1 is returned.
	   System.out.println(decode(""));
	   return index;
	}
}

 
}
