package unnamed;

/**
 * Reads and writes values in tagged text of the form &lt;key&gt;value&lt;/key&gt;, as the
 * attribute and property columns hold them. The last argument of each method is not used; every
 * caller passes null.
 */
public class TaggedText
{
	/**
	 * Returns the value of the tag, or defaultValue when the text is null or lacks the tag.
	 */
	public static String getString(String text, String key, String defaultValue)
	{
		if (text == null)
		{
			return defaultValue;
		}
		String value = StringUtil.getTagContent(key, text, 0);
		return value == null ? defaultValue : value;
	}

	public static String getStringValue(String text, String key, Object unused)
	{
		return getString(text, key, null);
	}

	/**
	 * Returns -1 when the tag is missing or does not hold a number.
	 */
	public static int getIntValue(String text, String key, Object unused)
	{
		String value = getString(text, key, null);
		if (value == null)
		{
			return -1;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Returns the text with the tag's value replaced, or with the tag appended when it is missing.
	 */
	public static String setString(String text, String key, String value, Object unused)
	{
		if (text == null)
		{
			text = "";
		}
		String tag = "<" + key + ">" + (value == null ? "" : value) + "</" + key + ">";
		int start = StringUtil.indexOfOpenTag(key, text, 0);
		int end = StringUtil.indexAfterCloseTag(key, text, 0);
		if (start == -1 || end == -1 || end < start)
		{
			return text + tag;
		}
		return text.substring(0, start) + tag + text.substring(end);
	}

	public static String setInt(String text, String key, int value, Object unused)
	{
		return setString(text, key, Integer.toString(value), null);
	}

	public static String setTagValue(String text, String key, int value, Object unused)
	{
		return setString(text, key, Integer.toString(value), null);
	}

	public static String setTagValue(String text, String key, String value, Object unused)
	{
		return setString(text, key, value, null);
	}
}
