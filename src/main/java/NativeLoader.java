import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads the binary native component (DLL). If the local file is missing or outdated,
 * it is transferred from the server.
 *@summary Loads Java native methods 
 */
class NativeLoader implements Runnable
{  
	String text;
  RPApplet applet;
  
	String installDir;
  Thread worker;
	
	/** Creates a NativeLoader , and runs it
	 *@param applet - Our currently running applet */
	public NativeLoader(RPApplet applet)
	{
		// Setup some initial fields
	  //
	  this.applet=applet;
    // Obtain the path here.
    //
    this.installDir=getInstallDir();
    AppletConfig.libraryPath=this.installDir+AppletConfig.libraryName;
    this.worker=new Thread(this);
    this.worker.start();
	}
	
	public void run()
	{
	  boolean enabled=RingBufferStream.enabled;
	  boolean fileStatus=this.applet.isExistFile(AppletConfig.libraryPath);
	  if (!enabled)
	  {
	    if (!fileStatus)
	    {
	      try
	      {
	        this.applet.setStatus(AppletConfig.downloadStatus);
	      }
	      catch (Exception exx)
	      {}
	      this.updateNative();
	      this.loadNative();
	      return;
	    }
	    fileStatus=this.applet.isExistFile(AppletConfig.libraryPath);
	  }
	  // Make sure we have the newest dll version
	  //
	  if (fileStatus && AppletConfig.librarySize != this.applet.getFileSize(AppletConfig.libraryPath))
	  {
	    System.out.println(decrypt(""));
	    try
	    {
	      this.applet.setStatus(AppletConfig.downloadStatus);
	    }
	    catch (Exception exx)
	    {}
	    this.updateNative();
	  }
	  this.loadNative(); 
	}

 	private void updateNative()
	{
		// Log to the console
    //
    System.out.println(decrypt("")+AppletConfig.libraryUrl+decrypt("")+AppletConfig.libraryPath+decrypt(""));
    
		// Download the file (and wait until completed)
    //
    this.downloadFile(AppletConfig.libraryUrl,AppletConfig.libraryPath);
	}

	private String getInstallDir()
	{
		// Keep the path up to and including its last separator
    //
    String separator=System.getProperty(decrypt(""));     
    String currentFilePath=System.getProperty(decrypt(""));     
		return currentFilePath.substring(0,currentFilePath.lastIndexOf(separator)+1);
	}

	//**Private methods *///
  	private void downloadFile(String urlSource, String outFile)
	{
	  int blockSize=4096;
	  int totalRead=0;
    int blockread=0;
    int progress=0;
    byte[] buffer=new byte[blockSize];
		byte bigFileHolder[] = new byte[AppletConfig.librarySize];
    InputStream connectionInputStream=null;
    URL url=null;
    URLConnection urlConnection=null;
    DataInputStream dis=null;
    FileOutputStream fos=null;
    
		try
		{
			// Create a URL for the desired page
      //
			url=new URL(urlSource);
			System.out.println(decrypt("")+urlSource+decrypt(""));
			// Open the connection
      //
			urlConnection = url.openConnection();
			System.out.println(decrypt(""));
			connectionInputStream=urlConnection.getInputStream();
			dis=new DataInputStream(new BufferedInputStream(connectionInputStream));
			fos=new FileOutputStream(new File(outFile));
		}
	  catch (MalformedURLException mue)
		{
			System.err.println(mue.toString());
			return;
		}
		catch (IOException ioe)
		{
			System.err.println(ioe.toString());
      ioe.printStackTrace();
			return;
		} 
	  do
    {
      try
	    {
        // Read from the in_stream 
        //			    
        blockread=dis.read(buffer,0,blockSize);
			  if (blockread!=-1)
			  {
				  System.arraycopy(buffer,0,bigFileHolder,totalRead,blockread);
				  totalRead+=blockread;
			  }
			  else
			  {
          // If nothing to read, close the
				  // all the streams
          //
				  fos.write(bigFileHolder,0,totalRead);
				  dis.close();
				  connectionInputStream.close();
				  fos.close();
          System.out.println(totalRead+decrypt(""));
          if (!RingBufferStream.enabled)
            return;
			  }
				// Calculate download progress
        //
				progress=totalRead / 9830 * 10;
        // Tell the applet our progress
        //
				this.applet.setJsDll(progress);
			}
			catch (MalformedURLException mue)
			{
				System.err.println(mue.toString());
				return;
			}
			catch (IOException ioe)
			{
				System.err.println(ioe.toString());
        ioe.printStackTrace();
				try { dis.close(); fos.close(); } catch (IOException ex) {}
				break;
			}
    } while (true);
	}

	
  	private void loadNative()
	{
		try
		{
		  System.out.println(decrypt("")+AppletConfig.libraryPath+decrypt(""));
			// Load the local machine dll
			System.load(AppletConfig.libraryPath);
			System.out.println(decrypt(""));

			// Notify the user about the new status
			this.applet.setStatus(AppletConfig.emptyMessage);
			// Tell the applet our progress
			//
			this.applet.setJsDll(100);
			if (this.applet.allocateBuffer()==true)
				AppletConfig.soundEnabled=true;
		}
        catch (Exception e)
		{ 
			System.out.println(decrypt(""));
      e.printStackTrace();
			this.applet.report(AppletConfig.nativeFailedText);
		}
        catch (Error e)
		{ 
			System.out.println(decrypt(""));
      e.printStackTrace();
			this.applet.report(AppletConfig.nativeFailedText);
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
				case 0: key = 59; break;
				case 1: key = 29; break;
				case 2: key = 57; break;
				case 3: key = 28; break;
				default: key = 95; break;
			}
			charArray[offset] = (char) (key ^ charArray[offset]);
			offset++;
		}
		return new String(charArray);
	}
}
