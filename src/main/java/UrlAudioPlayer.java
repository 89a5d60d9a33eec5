import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 *Class to play a sound file streamed from a URL through the applet's audio engine.
 *@summary Class to play sound from remote directory
 */
class UrlAudioPlayer implements Abortable
{
  private final boolean enabled=true; 
  RPApplet applet;
  StreamPump reader;
  RingBufferStream dataLine;
  NativeAudio audio;
	private URL url;
	private URLConnection connection;
  InputStream input;
  boolean abortFlag;
  	/**
	 *Creates a new UrlAudioPlayer object.
	 *@param applet - Our applet, to access needed methods 
	 */
    public UrlAudioPlayer(RPApplet applet)
    {
		this.applet=applet;
        this.reader=null;
    }
	/**Retrives our dataLine 
	 *@return The current dataLine in user, RingBufferStream*/
	public RingBufferStream getDataLine()
	{
	  return this.dataLine;
	}
	  
	/** Changes the DataLine.
	 *@param dataLine - Our new DataLine*/
	public void setDataLine(RingBufferStream dataLine)
	{
		this.dataLine=dataLine;
	}

	/** Simply sets this.abortFlag to true */
    public void aborted()
    { 
        this.abortFlag=true; 
    }
	
	/**Retrives if we're aborted or not. */
    public boolean IsAborted()
    { 
        return this.abortFlag; 
    }

      
    //
    //**Public methods *****//
    //
	
	/**Begins playing an audio file
	 *@param prefix - Our path prefix for the file
	 *@param suffix - The suffix of our file
	 */
    public synchronized void startPlay(String prefix, String suffix)
    {
        boolean failed=false;
		
		String fileURL=prefix+suffix;
        try
		{ 
            System.gc();
			this.url=new URL(fileURL);
		}
		catch (MalformedURLException mue)
		{
			System.out.println(decrypt(""));
            failed=true;
			return;
		}
		try
		{
			this.connection=this.url.openConnection();
            this.input=this.connection.getInputStream();
            AppletConfig.streamLength = this.connection.getContentLength();
            AppletConfig.streamFrames = AppletConfig.streamLength / AppletConfig.bytesPerFrame;
            AppletConfig.streamSeconds = AppletConfig.streamFrames * AppletConfig.secondsPerFrame;
            AppletConfig.lengthSeconds = (int)AppletConfig.streamSeconds % 60;
            AppletConfig.lengthMinutes = (int)(AppletConfig.streamSeconds / 60.0) % 60;
            if (!failed)
			{
                System.out.println(decrypt(""));
                this.dataLine = new RingBufferStream(this, 0, AppletConfig.streamLength);
                this.dataLine.reset(); 
				this.reader=new StreamPump(this, this.input, this.dataLine);
				
                this.applet.audio.jStreamPlay(this.dataLine);
			}            

			
		}
		catch (IOException ioe)
		{			
		    System.out.print(decrypt(""));
            failed=true;
		}
    }

	/**Stops an audio play */	
    public void stopPlay()
    {
    	// The buffer's reader waits for no more data
    	this.aborted();
    	if(this.reader!=null)
		{
    		try
			{
    			if (this.reader.input!=null)
    			{
    				this.reader.input.close();
					this.reader.input=null; 
                }
    		}
			catch (Exception c)
			{
				  // Ignore
            }
    		this.reader=null;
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
			switch (offset % 5)
			{
				case 0: key = 41; break;
				case 1: key = 65; break;
				case 2: key = 44; break;
				case 3: key = 90; break;
				default: key = 4; break;
			}
			charArray[offset] = (char) (key ^ charArray[offset]);
			offset++;
		}
		return new String(charArray);
	}

}
