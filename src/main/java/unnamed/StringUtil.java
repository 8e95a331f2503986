/*
 * Static string helpers that share no state except the read-only hexEscapes table. The split
 * methods find separators with indexOf, gather the pieces in a Vector and convert them with
 * toStringArray, and getLine and getWord normalise their text with replaceAll before splitting.
 * The path comparisons first normalise separators with swapFileSeparators and
 * stripTrailingSeparator, then compare ignoring case. urlEncode writes UTF-8 style bytes as tilde
 * escapes taken from hexEscapes, and urlDecode reverses them. Most methods expect non-null input.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class StringUtil
{
	/**
	 * Entry i is '~' followed by i as two lowercase hex digits, for every value from 0 to 255;
	 * urlEncode looks up each output byte here.
	 */
	private static final String[] hexEscapes =
		{
			"~00", "~01", "~02", "~03", "~04", "~05", "~06", "~07", "~08", "~09", "~0a", "~0b", "~0c", "~0d", "~0e", "~0f",
			"~10", "~11", "~12", "~13", "~14", "~15", "~16", "~17", "~18", "~19", "~1a", "~1b", "~1c", "~1d", "~1e", "~1f",
			"~20", "~21", "~22", "~23", "~24", "~25", "~26", "~27", "~28", "~29", "~2a", "~2b", "~2c", "~2d", "~2e", "~2f",
			"~30", "~31", "~32", "~33", "~34", "~35", "~36", "~37", "~38", "~39", "~3a", "~3b", "~3c", "~3d", "~3e", "~3f",
			"~40", "~41", "~42", "~43", "~44", "~45", "~46", "~47", "~48", "~49", "~4a", "~4b", "~4c", "~4d", "~4e", "~4f",
			"~50", "~51", "~52", "~53", "~54", "~55", "~56", "~57", "~58", "~59", "~5a", "~5b", "~5c", "~5d", "~5e", "~5f",
			"~60", "~61", "~62", "~63", "~64", "~65", "~66", "~67", "~68", "~69", "~6a", "~6b", "~6c", "~6d", "~6e", "~6f",
			"~70", "~71", "~72", "~73", "~74", "~75", "~76", "~77", "~78", "~79", "~7a", "~7b", "~7c", "~7d", "~7e", "~7f",
			"~80", "~81", "~82", "~83", "~84", "~85", "~86", "~87", "~88", "~89", "~8a", "~8b", "~8c", "~8d", "~8e", "~8f",
			"~90", "~91", "~92", "~93", "~94", "~95", "~96", "~97", "~98", "~99", "~9a", "~9b", "~9c", "~9d", "~9e", "~9f",
			"~a0", "~a1", "~a2", "~a3", "~a4", "~a5", "~a6", "~a7", "~a8", "~a9", "~aa", "~ab", "~ac", "~ad", "~ae", "~af",
			"~b0", "~b1", "~b2", "~b3", "~b4", "~b5", "~b6", "~b7", "~b8", "~b9", "~ba", "~bb", "~bc", "~bd", "~be", "~bf",
			"~c0", "~c1", "~c2", "~c3", "~c4", "~c5", "~c6", "~c7", "~c8", "~c9", "~ca", "~cb", "~cc", "~cd", "~ce", "~cf",
			"~d0", "~d1", "~d2", "~d3", "~d4", "~d5", "~d6", "~d7", "~d8", "~d9", "~da", "~db", "~dc", "~dd", "~de", "~df",
			"~e0", "~e1", "~e2", "~e3", "~e4", "~e5", "~e6", "~e7", "~e8", "~e9", "~ea", "~eb", "~ec", "~ed", "~ee", "~ef",
			"~f0", "~f1", "~f2", "~f3", "~f4", "~f5", "~f6", "~f7", "~f8", "~f9", "~fa", "~fb", "~fc", "~fd", "~fe", "~ff"
		};

	/**
	 * Writes both the input and the result to standard output; for example "a<b" becomes "a&lt;b".
	 */
	public static String escapeEntities (String str)
	{
		// The ampersand is handled first, because otherwise the '&' of the entities inserted for
		// later characters would be escaped a second time.
		String[] ents = {"&", "<", ">", "\\", "%", "'"};
		String[] chrs = {"&amp;", "&lt;", "&gt;", "&#92;", "&#37;", "&#39;"};

		// Print the string before changes
		System.out.println ("Original : " + str);

		// using StringBuffer
		StringBuffer objBuffer = new StringBuffer (str);

		for (int i = 0; i < ents.length; i++)
		{
			int startfrom = 0;
			int index = -1;

			// Keep replacing the string until done
			while ((index = objBuffer.indexOf (ents[i], startfrom)) != -1)
			{
				// Replace
				objBuffer.replace (index, index + ents[i].length (), chrs[i]);

				// Set the startfrom to next char, to avoid processing it AGAIN
				// and again...no infinite loops....
				startfrom = index + chrs[i].length ();
			}
		}

		str = objBuffer.toString ();

		// print the string after
		System.out.println ("Processed : " + str);

		return str;
	}

	/**
	 * Returns the index of the first occurrence of the specified substring,
	 * starting at fromIndex, in this string. If no such substring is found,
	 * this method returns -1.
	 */
	public static int indexOfIgnoreCase (String str, String substr, int fromIndex)
	{
		return (str.toUpperCase ().indexOf (substr.toUpperCase (), fromIndex));
	}

	public static String quoteDouble (String str)
	{
		return ("\"" + str + "\"");
	}

	public static String quoteSingle (String str)
	{
		return ("'" + str + "'");
	}

	public static boolean hasExtendedChar (String str)
	{
		if (str == null)
			return false;
		else
		{
			int len = str.length ();
			char ch;
			for (int i = 0; i < len; i++)
			{
				ch = str.charAt (i);
				// Character 128 itself is not counted here, whereas hasNonAscii counts it.
				if (ch > 128)
					return true;
			}
			return false;
		}
	}

	public static String swapFileSeparators (String pathname)
	{
		// Only the separator that is foreign to the platform is converted: on a '\\' platform
		// forward slashes become backslashes, and elsewhere the reverse.
		if (File.separatorChar == '\\')
			return (replaceChar (pathname, '/', File.separatorChar));
		else
			return (replaceChar (pathname, '\\', File.separatorChar));
	}

	public static String stripTrailingSeparator (String pathname)
	{
		// Needs a non-empty pathname, since charAt(-1) throws; one trailing '/' and then one
		// trailing '\\' are removed, so "a/\\" becomes "a".
		if (pathname.charAt (pathname.length () - 1) == '/')
			pathname = pathname.substring (0, pathname.length () - 1);
		if (pathname.charAt (pathname.length () - 1) == '\\')
			pathname = pathname.substring (0, pathname.length () - 1);
		return (pathname);
	}

	public static String replaceChar (String src, char oldChar, char newChar)
	{
		char ch;
		int len = src.length ();
		StringBuffer buf = new StringBuffer (src.length ());
		for (int i = 0; i < len; i++)
		{
			ch = src.charAt (i);
			if (ch == oldChar)
				ch = newChar;
			buf.append (ch);
		}
		return (buf.toString ());
	}

	public static boolean equalsPath (String pathname1, String pathname2)
	{
		pathname1 = stripTrailingSeparator (swapFileSeparators (pathname1));
		pathname2 = stripTrailingSeparator (swapFileSeparators (pathname2));
		return (pathname1.equalsIgnoreCase (pathname2));
	}

	public static boolean startsWithPath (String root, String pathname)
	{
		root = stripTrailingSeparator (swapFileSeparators (root));
		pathname = stripTrailingSeparator (swapFileSeparators (pathname));

		int rootlen = root.length ();
		if (pathname.length () < rootlen)
			return (false);
		// Only the first rootlen characters are compared, so for root /a/b the pathname /a/bc also
		// matches.
		pathname = pathname.substring (0, rootlen);
		return (root.equalsIgnoreCase (pathname));
	}

	public static boolean hasBrokenEncoding (String str)
	{
		// Encodes with the platform default charset. A negative byte has its high bit set, and any
		// such byte directly after a '?' byte returns true; a high byte at position 0 is never
		// checked.
		byte[] bytes = str.getBytes ();
		int len = bytes.length;

		for (int i = 1; i < len; i++)
		{
			if (bytes[i] < 0)
				if (bytes[i - 1] == '?')
					return (true);
		}
		return (false);
	}

	public static boolean hasNonAscii (String str)
	{
		int len = str.length ();
		for (int i = 0; i < len; i++)
			if (str.charAt (i) >= 128)
				return (true);
		return (false);
	}

	public static String toNumericEntities (String str)
	{
		char ch;
		int cval;

		if (!hasNonAscii (str))
			return (str);
		else if (str == null)
			return ("NULL");
		else
		{
			int len = str.length ();
			StringBuffer outStr = new StringBuffer (len + 100);
			for (int i = 0; i < len; i++)
			{
				ch = str.charAt (i);
				cval = ch;
				if (ch >= 128)
					outStr.append ("&#" + cval + ";");
				else
					outStr.append (ch);
			}
			return (outStr.toString ());
		}
	}

	public static String toUnicodeEscapes (String str)
	{
		char ch;

		int len = str.length ();
		String outStr = "";
		for (int i = 0; i < len; i++)
		{
			ch = str.charAt (i);
			if (ch >= 128)
				outStr = outStr + "\\u" + Integer.toHexString (ch | 0x10000).substring (1);
			else
				outStr = outStr + ch;
		}
		return (outStr);
	}

	public static String hexDumpBytes (String label, String str)
	{
		byte[] bytes = str.getBytes ();
		String out = label + ": ";
		int len = bytes.length;
		String comma;
		int bval;
		for (int i = 0; i < len; i++)
		{
			bval = (int)bytes[i];
			// Bytes are signed, so -1 becomes 255 and prints as ff; values are not zero-padded, so
			// 0x0a prints as a.
			if (bval < 0)
				bval += 256;
			comma = (i == 0 ? "" : ", ");
			out += comma + Integer.toHexString (bval);
		}
		out += "\r\n";
		return (out);
	}

	public static String hexDumpChars (String label, String str)
	{
		String out = label + ": ";
		int len = str.length ();
		char ch;
		String comma;
		int cval;
		for (int i = 0; i < len; i++)
		{
			ch = str.charAt (i);
			cval = ch;
			comma = (i == 0 ? "" : ", ");
			out += comma + Integer.toHexString (cval);
		}
		out += "\r\n";
		return (out);
	}

	public static byte[] toByteArray (String str)
	{
		int len = str.length ();
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++)
			bytes[i] = (byte)str.charAt (i);
		return (bytes);
	}

	public static boolean containsDigit (String src)
	{
		return (containsAnyChar (src, "0123456789"));
	}

	public static boolean containsAnyChar (String src, String charset)
	{
		int len = charset.length ();
		for (int i = 0; i < len; i++)
			if (src.indexOf (charset.charAt (i)) != -1)
				return (true);
		return (false);
	}

	public static String readFile (String path)
	{
		FileInputStream fin = null;
		try
		{
			// reads at most the first 10000 bytes
			byte[] arr = new byte[10000];
			fin = new FileInputStream (path);
			if (fin == null)
			{
				return (null);
			}
			// A single read call fills at most the buffer. For an empty file read returns -1,
			// which Math.max turns into an empty string. The bytes are decoded with the default
			// charset, and a missing file raises an IOException that yields null.
			int len = fin.read (arr);
			return (new String (arr, 0, Math.max (len, 0)));
		}
		catch (IOException ex)
		{
			return (null);
		}
	}

	public static String[] splitOnChar (String src, char ch)
	{
		int pos;
		Vector results = new Vector (5, 10);
		while (true)
		{
			// Each separator ends a piece and the remainder after the last one is always added, so
			// "a,,b" gives a, an empty string and b, and text without the separator gives a
			// one-element array; toStringArray therefore never returns null here.
			pos = src.indexOf (ch);
			if (pos == -1)
				break;
			results.addElement (src.substring (0, pos));
			src = src.substring (pos + 1, src.length ());
		}
		results.addElement (src);
		return (StringUtil.toStringArray (results));
	}

	public static String[] splitOnEitherChar (String src, char ch1, char ch2)
	{
		int pos1, pos2, pos;
		Vector results = new Vector (5, 10);
		while (true)
		{
			pos1 = src.indexOf (ch1);
			pos2 = src.indexOf (ch2);
			pos = -1;
			// Takes the earlier of the two separator positions; because pos starts at -1,
			// whichever is found first is accepted.
			if (pos1 != -1 && (pos == -1 || pos1 < pos))
				pos = pos1;
			if (pos2 != -1 && (pos == -1 || pos2 < pos))
				pos = pos2;
			if (pos == -1)
				break;
			results.addElement (src.substring (0, pos));
			src = src.substring (pos + 1, src.length ());
		}
		results.addElement (src);
		return (StringUtil.toStringArray (results));
	}

	public static String[] splitOnAnyChar (String src, char[] chars)
	{
		return (splitOnAnyChars (src, chars, true));
	}

	public static int indexOfAnyChar (String src, char[] chars)
	{
		// Returns the smallest position of any of the given chars, or -1 when none occurs or chars
		// is empty.
		int pos, retpos = -1;
		for (int i = 0; i < chars.length; i++)
		{
			pos = src.indexOf (chars[i]);
			if (pos != -1)
				if (retpos == -1 || pos < retpos)
					retpos = pos;
		}
		return (retpos);
	}

	public static int indexOfAnyCharFrom (String src, char[] chars, int fromIndex)
	{
		int pos, retpos = -1;
		for (int i = 0; i < chars.length; i++)
		{
			pos = src.indexOf (chars[i], fromIndex);
			if (pos != -1)
				if (retpos == -1 || pos < retpos)
					retpos = pos;
		}
		return (retpos);
	}

	public static String[] splitOnAnyChars (String src, char[] chars, boolean keepBlanks)
	{
		int pos;
		Vector results = new Vector (5, 10);
		while (true)
		{
			pos = indexOfAnyChar (src, chars);
			if (pos == -1)
				break;
			// With keepBlanks false only empty pieces before a separator are dropped, and the
			// final remainder is always added, so "a,,b," gives a, b and an empty string.
			if (keepBlanks || pos > 0)
				results.addElement (src.substring (0, pos));
			src = src.substring (pos + 1, src.length ());
		}
		results.addElement (src);
		return (StringUtil.toStringArray (results));
	}

	public static String getLine (String text, int k)
	{
		String[] lines;
		// "\r\n" is turned into "\r" before lone "\n" is, so a Windows line break counts once. A
		// negative k counts from the end, so -1 is the last line.
		text = StringUtil.replaceAll (text, "\r\n", "\r");
		text = StringUtil.replaceAll (text, "\n", "\r");
		lines = splitOnChar (text, '\r');
		if (k < 0)
			k = lines.length + k;
		if (k >= lines.length)
			return (null);
		return (lines[k]);
	}

	// convert all tabs and consecutive spaces to a single space
	// return kth whitespace-delimited word
	public static String getWord (String text, int k)
	{
		String[] words;
		text = text.trim ();
		text = StringUtil.replaceAll (text, "\t", " ");
		text = StringUtil.replaceAll (text, "    ", " ");
		// replaceAll repeats until no double space is left, so every run of spaces collapses to
		// one after trimming; k must not be negative.
		text = StringUtil.replaceAll (text, "  ", " ");
		words = splitOnChar (text, ' ');
		if (k >= words.length)
			return (null);
		return (words[k]);
	}

	public static void noOp (String[] arr)
	{
	}

	public static String substringBeforeChar (String text, char ch, String ifnot)
	{
		int pos = text.indexOf (ch);
		if (pos == -1)
			return (ifnot);
		return (text.substring (0, pos));
	}

	public static String substringAfterChar (String text, char ch, String ifnot)
	{
		int pos = text.indexOf (ch);
		if (pos == -1)
			return (ifnot);
		text = text.substring (pos + 1, text.length ());
		return (text);
	}

	public static String substringBeforeText (String text, String subText, String ifnot)
	{
		int pos = text.indexOf (subText);
		if (pos == -1)
			return (ifnot);
		return (text.substring (0, pos));
	}

	public static String substringAfterText (String text, String subText, String ifnot)
	{
		int pos = text.indexOf (subText);
		if (pos == -1)
			return (ifnot);
		text = text.substring (pos + subText.length (), text.length ());
		return (text);
	}

	public static String[] toStringArray (Vector vec)
	{
		int size = vec.size ();
		// An empty Vector yields null rather than an empty array.
		if (size == 0)
			return (null);
		String[] strs = new String[size];
		for (int i = 0; i < size; i++)
			strs[i] = (String)vec.elementAt (i);
		return (strs);
	}

	public static String replaceAll (String text, String search, String replace)
	{
		// a replacement containing the search text would never terminate
		if (replace.indexOf (search) != -1)
			return (text);
		// Since any string contains the empty string at index 0, an empty search is also caught by
		// the check above and returns text unchanged. The loop rescans from the start after each
		// replacement, so replacing "aa" with "a" turns "aaaa" into "a".
		int slen = search.length ();
		int pos;
		while (text.indexOf (search) != -1)
		{
			pos = text.indexOf (search);
			text = text.substring (0, pos) + replace + text.substring (pos + slen, text.length ());
		}
		return (text);
	}

	public static String getTagContent (String tag, String text, int from)
	{
		// Both tags are searched separately from the same from index, so nested or repeated tags
		// are not paired; a missing tag gives null.
		int start = indexAfterOpenTag (tag, text, from);
		int end = indexOfCloseTag (tag, text, from);
		if (start == -1 || end == -1)
			return (null);
		else
			return (text.substring (start, end));
	}

	public static int indexOfOpenTag (String tag, String text, int from)
	{
		String tagStr = "<" + tag + ">";
		return (text.indexOf (tagStr, from));
	}

	public static int indexAfterOpenTag (String tag, String text, int from)
	{
		String tagStr = "<" + tag + ">";
		int index = text.indexOf (tagStr, from);
		if (index >= 0)
			index += tagStr.length ();
		return (index);
	}

	public static int indexOfCloseTag (String tag, String text, int from)
	{
		String tagStr = "</" + tag + ">";
		return (text.indexOf (tagStr, from));
	}

	public static int indexAfterCloseTag (String tag, String text, int from)
	{
		String tagStr = "</" + tag + ">";
		int index = text.indexOf (tagStr, from);
		if (index >= 0)
			index += tagStr.length ();
		return (index);
	}

	public static boolean isBlank (String str)
	{
		boolean ret = false;
		if ((str == null) || (str.trim ().length () <= 0))
			ret = true;
		return (ret);
	}

	public static String capitalize (String str)
	{
		if (str == null)
			return (null);
		else if (str.length () == 0)
			return (str);
		else
		{
			// The whole string is lowercased first, so "hELLO" becomes "Hello".
			String str2 = str.toLowerCase ();
			char oldFirst = str2.charAt (0);
			char newFirst = Character.toUpperCase (oldFirst);
			return ("" + newFirst + str2.substring (1));
		}
	}

	public static String urlDecode (String encodedText)
	{
		StringBuffer decoded = new StringBuffer ();
		int ch, nch1, nch2;
		int somebits = 0;
		int n = 0;
		String encoded = encodedText;
		int len = encoded.length ();
		for (int i = 0; i < len; i++)
		{
			ch = encoded.charAt (i);
			switch (ch)
			{
				case '~':
					{
						// Each '~' must be followed by two characters, or charAt throws; a non-hex
						// character is not rejected but is masked to four bits.
						nch1 = encoded.charAt (++i);
						if (Character.isDigit ((char)nch1))
							nch1 -= '0';
						else
							nch1 = 10 + Character.toLowerCase ((char)nch1) - 'a';
						nch1 &= 0x0F;
						nch2 = encoded.charAt (++i);
						if (Character.isDigit ((char)nch2))
							nch2 -= '0';
						else
							nch2 = 10 + Character.toLowerCase ((char)nch2) - 'a';
						nch2 &= 0x0F;
						ch = (nch1 << 4) | nch2;
					} break;
				case '+':
					{
						ch = ' ';
					} break;
			}
			// The byte values are then assembled as UTF-8: a lead byte sets how many continuation
			// bytes follow along with their first bits, and each continuation byte shifts in six
			// bits until n reaches zero. For ~c3~a9, 0xC3 sets n=1 with bits 3, and 0xA9 gives
			// (3<<6)|0x29 = 233.
			if ((ch & 0xC0) == 0x80)
			{
				somebits = (somebits << 6) | (ch & 0x3F);
				n--;
				if (n == 0)
				{
					decoded.append ((char)somebits);
				}
			}
			else if ((ch & 0x80) == 0x00)
			{
				decoded.append ((char)ch);
			}
			else if ((ch & 0xE0) == 0xC0)
			{
				n = 1;
				somebits = ch & 0x1F;
			}
			else if ((ch & 0xF0) == 0xE0)
			{
				n = 2;
				somebits = ch & 0x0F;
			}
			else if ((ch & 0xF8) == 0xF0)
			{
				n = 3;
				somebits = ch & 0x07;
			}
			else if ((ch & 0xFC) == 0xF8)
			{
				n = 4;
				somebits = ch & 0x03;
			}
			else
			{
				n = 5;
				somebits = ch & 0x01;
			}
		}
		return (decoded.toString ());
	}

	public static String urlEncode (String str)
	{
		StringBuffer encoded = new StringBuffer ();
		int orgLen = str.length ();
		char orgCh;
		for (int i = 0; i < orgLen; i++)
		{
			orgCh = str.charAt (i);
			// Letters, digits and -_.!*'() pass through, a space becomes '+', and any other ASCII
			// character becomes a tilde escape.
			if ('A' <= orgCh && orgCh <= 'Z')
				encoded.append (orgCh); // 'A'..'Z'
			else if ('a' <= orgCh && orgCh <= 'z')
				encoded.append (orgCh); // 'a'..'z'
			else if ('0' <= orgCh && orgCh <= '9')
				encoded.append (orgCh); // '0'..'9'
			else if (orgCh == ' ')
				encoded.append ('+'); // space
			else if (orgCh == '-' || orgCh == '_' || orgCh == '.' || orgCh == '!' ||
				orgCh == '*' || orgCh == '\'' ||
				orgCh == '(' || orgCh == ')')
				encoded.append (orgCh); // unreserved
			else if (orgCh <= 0x007f)
				encoded.append (hexEscapes[orgCh]);
			else if (orgCh <= 0x07FF)
			{
				// Characters up to 0x7FF become two bytes: 233 gives 0xC0|3 and 0x80|0x29, that is
				// ~c3~a9, which urlDecode turns back into 233.
				encoded.append (hexEscapes[0xC0 | (orgCh >> 6)]);
				encoded.append (hexEscapes[0x80 | (orgCh & 0x3F)]);
			}
			else
			{
				// Characters above 0x7FF take three bytes, with the top four bits going into the
				// 0xE0 lead byte.
				encoded.append (hexEscapes[0xE0 | (orgCh >> 12)]);
				encoded.append (hexEscapes[0x80 | ((orgCh >> 6) & 0x3F)]);
				encoded.append (hexEscapes[0x80 | (orgCh & 0x3F)]);
			}
		}
		return encoded.toString ();
	}
}
