package unnamed;

/**
 * Text helpers for building request URLs.
 */
public class TextUtils
{
	/** The text as a request parameter value in the form the servers read back (StringUtil.urlEncode); null gives an empty string. */
	public static String urlEncode(String text)
	{
		if (text == null)
			return "";
		return StringUtil.urlEncode(text);
	}
}
