package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Texts of server-made notes and mails, from the LocalizedStrings bundle on the class path. */
public class LocalizedStrings {
	public static final String notifyUnverifiedUsersKey = "NOTIFY_UNVERIFIED_USERS";
	public static final String permissionGrantedMessageKey = "PERMISSION_GRANTED_MESSAGE";
	public static final String permissionRevokedMessageKey = "PERMISSION_REVOKED_MESSAGE";

	public static String getString(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle("LocalizedStrings", locale == null ? Locale.ENGLISH : locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
