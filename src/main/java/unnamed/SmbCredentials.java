package unnamed;

import java.io.File;

/**
 * The account a user signs in with on the NAS shares (SMB): user name, password and domain come
 * from the client's settings; a share is named after the last part of its folder's path.
 */
public class SmbCredentials {

    public static final String SMB_USER_KEY = "smbUser";
    public static final String SMB_PASSWORD_KEY = "smbPassword";
    public static final String SMB_DOMAIN_KEY = "smbDomain";
    public static final String SMB_ACCOUNT_COUNT_KEY = "smbAccountCount";

    /** The account name on the NAS; by default the user's nickname. */
    public static String getShareNameForItem(Person user) {
        String fallback = (user == null) ? null : user.nickname;
        return WebtopProperties.getInstance().getStringValue(SMB_USER_KEY, fallback);
    }

    public static String getPassword(Person user) {
        return WebtopProperties.getInstance().getStringValue(SMB_PASSWORD_KEY, "");
    }

    /** "DOMAIN\" when a domain is set, else empty. */
    public static String getDomainPrefix(Person user) {
        String domain = WebtopProperties.getInstance().getStringValue(SMB_DOMAIN_KEY, "");
        return (domain == null || domain.length() == 0) ? "" : domain + "\\";
    }

    /** How many NAS accounts are enabled for the user. */
    public static int countEnabledItems(Person user) {
        return WebtopProperties.getInstance().getIntValue(SMB_ACCOUNT_COUNT_KEY, 1);
    }

    /** The share name of a shared folder: the last part of its path. */
    public static String getItemIdName(String location) {
        if (location == null)
            return null;
        String name = new File(location.replace('\\', '/')).getName();
        return (name.length() == 0) ? location : name;
    }
}
