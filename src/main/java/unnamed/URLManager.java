package unnamed;

import java.io.InputStream;
import java.util.Properties;

import lorlelin.webTop.client.apps.TheApp;

/**
 * The web addresses that the programs open, read from the resource /urls.properties. A key may
 * stand alone (URL_HELP) or be given for one alliance (AWDNAS.URL_HELP), which then wins.
 */
public class URLManager
{
	public static final String RESOURCE = "/urls.properties";

	private static Properties urls = null;

	public static synchronized void loadAll()
	{
		Properties loaded = new Properties();
		InputStream in = TheApp.getResourceAsInputStream(RESOURCE);
		if (in != null)
		{
			try
			{
				loaded.load(in);
				in.close();
			}
			catch (Exception e)
			{
				System.out.println("URLManager.loadAll: " + e);
			}
		}
		urls = loaded;
	}

	/**
	 * Forgets the loaded addresses; the next lookup loads them again.
	 */
	public static synchronized void resetCache()
	{
		urls = null;
	}

	/**
	 * Returns the address of the key for the current alliance, or "" when it has none.
	 */
	public static synchronized String getUrlForCurrentAlliance(String key)
	{
		if (urls == null)
		{
			loadAll();
		}
		String alliance = TheApp.getTheApp() == null ? null : TheApp.getAlliance();
		String url = alliance == null ? null : urls.getProperty(alliance + "." + key);
		if (url == null)
		{
			url = urls.getProperty(key, "");
		}
		return url;
	}

	/**
	 * Returns the address of the key with every occurrence of token replaced by value.
	 */
	public static String substituteInUrl(String key, String token, String value)
	{
		String url = getUrlForCurrentAlliance(key);
		StringBuffer result = new StringBuffer();
		int from = 0;
		int at;
		while ((at = url.indexOf(token, from)) != -1)
		{
			result.append(url.substring(from, at)).append(value);
			from = at + token.length();
		}
		return result.append(url.substring(from)).toString();
	}
}
