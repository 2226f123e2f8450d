package app.sync;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Wraps one read/write stream connection opened from a Connector URL.
 */
public final class PrinterConnection
{
	private StreamConnection connection = null;
	private InputStream input = null;
	private InputStreamReader reader = null;
	private OutputStream output = null;
	private String url;

	public PrinterConnection(String url)
	{
		this.url = url;
	}

	/**
	 * Any IOException while opening is reported as DataException "Port is Unavailable".
	 */
	public void open() throws DataException
	{
			try {
			System.out.println("Connection params : " + url);
			connection = (StreamConnection) Connector.open(url,Connector.READ_WRITE);
			input = connection.openInputStream();
			reader = new InputStreamReader(input);
			output = connection.openOutputStream();
		} catch (IOException ex) {
			throw new DataException("Port is Unavailable");
		}
	}

	/**
	 * Closes the output, then the input under the reader (closing the reader would wait for a read
	 * in progress; closing the input ends it), then the connection. The fields are not reset to
	 * null, so isOpen stays true afterwards.
	 */
	public void close() throws DataException
	{
		try {
			if (output != null) {
				output.close();
			}

			

			if (input != null) {
				input.close();
			}

			if (connection != null) {
				connection.close();
			}
		} catch (IOException ex) {
			throw new DataException("Port is Unavailable");
		}
		
	}

	/**
	 * Reads up to a carriage return or end of stream, without the '\r'. It echoes the line back
	 * followed by byte 0x06 (ASCII ACK). It returns null when open() was never called.
	 */
	public String readLine() throws DataException
	{
		String line = null;

		if (reader != null)
		{
			try
			{
				int t;
				StringBuffer buffer = new StringBuffer(100);

				// read up to the carriage return or the end of the stream
				while ( (t = reader.read()) != '\r' && t != -1)
				{
					buffer.append( (char) t);
				}

				line = buffer.toString();
				output.write(line.getBytes());
				output.write(0x06);
				output.flush();
			} catch (IOException e) 
			{
				throw new DataException("Port is Unavailable");
			}
		}

		return line;
	}

	/**
	 * This only reports whether a connection was ever made, not whether it is still open.
	 */
	public boolean isOpen()
	{
		if (connection != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
