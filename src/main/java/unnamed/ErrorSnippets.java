package unnamed;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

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

	/** What a user name field takes: no character that an e-mail address refuses, up to the longest name. */
	public static DocumentFilter userNameFilter() {
		return new RefusingFilter(EmailValidator.invalidEmailChars, EmailValidator.getMaxUsernameLength());
	}

	public static DocumentFilter passwordFilter() {
		return new RefusingFilter(EmailValidator.invalidPasswordChars, EmailValidator.getMaxPasswordLength());
	}

	public static DocumentFilter computerNameFilter() {
		return new RefusingFilter(invalidNameCharacters, Integer.MAX_VALUE);
	}

	/** Drops typed or pasted text that holds a refused character or would pass the length limit. */
	private static class RefusingFilter extends DocumentFilter {
		private final char[] refused;
		private final int maxLength;

		RefusingFilter(char[] refused, int maxLength) {
			this.refused = refused;
			this.maxLength = maxLength;
		}

		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			if (text != null && (EmailValidator.containsAny(text, refused)
					|| fb.getDocument().getLength() - length + text.length() > maxLength)) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.replace(fb, offset, length, text, attrs);
		}
	}

	public static boolean isValidDeviceName(String name) {
		return EmailValidator.isValid(name);
	}
}
