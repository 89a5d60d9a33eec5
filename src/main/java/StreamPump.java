import java.io.FileOutputStream;
import java.io.InputStream;

/**
 *Thread that copies a stream's data into the buffer used by the URL audio player.
 */
class StreamPump extends Thread 
{
    UrlAudioPlayer owner;
	InputStream input;
	RingBufferStream buffer;
	FileOutputStream output;
  	/** Creates a new StreamPump object.
	 *@param owner - The player that owns this pump
	 *@param input - Variable InputStream
	 *@param buffer - Our output RingBufferStream
	 */
    public StreamPump(UrlAudioPlayer owner, InputStream input, RingBufferStream buffer)
    {
		this.owner=owner;
		this.input = input;
		this.buffer = buffer;
		this.start();
    }
	/** Reads in our stream and writes it to the buffer until the stream ends*/
    public void run()
    {
    	int read;
		int size=300;
        byte[] b = new byte[size];  
        Thread.currentThread().setPriority(Thread.currentThread().getPriority()+1);
        try
		{
        	read = this.input.read(b, 0, size);
            while (true)
            {
                if (read > 0) 
                    this.buffer.write(b, read);
               else
                  break;
                read = this.input.read(b, 0, size);
                Thread.yield();
            }
		}
		catch (Exception e)
		{			
		}
		finally
		{
			this.buffer.setEOF();
        }
    }    
}
