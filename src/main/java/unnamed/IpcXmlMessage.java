package unnamed;

import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message posted over a named IPC channel: a flat list of typed values, sent as XML text.
 * The source, destination and action are the values SOURCE_ID, DESTINATION_ID and ACTION.
 * Text form: {@code <IpcXmlMessage><Value name="KEY" type="int|string|boolean">text</Value>...</IpcXmlMessage>}.
 */
public class IpcXmlMessage
{
	public static final String SOURCE_ID = "SOURCE_ID";
	public static final String DESTINATION_ID = "DESTINATION_ID";
	public static final String ACTION = "ACTION";

	private final Map values = new LinkedHashMap();
	private final Map types = new LinkedHashMap();

	public IpcXmlMessage()
	{
	}

	public IpcXmlMessage(String sourceId, String destinationId, String action)
	{
		setStringValue(SOURCE_ID, sourceId);
		setStringValue(DESTINATION_ID, destinationId);
		setStringValue(ACTION, action);
	}

	/** Parses the text form written by toString(); unknown elements are skipped. */
	public IpcXmlMessage(String xml)
	{
		int pos = 0;
		while (xml != null)
		{
			int start = xml.indexOf("<Value ", pos);
			if (start < 0)
				break;
			int close = xml.indexOf('>', start);
			int end = xml.indexOf("</Value>", close);
			if (close < 0 || end < 0)
				break;
			String head = xml.substring(start, close);
			String name = attribute(head, "name");
			String type = attribute(head, "type");
			if (name != null)
			{
				values.put(name, unescape(xml.substring(close + 1, end)));
				types.put(name, type == null ? "string" : type);
			}
			pos = end + 8;
		}
	}

	private static String attribute(String head, String attr)
	{
		int i = head.indexOf(attr + "=\"");
		if (i < 0)
			return null;
		int j = head.indexOf('"', i + attr.length() + 2);
		return j < 0 ? null : unescape(head.substring(i + attr.length() + 2, j));
	}

	public String getSourceId()
	{
		return getStringValue(SOURCE_ID);
	}

	public String getAction()
	{
		return getStringValue(ACTION);
	}

	public void setStringValue(String key, String value)
	{
		put(key, value, "string");
	}

	public void setIntValue(String key, int value)
	{
		put(key, String.valueOf(value), "int");
	}

	public void setBooleanValue(String key, boolean value)
	{
		put(key, String.valueOf(value), "boolean");
	}

	private synchronized void put(String key, String value, String type)
	{
		if (value == null)
		{
			values.remove(key);
			types.remove(key);
			return;
		}
		values.put(key, value);
		types.put(key, type);
	}

	/** Null when the value is absent. */
	public synchronized String getStringValue(String key)
	{
		return (String) values.get(key);
	}

	public int getIntValue(String key, int defaultValue)
	{
		String v = getStringValue(key);
		if (v == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public boolean getBooleanValue(String key, boolean defaultValue)
	{
		String v = getStringValue(key);
		if (v == null)
			return defaultValue;
		return Boolean.valueOf(v.trim()).booleanValue();
	}

	/** Bytes carried in a string value are Base64 text; null or bad text gives an empty array. */
	public static byte[] decodeBytes(String text)
	{
		if (text == null)
			return new byte[0];
		try
		{
			return Base64.getMimeDecoder().decode(text);
		}
		catch (IllegalArgumentException e)
		{
			return new byte[0];
		}
	}

	public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer("<IpcXmlMessage>");
		for (Iterator it = values.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			sb.append("<Value name=\"").append(escape((String) e.getKey())).append("\" type=\"")
				.append(types.get(e.getKey())).append("\">").append(escape((String) e.getValue()))
				.append("</Value>");
		}
		return sb.append("</IpcXmlMessage>").toString();
	}

	private static String escape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unescape(String s)
	{
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
