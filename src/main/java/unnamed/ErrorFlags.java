package unnamed;

/**
 * Error bits of the account fields, shared by the sign-up pages and the client's registration:
 * user name 1 empty, 4 bad characters, 8 too long; password 0x10 mismatch, 0x20 too short, 0x40 bad
 * characters, 0x80 too long; first name 0x100 empty, 0x200 space, 0x400 too long; last name
 * 0x800, 0x1000, 0x2000 likewise; e-mail 0x4000 empty, 0x8000 malformed, 0x20000 too long, 0x40000
 * bad characters, 0x80000 mismatch; computer name 0x800000 empty, 0x1000000 too long, 0x2000000
 * bad characters.
 */
public class ErrorFlags {

	public static int validateUsername(String username) {
		if (username == null || username.trim().length() == 0) return 1;
		int flags = 0;
		if (!username.matches("[A-Za-z0-9_@.\\-]*")) flags |= 4;
		if (username.length() > EmailValidator.getMaxUsernameLength()) flags |= 8;
		return flags;
	}

	public static int validatePassword(String password, String confirm) {
		if (password == null) password = "";
		int flags = 0;
		if (!password.equals(confirm)) flags |= 0x10;
		if (password.length() < EmailValidator.getMinPasswordLength()) flags |= 0x20;
		if (!EmailValidator.isValidPassword(password)) flags |= 0x40;
		if (password.length() > EmailValidator.getMaxPasswordLength()) flags |= 0x80;
		return flags;
	}

	public static int validateNames(String firstName, String lastName) {
		return nameFlags(firstName, EmailValidator.getMaxFirstNameLength()) | nameFlags(lastName, EmailValidator.getMaxLastNameLength()) << 3;
	}

	private static int nameFlags(String name, int max) {
		if (name == null || name.trim().length() == 0) return 0x100;
		int flags = 0;
		if (name.trim().indexOf(' ') >= 0) flags |= 0x200;
		if (name.length() > max) flags |= 0x400;
		return flags;
	}

	/** The e-mail's own errors; whether another user holds it is the database's question. */
	public static int validateEmail(String email, String confirm, int userItemID, boolean checkInvitees) {
		if (email == null || email.trim().length() == 0) return 0x4000;
		int flags = 0;
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) flags |= 0x8000;
		if (email.length() > EmailValidator.getMaxEmailLength()) flags |= 0x20000;
		if (EmailValidator.containsAny(email, EmailValidator.invalidEmailChars)) flags |= 0x40000;
		if (!email.equalsIgnoreCase(confirm)) flags |= 0x80000;
		return flags;
	}

	public static int validateName(String computerName) {
		if (computerName == null || computerName.trim().length() == 0) return 0x800000;
		int flags = 0;
		if (computerName.length() > 32) flags |= 0x1000000;
		if (EmailValidator.containsAny(computerName, ErrorSnippets.invalidNameCharacters)) flags |= 0x2000000;
		return flags;
	}

	/** The user name bits (the sign-up page's first field). */
	public static int getEmailFlags(String username) {
		return validateUsername(username);
	}

	/** The password bits. */
	public static int getSignupFlags(String password, String confirm) {
		return validatePassword(password, confirm);
	}

	/** The name bits. */
	public static int getProfileFlags(String firstName, String lastName) {
		return validateNames(firstName, lastName);
	}

	public static int getEmailErrorFlags(String email, String confirm, int userItemID, boolean checkInvitees) {
		return validateEmail(email, confirm, userItemID, checkInvitees);
	}
}
