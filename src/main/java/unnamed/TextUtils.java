package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers for building request URLs.
 */
public class TextUtils
{
	/** The text as a URL query value (UTF-8); null gives an empty string. */
	public static String urlEncode(String text)
	{
		if (text == null)
			return "";
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return text;
		}
	}
}
