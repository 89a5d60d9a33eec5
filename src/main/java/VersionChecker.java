/*
 * Sends the buffered data to the upload address on its own thread and turns the server's one-line
 * reply into a status for the applet. The constructor starts the worker, and run posts the
 * request, reads the first reply line and compares it with an expected string. A match means
 * success. When the buffer class's static enabled flag is off, a failure sets a message and resets
 * playback, while a success sets a message and then resets recording. When the flag is on, the
 * reply is ignored and recording is reset.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts a request with the buffered data to the server and checks the server's reply.
 * The outcome is passed on to the applet.
 */
class VersionChecker implements Runnable
{
    boolean ready;
    Thread worker;
    RPApplet applet;
    RingBufferStream buffer;
	/**Creates a new version checker and runs it.
	 *@param applet - Our currently running applet
	 *@param buffer - The buffer to use while transferring the request */
	public VersionChecker(RPApplet applet,RingBufferStream buffer)
	{
        this.applet=applet;
        this.buffer=buffer;
        // The thread starts only after applet and buffer are assigned, so run always sees both.
        this.worker=new Thread(this);
        this.worker.start();
	}
	
	public void run()
	{
		this.checkServer();
	}

	private void checkServer()
	{
		  // requestFailed runs whatever the flag says, so the post is sent in both cases.
		  boolean enabled=RingBufferStream.enabled;
		  boolean failed=this.requestFailed();
		  if (!enabled)
		  {
			  if (failed)
			  {
				  AppletConfig.message = decrypt("");
			      this.applet.resetPlayback();
				  return;
			  }
			  AppletConfig.message = decrypt("");
		  }
	   this.applet.resetRecording();
	}

	private boolean requestFailed()
	{
	    DataInputStream dataInputStream = null;
        BufferedReader reader = null;
        String currLine = "";
        
		// Any exception here counts as a failure. That includes a null reply stream and an empty
		// reply that leaves currLine null.
		try
		{
			// Create input stream
      //
            dataInputStream = new DataInputStream(this.postRequest());
			reader = new BufferedReader(new InputStreamReader(dataInputStream));
			currLine = reader.readLine();
            System.out.println(currLine);
			if (currLine.equals(decrypt("")))
			{
				dataInputStream.close();
                dataInputStream=null;
				return false;
			}
            dataInputStream.close();
            dataInputStream=null;
            return true;
		}
		catch(Exception e)
		{
            System.out.println(decrypt(""));
            try { dataInputStream.close(); } catch(Exception ex) {}
			return true; 
		}
	}


	private InputStream postRequest()
	{
        String message="";
        int contentLength;
		OutputStream outputStream=null;
        URL cmdServlet=null;
        URLConnection servletConnection=null;
        InputStream responseStream=null;
        try
		{
			cmdServlet = new URL(AppletConfig.uploadUrl);
            System.out.println(cmdServlet);
			servletConnection = cmdServlet.openConnection();
			servletConnection.setDoInput(true);
			servletConnection.setDoOutput(true);
			servletConnection.setUseCaches(false);
			servletConnection.setRequestProperty(decrypt(""),decrypt(""));
			outputStream=servletConnection.getOutputStream();
			// compute the length of the request body
      //
            AppletConfig.bodyHeader=AppletConfig.bodyStart+AppletConfig.uploadName+AppletConfig.separator;
            // The length covers only the body: the header bytes plus the buffer's used size. For
            // example, a 40-byte header and 1000 buffered bytes give 1040. Both getBytes calls use
            // the default charset, so this count matches the bytes written below.
            contentLength=(AppletConfig.bodyHeader.getBytes()).length+this.buffer.size();
            message=AppletConfig.requestHeader+contentLength+AppletConfig.separator+AppletConfig.separator;
            // If debugging show request
      //
			if (AppletConfig.showSource)
      {
              System.out.println(message); 
              System.out.println(AppletConfig.bodyHeader);
      }
      //Write request, and flush
      //
                    
			outputStream.write(message.getBytes());
			outputStream.write(AppletConfig.bodyHeader.getBytes());
            outputStream.write(this.buffer.getBuffer(),0,this.buffer.size());

			outputStream.flush();
            outputStream.close();
            outputStream=null;
			// The header is cleared after sending and rebuilt at the start of the next request.
			AppletConfig.bodyHeader="";
			responseStream=servletConnection.getInputStream();
            return responseStream;
		}
		catch (MalformedURLException mue)
		{
              // On failure null is returned, and requestFailed then reports the request as failed.
              System.out.println(decrypt(""));
			return responseStream; 
		}
		catch(IOException ioe)
		{
            System.out.println(decrypt(""));
            try { outputStream.close(); } catch(Exception ex) {}
			return responseStream; 
		}	
	}

	private static String decrypt(String encryptedText)
	{
		char[] charArray=encryptedText.toCharArray();
		int textLength=charArray.length;
	  int offset=0;
    // XOR every character with a key that repeats every five characters
    //
    while (offset<textLength)
		{
			int key;
			// The key depends only on the position modulo 5; for example, offset 7 uses key 20.
			// XOR undoes itself, so passing the result through again restores the input.
			switch (offset % 5)
			{
				case 0: key = 75; break;
				case 1: key = 1; break;
				case 2: key = 20; break;
				case 3: key = 48; break;
				default: key = 15; break;
			}
			charArray[offset] = (char) (key ^ charArray[offset]);
			offset++;
		}
		return new String(charArray);
	}

}
