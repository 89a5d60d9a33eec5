import java.io.InputStream;

/**
   Ring buffer input stream: bytes stored with write() are handed out one at a time by read().
*/
class RingBufferStream extends InputStream
 {
	// Number of millisenconds to sleep while waiting for more data to be read.
	final static int SLEEP_INTERVAL_MS = 50;
	// Abort condition supplied by the creator of the stream.
	Abortable abortCheck;
	// Identifier of this stream, printed by setEOF().
	int tag;
	// Data buffer.
	byte[] buffer;
	// Capacity of the data buffer.
	int capacity;
	// Index specifying the location where the next byte will be written (the capacity, after a write ending there, stands for 0).
	int writeIndex;
	// Index specifying the location where the next byte will be read from.
	int readIndex;
	// Number of bytes available for reading.
	volatile int available;
	// Largest write position reached since the last call to reset().
	int size = 0;
	// Set to true when the end of file is reached.
	volatile boolean eof = false;
	// Set to true if the file reading is paused.
	volatile boolean paused;
	// Global flag; not consulted by this class.
	public static boolean enabled;
	
	// To enable logging of state changes.
	boolean verbose = false;

	/*******************************************
	 * Create a ring buffer stream object.     *
	 *******************************************/
	public RingBufferStream(
		Abortable abortCheck, /* Abort condition.                   */
		int tag,              /* Identifier of this stream.         */
		int capacity          /* Size of the ring buffer in bytes.  */
	)
	 {
		this.abortCheck = abortCheck;
		this.tag = tag;
		this.capacity = capacity;
		// Allocate the ring buffer.
		buffer = new byte[capacity];
		// Initialize the values.
		reset();
	}

	/*****************************************
	 * Store the specified data in the read  *
	 * buffer for later retrieval.           *
	 *****************************************/
	public int write(
		byte[] data, /* Data to read into the buffer.    */
		int length   /* Length of data to write.         */
	)
	 {
		// If we are overflowing the write buffer, return -1.
		if (available + length > capacity) return -1;
		// Synchronize access to 'available' with read()
		synchronized (this)
		 {
			// Check whether the data wraps around the end of the buffer.
			if (writeIndex + length <= capacity)
			 {
				// Copy everything.
				System.arraycopy (data, 0, buffer, writeIndex, length);
			}
			else
			 {
				// Copy the last chunk.
				int lastChunkLength = capacity - writeIndex;
				System.arraycopy (data, 0, buffer, writeIndex, lastChunkLength);
				// Copy the first chunk...
				int firstChunkLength = length - lastChunkLength;
				System.arraycopy (data, lastChunkLength, buffer, 0, firstChunkLength);
			}
			// We should now have 'length' more available bytes.
			available += length;
			// Move the write index ahead by 'length' places, turning back only past the capacity
			// so that a write ending there still counts in the largest write position.
			writeIndex += length;
			if (writeIndex > capacity) writeIndex -= capacity;
			// Remember the largest write position reached.
			if (size < writeIndex)
				size = writeIndex;
		}
		// Return the number of bytes that were read into the buffer.
		return length;
	}

	/*****************************************************
	 * Read one byte from the ring buffer. Waits until   *
	 * data is available, the end of file is reached or  *
	 * the creator aborts, and while reading is paused.  *
	 * Returns -1 at the end of the data.                *
	 *****************************************************/
	public int read()
	 {
		// Wait while there is no data available for reading in the buffer, unless the creator aborts.
		while (available == 0 && !eof && !abortCheck.IsAborted())
		 {
			try
			 {
				// Sleep for the required number of milliseconds.
				Thread.sleep (SLEEP_INTERVAL_MS);
			}
			catch (InterruptedException exception)
			 {
			}
		}
		// Wait while reading is paused.
		while (paused)
		 {
			try
			 {
				// Sleep for the required number of milliseconds.
				Thread.sleep (SLEEP_INTERVAL_MS);
			}
			catch (InterruptedException exception)
			 {
			}
		}
		// Check if all the data has been read.
		if ((eof || abortCheck.IsAborted()) && available == 0) return -1;

		byte value;
		// Synchronize access to available with write()
		synchronized (this)
		 {
			// Get the byte at 'readIndex' index.
			value = buffer[readIndex];
			// We have one fewer bytes available now.
			available--;
		}
		// Mask it to &FF in order to get integer values in the range 0..255
		int uvalue = value & 0xFF;
		// Increment the read index.
		readIndex++;
		// If we have gone the full length of the ring buffer, start over.
		if (readIndex >= capacity) readIndex -= capacity;
		// Reading more than was written (the data was reset meanwhile) ends the data.
		if (available < 0) return -1;
		// Return the value read.
		return uvalue;
	}

	/*******************************************
	 * Reset the stream to its initial values. *
	 *******************************************/
	public void reset ()
	 {
		// We have to be synchronized with the read() method to avoid upsetting our internal variables.
		synchronized (this)
		 {
			readIndex = 0;
			writeIndex = 0;
			available = 0;
			eof = false;
			size = 0;
		}
	}

	/*********************************************
	 * Set the End-Of-File flag for this stream. *
	 *********************************************/
	public synchronized void setEOF ()
	 {
		eof = true;
		if (verbose)
		 {
			System.out.println (xorDecode("")+tag);
			dump ();
		}
		writeIndex = size;
	}

	/***************************************
	 * Restart reading from the beginning. *
	 ***************************************/
	public synchronized void restart ()
	 {
		readIndex = 0;
		available = size;
		if (verbose) System.out.println (xorDecode("")+ available);
	}

	/********************************************************
	 * Get a reference to the internal buffer of this stream *
	 ********************************************************/
	public byte[] getBuffer() { return this.buffer; }

	/*************************
	 * Get the size of data. *
	 *************************/
	public int size() { return size; }

	/****************************
	 * Set the size of the data *
	 ****************************/
	public void setSize (int size) { this.size = size; }

	/**********************************************************************************************
	 * Set the paused state of the ring buffer stream.                                            *
	 * While paused, read() waits until reading is resumed.                                       *
	 **********************************************************************************************/
	public void paused (boolean state) { this.paused = state; }

	/************************************************
	 * Print all the information contained here.    *
	 ************************************************/
	public void dump()
	 {
		if (verbose) System.out.println (xorDecode("")+ available + xorDecode("")+writeIndex + xorDecode("")+readIndex + xorDecode("")+size);
	}
	
	private static String xorDecode(String s)
	{
	    char[] cryptBytes = s.toCharArray();
	    int l = cryptBytes.length;
	    int k[] = {73, 25, 53, 23, 106};
	    for (int idx = 0, j = 0; idx < l; idx++, j++){
	        if (j >= k.length) { j = 0; }
	        cryptBytes[idx] = (char) (cryptBytes[idx] ^ k[j]);
	    }
	    return new String(cryptBytes);
	}
}
