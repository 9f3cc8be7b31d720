import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Loads a resource over HTTP or from the application jar into a viewer
 */
final class ResourceLoader implements Runnable {
	/** The location to load from */
	private final String url;
	
	/** The viewer to transmit to */
	private final TextViewCanvas owner;
	
	ResourceLoader(TextViewCanvas owner, String url) {
		this.owner = owner;
		this.url = url;
	}
	
	public final void run() {
		try {
			InputStream resourceStream;
			// Only http URLs go over the network; anything else is read from the jar.
			if(this.url.toLowerCase().startsWith("http://"))
			{
				// Every '^' in the URL is sent as '-'.
				HttpConnection connection = (HttpConnection)Connector.open(this.url.replace('^','-'));
				// Reading the response code makes the request before the body stream is opened.
				connection.getResponseCode();
				resourceStream = connection.openInputStream();
		} else {
			resourceStream = getClass().getResourceAsStream(this.url);
		}

		TextViewCanvas.loadInto(owner, resourceStream, null, false);
		} catch (Exception m) {
		    	 System.out.println("Exception with message: " + m.getMessage());
		        m.printStackTrace();
		}
	}
}
