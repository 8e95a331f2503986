package unnamed;

import java.util.Base64;

/** Base64 of a string's bytes in a charset. */
public class Base64Encoder {
	public static String encode(String text, String charset) {
		try {
			return Base64.getEncoder().encodeToString(text.getBytes(charset));
		} catch (java.io.UnsupportedEncodingException e) {
			return Base64.getEncoder().encodeToString(text.getBytes());
		}
	}
}
