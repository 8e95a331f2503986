package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts bytes to a servlet and returns its reply.
 */
public class HttpPoster
{
	public static final int TIMEOUT_MS = 60000;

	/**
	 * Returns the bytes of the reply, or null when the post fails or the server answers with an
	 * error status.
	 */
	public static byte[] post(String url, byte[] data)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			if (connection.getResponseCode() / 100 != 2)
			{
				System.out.println("HttpPoster.post: " + url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toByteArray();
		}
		catch (Exception e)
		{
			System.out.println("HttpPoster.post: " + url + " failed: " + e);
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
