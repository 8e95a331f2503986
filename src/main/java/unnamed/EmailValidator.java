package unnamed;

/**
 * Length limits and character rules of the account fields (user name, password, e-mail, names).
 */
public class EmailValidator {
	public static final char[] invalidEmailChars = {' ', ',', ';', ':', '<', '>', '(', ')', '[', ']', '\\', '"', '\''};
	public static final char[] invalidPasswordChars = {' ', '<', '>', '&', '"', '\''};

	public static int getMaxUsernameLength() {
		return 250;
	}

	public static int getMaxPasswordLength() {
		return 20;
	}

	public static int getMinPasswordLength() {
		return 6;
	}

	public static int getMaxEmailLength() {
		return 250;
	}

	public static int getMaxFirstNameLength() {
		return 32;
	}

	public static int getMaxLastNameLength() {
		return 32;
	}

	/** The characters, separated by spaces. */
	public static String formatChars(char[] chars) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(chars[i]);
		}
		return sb.toString();
	}

	public static boolean containsAny(String s, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			if (s.indexOf(chars[i]) >= 0) return true;
		}
		return false;
	}

	/** Letters, digits, '-', '_', '@' and '.', not starting with a digit. */
	public static boolean isValidUsername(String username) {
		return username != null && username.matches("[A-Za-z_@.\\-][A-Za-z0-9_@.\\-]*");
	}

	public static boolean isValidPassword(String password) {
		return password != null && !containsAny(password, invalidPasswordChars);
	}

	/** A device name: letters, digits, '-' and '_', not starting with a digit, at most 32 long. */
	public static boolean isValid(String deviceName) {
		return deviceName != null && deviceName.length() <= 32 && deviceName.matches("[A-Za-z_\\-][A-Za-z0-9_\\-]*");
	}

	/** Checks a value of a kind: "NUMBER" (digits only) or "EMAIL". */
	public static boolean isValid(String kind, String value) {
		if (value == null) return false;
		if ("NUMBER".equals(kind)) return value.matches("[0-9]+");
		if ("EMAIL".equals(kind)) return value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && !containsAny(value, invalidEmailChars);
		return false;
	}
}
