import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/*	Stand-in for the web site's upload script that VersionChecker posts a recording to.
	Not the real script: it listens on 127.0.0.1, saves each request's body as the next
	numbered file in its folder and answers with an empty first line when it saved one.
	Header names are not judged, since the applet sends one that is empty.
*/
public class UploadServer implements Runnable
{
	// The socket it listens on.
	private ServerSocket socket;
	// The folder the bodies are saved in.
	private File folder;

	/************************************************
	 * Listen on the port given (0: any free one).  *
	 ************************************************/
	UploadServer (int port, File folder)
		throws IOException
	 {
		socket = new ServerSocket (port, 50, InetAddress.getByName ("127.0.0.1"));
		this.folder = folder;
		folder.mkdirs ();
	}

	/************************************************
	 * Run alone: java UploadServer <port> <folder> *
	 ************************************************/
	public static void main (String[] args)
		throws IOException
	 {
		UploadServer server = new UploadServer (Integer.parseInt (args[0]), new File (args[1]));
		System.out.println ("upload script at http://127.0.0.1:" + server.getPort () + "/");
		server.run ();
	}

	/************************************************
	 * The port it listens on.                      *
	 ************************************************/
	int getPort ()
	 {
		return socket.getLocalPort ();
	}

	/************************************************
	 * Answer one request after another.            *
	 ************************************************/
	public void run ()
	 {
		while (true)
		 {
			try (Socket client = socket.accept ())
			 {
				answer (client);
			}
			catch (IOException e)
			 {
				System.out.println (e);
			}
		}
	}

	/************************************************
	 * Read a request, save its body and reply.     *
	 ************************************************/
	private void answer (Socket client)
		throws IOException
	 {
		DataInputStream in = new DataInputStream (new BufferedInputStream (client.getInputStream ()));
		// Skip the request line, then read the header lines up to the empty one.
		String line = in.readLine ();
		int length = 0;
		while ((line = in.readLine ()) != null && line.length () > 0)
			if (line.toLowerCase ().startsWith ("content-length:"))
				length = Integer.parseInt (line.substring (15).trim ());
		byte[] body = new byte[length];
		in.readFully (body);

		String reply = "empty upload\n";
		if (length > 0)
		 {
			try (FileOutputStream out = new FileOutputStream (new File (folder, (folder.list ().length + 1) + ".raw")))
			 {
				out.write (body);
			}
			reply = "\n";
		}
		OutputStream out = client.getOutputStream ();
		out.write (("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + reply.length ()
			+ "\r\nConnection: close\r\n\r\n" + reply).getBytes ());
		out.flush ();
	}
}
