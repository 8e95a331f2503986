package unnamed;

/**
 * Short HTML notices shown beside a refused field, and the characters a computer name refuses.
 */
public class ErrorSnippets {
	public static final int SIGNUP_NOTICE = 1;
	public static final int PASSWORD_NOTICE = 2;
	public static final char[] invalidNameCharacters = {'\\', '/', ':', '*', '?', '"', '<', '>', '|', '%', '&'};

	public static StringBuffer getSnippet(int which) {
		StringBuffer sb = new StringBuffer();
		if (which == SIGNUP_NOTICE) {
			sb.append("E-mail addresses may not contain: ").append(htmlChars(EmailValidator.invalidEmailChars));
		} else if (which == PASSWORD_NOTICE) {
			sb.append("Passwords may not contain: ").append(htmlChars(EmailValidator.invalidPasswordChars));
		}
		return sb;
	}

	private static String htmlChars(char[] chars) {
		String s = EmailValidator.formatChars(chars);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String listCharacters(char[] chars) {
		return EmailValidator.formatChars(chars);
	}

	public static boolean isValidDeviceName(String name) {
		return EmailValidator.isValid(name);
	}
}
