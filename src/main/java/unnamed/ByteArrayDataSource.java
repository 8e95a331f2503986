/*
 * Implements an in-memory, read-only javax.activation DataSource that holds a byte array and a
 * content type. It can be built from an InputStream, a byte array, or a string encoded in a named
 * charset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource
{
	private byte[] data;
	private String contentType;

	public ByteArrayDataSource(InputStream is, String type)
	{
		this.contentType = type;
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int c;
			// The stream is read one byte at a time until read returns -1. If an IOException
			// occurs, data stays null, and getInputStream then throws.
			while ((c = is.read()) != -1)
			{
				os.write(c);
			}
			data = os.toByteArray();
		}
		catch (IOException ioex)
		{
		}
	}

	public ByteArrayDataSource(byte[] data, String contentType)
	{
		// The array reference is stored directly, so later changes made by the caller show
		// through.
		this.data = data;
		this.contentType = contentType;
	}

	public ByteArrayDataSource(String text, String type, String charSet)
	{
		try
		{
			// An unsupported charset leaves data null.
			data = text.getBytes(charSet);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		contentType = type;
	}
	
    public InputStream getInputStream() throws IOException
	{
		if (data == null)
			throw new IOException("no data");
		// Each call returns a fresh stream that starts at the first byte.
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("cannot do this");
	}
	
	public String getContentType()
	{
		return contentType;
	}
	
	public String getName()
	{
		return "dummy";
	}
}
