/*
 * Keeps user preferences in an in-memory Properties map, loaded once at construction from a
 * properties file under TheApp's user directory and shared through the lazy getInstance singleton.
 * Typed getters read the string stored under a RawName key's toString and parse it, falling back
 * to the matching DEFAULTS entry, or to "" when there is none. Setters change only the map; the
 * immediateSave overloads rewrite the whole file through save, the boolean ones only when that
 * flag is true. Rectangles are kept as strings like "x:10y:20w:300h:200" and locales as
 * "ll_CC_VV", with "00" for a blank part.
 */
package unnamed;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import lorlelin.webTop.client.apps.TheApp;

public class UserPreferences {

    /**
     * Placeholder x and y in the default rectangles, and getInt's result when the value is empty.
     */
    public final static int MINUS_ONE = -1;
    public final static RawName DONT_BUG_ME = new RawName("DONT_BUG_ME");
    public final static int ONE = 1;
    public final static int TWO = 2;
    public final static int THREE = 3;
    public final static int FOUR = 4;
    public final static int FIVE = 5;
    public final static int SIX = 6;
    public final static int SEVEN = 7;
    public final static RawName HIDE_WDNAS_PREMIUM_UPSELL_MESSAGE = new RawName(
            "HIDE_WDNAS_PREMIUM_UPSELL_MESSAGE");
    public final static RawName HIDE_WDNAS_BONUS_FEATURES_FRAME_TRIAL = new RawName(
            "HIDE_WDNAS_BONUS_FEATURES_FRAME_TRIAL");
    public final static RawName HIDE_WDNAS_BONUS_FEATURES_FRAME_LIMITED = new RawName(
            "HIDE_WDNAS_BONUS_FEATURES_FRAME_LIMITED");
    public final static RawName TRANSFER_STATUS_DETAILS_JFRAME = new RawName(
            "TRANSFER_STATUS_DETAILS_JFRAME");
    public final static RawName DEVICE_PICKER_DIALOG = new RawName(
            "DEVICE_PICKER_DIALOG");
    public final static RawName SHARE_PERMISSIONS_DIALOG = new RawName(
            "SHARE_PERMISSIONS_DIALOG");
    public final static RawName SHARE_NEW_PERMISSIONS_DIALOG = new RawName(
            "SHARE_NEW_PERMISSIONS_DIALOG");
    public final static RawName NAS_INPUT_DIALOG = new RawName(
            "NAS_INPUT_DIALOG");
    public final static RawName PERSONALIZED_MESSAGE_DIALOG = new RawName(
            "PERSONALIZED_MESSAGE_DIALOG");
    public final static RawName COMPUTER_REMOVER_DIALOG = new RawName(
            "COMPUTER_REMOVER_DIALOG");
    public final static RawName WEB_DISK_FRAME = new RawName("WEB_DISK_FRAME");
    public final static RawName PORTABLE_APP_FRAME = new RawName(
            "PORTABLE_APP_FRAME");
    public final static RawName HOME_FRAME = new RawName("HOME_FRAME");
    public final static RawName HOMEFRAME_CURRENT_TAB = new RawName(
            "HOMEFRAME_CURRENT_TAB");
    public final static RawName SHARING_ITEM_EXPANSION = new RawName(
            "SHARING_ITEM_EXPANSION");
    public final static RawName SHARING_ITEM_SELECTION = new RawName(
            "SHARING_ITEM_SELECTION");
    public final static RawName THEIR_STUFF_ITEM_SELECTION = new RawName(
            "THEIR_STUFF_ITEM_SELECTION");
    public final static RawName MY_STUFF_ITEM_SELECTION = new RawName(
            "MY_STUFF_ITEM_SELECTION");
    public final static RawName HOME_FRAME_SPLITTER_POSITION = new RawName(
            "HOME_FRAME_SPLITTER_POSITION");
    public final static RawName HOMEFRAME_MENU_SHOW_SHORTCUTS = new RawName(
            "HOMEFRAME_MENU_SHOW_SHORTCUTS");
    public final static RawName HOMEFRAME_MENU_SHOW_MY_COMPUTER = new RawName(
            "HOMEFRAME_MENU_SHOW_MY_COMPUTER");
    public final static RawName HOMEFRAME_MENU_SHOW_EXPLORE_MY_COMPUTER = new RawName(
            "HOMEFRAME_MENU_SHOW_EXPLORE_MY_COMPUTER");
    public final static RawName HOMEFRAME_MENU_SHOW_SECURITY_MANAGER = new RawName(
            "HOMEFRAME_MENU_SHOW_SECURITY_MANAGER");
    public final static RawName HOMEFRAME_MENU_SHOW_BACKUP = new RawName(
            "HOMEFRAME_MENU_SHOW_BACKUP");
    public final static RawName HOMEFRAME_MENU_SHOW_WHO_AM_I = new RawName(
            "HOMEFRAME_MENU_SHOW_WHO_AM_I");
    public final static RawName HOMEFRAME_MENU_SHOW_LANGUAGE_PICKER = new RawName(
            "HOMEFRAME_MENU_SHOW_LANGUAGE_PICKER");
    public final static RawName SHOW_SECURITY_MONITOR = new RawName(
            "SHOW_SECURITY_MONITOR");
    public final static RawName SECURITY_MONITOR_DIALOG = new RawName(
            "SECURITY_MONITOR_DIALOG");
    public final static RawName NOTE_POPUP_DIALOG = new RawName(
            "NOTE_POPUP_DIALOG");
    public final static RawName NOTE_MANAGER_DIALOG = new RawName(
            "NOTE_MANAGER_DIALOG");
    public final static RawName INVITE_USER_DIALOG = new RawName(
            "INVITE_USER_DIALOG");
    public final static RawName VIDEO_CLIENT_DIALOG = new RawName(
            "VIDEO_CLIENT_DIALOG");
    public final static RawName SELECT_FOLDER_DIALOG = new RawName(
            "SELECT_FOLDER_DIALOG");
    public final static RawName WHO_AM_I_DIALOG = new RawName("WHO_AM_I_DIALOG");
    public final static RawName DEVICE_SCAN_DIALOG = new RawName(
            "DEVICE_SCAN_DIALOG");
    public final static RawName SELECT_USER_DIALOG = new RawName(
            "SELECT_USER_DIALOG");
    public final static RawName PREFERED_LOCALE = new RawName("PREFERED_LOCALE");

    public final static RawName PREFERENCES_FRAME_LOGOFF_AT_SCREENSAVER = new RawName(
            "PREFERENCES_FRAME_LOGOFF_AT_SCREENSAVER");
    public final static RawName PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING = new RawName(
            "PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING");
    public final static RawName PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION = new RawName(
            "PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION");

    /**
     * Pairs of property name and default string, searched by defaultValue. With MINUS_ONE at -1,
     * HOME_FRAME's default reads "x:-1y:-1w:800h:550". Keys absent here, such as
     * SHARING_ITEM_SELECTION, default to "". The array is public and not final, so changing it
     * changes every later default.
     */
    public static String[][] DEFAULTS = {
            { DONT_BUG_ME.toString(), Boolean.FALSE.toString() },
            { HIDE_WDNAS_PREMIUM_UPSELL_MESSAGE.toString(),
                    Boolean.FALSE.toString() },
            { HIDE_WDNAS_BONUS_FEATURES_FRAME_TRIAL.toString(),
                    Boolean.FALSE.toString() },
            { HIDE_WDNAS_BONUS_FEATURES_FRAME_LIMITED.toString(),
                    Boolean.FALSE.toString() },
            { TRANSFER_STATUS_DETAILS_JFRAME.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:400h:300" },
            { DEVICE_PICKER_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:300h:200" },
            { SHARE_PERMISSIONS_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:315h:300" },
            { SHARE_NEW_PERMISSIONS_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:315h:300" },
            { NAS_INPUT_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:300h:200" },
            { PERSONALIZED_MESSAGE_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:400h:200" },
            { COMPUTER_REMOVER_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:300h:200" },
            { WEB_DISK_FRAME.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:382h:460" },
            { PORTABLE_APP_FRAME.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:700h:400" },
            { HOME_FRAME.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:800h:550" },
            { HOMEFRAME_CURRENT_TAB.toString(), Integer.toString(ONE) },
            { HOME_FRAME_SPLITTER_POSITION.toString(), Integer.toString(230) },
            { HOMEFRAME_MENU_SHOW_SHORTCUTS.toString(),
                    Boolean.TRUE.toString() },
            { HOMEFRAME_MENU_SHOW_MY_COMPUTER.toString(),
                    Boolean.FALSE.toString() },
            { HOMEFRAME_MENU_SHOW_EXPLORE_MY_COMPUTER.toString(),
                    Boolean.FALSE.toString() },
            { HOMEFRAME_MENU_SHOW_SECURITY_MANAGER.toString(),
                    Boolean.FALSE.toString() },
            { HOMEFRAME_MENU_SHOW_BACKUP.toString(), Boolean.TRUE.toString() },
            { HOMEFRAME_MENU_SHOW_WHO_AM_I.toString(), Boolean.TRUE.toString() },
            { HOMEFRAME_MENU_SHOW_LANGUAGE_PICKER.toString(),
                    Boolean.TRUE.toString() },
            { SHOW_SECURITY_MONITOR.toString(), Boolean.FALSE.toString() },
            { SHARING_ITEM_EXPANSION.toString(), Boolean.TRUE.toString() },
            { SECURITY_MONITOR_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:250h:300" },
            { NOTE_POPUP_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:0h:0" },
            { NOTE_MANAGER_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:460h:350" },
            { INVITE_USER_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:400h:280" },
            { VIDEO_CLIENT_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:450h:400" },
            { SELECT_FOLDER_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:350h:300" },
            { WHO_AM_I_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:400h:400" },
            { DEVICE_SCAN_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:300h:250" },
            { SELECT_USER_DIALOG.toString(),
                    "x:" + MINUS_ONE + "y:" + MINUS_ONE + "w:300h:400" },
            { PREFERED_LOCALE.toString(), "" },
            { PREFERENCES_FRAME_LOGOFF_AT_SCREENSAVER.toString(),
                    Boolean.FALSE.toString() },
            { PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING
                    .toString(), Boolean.TRUE.toString() },
            { PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION.toString(),
                    Boolean.TRUE.toString() }, };

    /**
     * Loads the file through getInstance and writes the same properties straight back.
     */
    static public void main(String[] args) {
        UserPreferences.getInstance().save();
    }

    /**
     * Public and not final; getInstance creates it lazily under the class lock. The constructor is
     * public too, so other instances can exist, each with its own map, and their saves overwrite
     * one another's file.
     */
    static public UserPreferences INSTANCE;

    static public synchronized UserPreferences getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserPreferences();
        }
        return INSTANCE;
    }

    /**
     * Holds every value read or set; only save writes it to disk.
     */
    private Properties properties = new Properties();

    /**
     * The same file name is used in the user and install directories; migratePropertiesFile moves
     * the install copy to this user path.
     */
    private static String userPropertiesPath() {
        return TheApp.getUserDirectoryStr() + File.separatorChar
                + "MioNetProperties.prp";
    }

    private static String installPropertiesPath() {
        return TheApp.getInstallDirectoryStr() + File.separatorChar
                + "MioNetProperties.prp";
    }

    /**
     * Moves an install-directory file to the user directory, ignoring the renameTo result. It must
     * run before the first getInstance for the moved values to be loaded, because only the
     * constructor reads the file.
     */
    public static void migratePropertiesFile() {

        File file = new File(installPropertiesPath());

        if (!file.exists()) {
            return;
        }

        file.renameTo(new File(userPropertiesPath()));

    }

    public UserPreferences() {
        load();
    }

    /**
     * Writes every property to the user directory. Write errors are printed rather than thrown, so
     * callers cannot tell whether the save worked. The stream is closed once the write finishes.
     */
    private void save() {
        try {
            FileOutputStream output = new FileOutputStream(userPropertiesPath());
            try {
                properties.store(output, UiStrings
                        .getString(UiStrings.propertiesFileHeader).getValue());
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    output.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (java.io.FileNotFoundException e) {
            // FileOutputStream creates a missing file, so this branch means the file could not be
            // opened or created, for example when the user directory does not exist; the message
            // prints only when TheApp.isUserApp() is true.
            if (TheApp.isUserApp()) {
                System.out.println("Tried to save properties, but "
                        + userPropertiesPath() + " doesn't exist.");
            }
        }
    }

    /**
     * Called only from the constructor; a missing file leaves the map empty, so every getter then
     * returns its default.
     */
    private void load() {
        try {
            FileInputStream input = new FileInputStream(userPropertiesPath());
            try {
                properties.load(input);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (FileNotFoundException ex) {
            System.out.println("User has no properties file.");
            // Ignore that case
        }
    }

    /**
     * Matches keys with ==, so a name finds its default only when it is the same String object as
     * in DEFAULTS; an equal copy built elsewhere gets "". The loop does not stop at a match, so
     * with a duplicate name the last entry wins.
     */
    private String defaultValue(String key) {
        String defaultValue = "";

        for (int i = 0; i < DEFAULTS.length; i++) {
            if (DEFAULTS[i][0] == key) {
                defaultValue = DEFAULTS[i][1];
            }
        }

        return defaultValue;
    }

    /**
     * Parses by locating the x:, y:, w: and h: markers. For "x:-1y:-1w:800h:550", x is read from
     * index 2 to 4 ("-1"), y from 6 to 8 ("-1"), width from 10 to 13 ("800") and height from 15 on
     * ("550"). A key with no stored value and no default yields "", and the substring calls then
     * throw StringIndexOutOfBoundsException; non-numeric parts throw NumberFormatException.
     */
    public Rectangle getRectangle(RawName key) {
        String value = properties.getProperty(key.toString(),
                defaultValue(key.toString()));
        int xStart = value.indexOf("x:") + "x:".length();
        int yStart = value.indexOf("y:") + "y:".length();
        int wStart = value.indexOf("w:") + "w:".length();
        int hStart = value.indexOf("h:") + "h:".length();
        int yEnd = value.indexOf("y:");
        int wEnd = value.indexOf("w:");
        int hEnd = value.indexOf("h:");
        return new Rectangle(Integer.parseInt(value.substring(xStart, yEnd)),
                Integer.parseInt(value.substring(yStart, wEnd)), Integer
                        .parseInt(value.substring(wStart, hEnd)), Integer
                        .parseInt(value.substring(hStart)));
    }

    /**
     * Saves whatever immediateSave holds, as do the other three-argument setters except setBoolean
     * and setIndexedBoolean.
     */
    public void setRectangle(RawName key, Rectangle rectangle, boolean immediateSave) {
        setRectangle(key, rectangle);
        save();
    }

    /**
     * Rectangle(10, 20, 300, 200) becomes "x:10y:20w:300h:200", the form getRectangle parses.
     */
    public void setRectangle(RawName key, Rectangle rectangle) {
        String value = "x:" + rectangle.x + "y:" + rectangle.y + "w:"
                + rectangle.width + "h:" + rectangle.height;
        properties.setProperty(key.toString(), value);
    }

    /**
     * Empty text, which keys without a default read until set, returns MINUS_ONE; other
     * non-numeric text throws NumberFormatException. HOMEFRAME_CURRENT_TAB, when unset, reads "1"
     * and returns 1.
     */
    public int getInt(RawName key) {
        String value = properties.getProperty(key.toString(),
                defaultValue(key.toString()));

        if (value.length() == 0) {
            return MINUS_ONE;
        }
        return Integer.parseInt(value);
    }

    public void setInt(RawName key, int newValue, boolean immediateSave) {
        setInt(key, newValue);
        save();
    }

    public void setInt(RawName key, int newValue) {
        String value = Integer.toString(newValue);
        properties.setProperty(key.toString(), value);
    }

    /**
     * Unlike getInt there is no empty check, so a key with no stored value and no default parses
     * "" and throws NumberFormatException; getLong behaves the same.
     */
    public float getFloat(RawName key) {
        String value = properties.getProperty(key.toString(),
                defaultValue(key.toString()));
        return Float.parseFloat(value);
    }

    public void setFloat(RawName key, float newValue, boolean immediateSave) {
        setFloat(key, newValue);
        save();
    }

    public void setFloat(RawName key, float newValue) {
        String value = Float.toString(newValue);
        properties.setProperty(key.toString(), value);
    }

    public long getLong(RawName key) {
        String value = properties.getProperty(key.toString(),
                defaultValue(key.toString()));
        return Long.parseLong(value);
    }

    public void setLong(RawName key, long newValue, boolean immediateSave) {
        setLong(key, newValue);
        save();
    }

    public void setLong(RawName key, long newValue) {
        String value = Long.toString(newValue);
        properties.setProperty(key.toString(), value);
    }

    /**
     * Returns "" for a key that has neither a stored value nor a default.
     */
    public String getString(RawName key) {
        return properties.getProperty(key.toString(),
                defaultValue(key.toString()));
    }

    public void setString(RawName key, String newValue, boolean immediateSave) {
        setString(key, newValue);
        save();
    }

    public void setString(RawName key, String newValue) {
        // Properties rejects null values, so a null newValue throws NullPointerException.
        properties.setProperty(key.toString(), newValue);
    }

    /**
     * An empty value selects the JVM default locale. Then any locale whose country matches that of
     * ClientConstants.LOCALE_CHINESE_HK becomes TRADITIONAL_CHINESE, and Japanese or Korean
     * language codes become English with blank country and variant, from parseLocale("en_00_00").
     */
    public Locale getLocale(RawName key) {
        System.out.println("Getting Locale in UserPreferences...");

        Locale locale = null;

        final String propertyName = key.toString();
        final String value = properties.getProperty(propertyName,
                defaultValue(propertyName));

        if (value.equals("")) {
            locale = java.util.Locale.getDefault();
        } else {
            locale = parseLocale(value);
        }

        if (locale.getCountry().equals(
                ClientConstants.LOCALE_CHINESE_HK.getCountry())) {
            System.out
                    .println("Locale was: "
                            + ClientConstants.LOCALE_CHINESE_HK
                                    .getDisplayName() + " changed to:"
                            + java.util.Locale.TRADITIONAL_CHINESE);
            // TRADITIONAL_CHINESE has language zh, so it passes the language checks below
            // unchanged.
            locale = java.util.Locale.TRADITIONAL_CHINESE;
        }

        if (locale.getLanguage().compareToIgnoreCase("ja") == 0) { // Japanese
            locale = parseLocale("en_00_00");
        }
        // Locale is Korean, use English version
        else if (locale.getLanguage().compareToIgnoreCase("ko") == 0) {
            locale = parseLocale("en_00_00");
        }

        return locale;
    }

    public void setLocale(RawName key, Locale newValue, boolean immediateSave) {
        setLocale(key, newValue);
        save();
    }

    public void setLocale(RawName key, Locale newValue) {
        // locale has 3 parts: language, country, variant
        // need to deal with missing parts by substituting '00' for the missing
        // part
        String value = "";

        // Locale("en", "US") is stored as "en_US_00". parseLocale reads fixed two-character
        // fields, so only two-letter parts round-trip: a variant such as "POSIX" is stored whole
        // but read back as "PO".
        if (newValue.getLanguage().equals("")) {
            value += "00";
        } else {
            value += newValue.getLanguage();
        }
        value += "_";
        if (newValue.getCountry().equals("")) {
            value += "00";
        } else {
            value += newValue.getCountry();
        }
        value += "_";
        if (newValue.getVariant().equals("")) {
            value += "00";
        } else {
            value += newValue.getVariant();
        }

        properties.setProperty(key.toString(), value);
    }

    /**
     * Reads the language from indices 0-1, the country from 3-4 and the variant from 6-7, mapping
     * "00" to blank, so "zh_TW_00" gives Locale("zh", "TW", ""). Input shorter than 8 characters
     * throws StringIndexOutOfBoundsException.
     */
    public static Locale parseLocale(String value) {
        String language = "";
        String country = "";
        String variant = "";
        if (value.substring(0, 2).equals("00")) {
            language = "";
        } else {
            language = value.substring(0, 2);
        }
        if (value.substring(3, 5).equals("00")) {
            country = "";
        } else {
            country = value.substring(3, 5);
        }
        if (value.substring(6, 8).equals("00")) {
            variant = "";
        } else {
            variant = value.substring(6, 8);
        }
        return new Locale(language, country, variant);
    }

    /**
     * Reads the property named key[index] but falls back to the default of the bare key, so
     * SHARING_ITEM_EXPANSION[2] reads true until set. Boolean.valueOf yields true only for "true"
     * in any letter case, so "" gives false.
     */
    public boolean getIndexedBoolean(RawName key, int index) {
        String value = properties.getProperty(key.toString() + '['
                + Integer.toString(index) + ']',
                defaultValue(key.toString()));
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Keys without a default read "" and so return false until set.
     */
    public boolean getBoolean(RawName key) {
        String value = properties.getProperty(key.toString(),
                defaultValue(key.toString()));
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Builds the same key[index] name as getIndexedBoolean, but from a String index, so index "2"
     * here matches index 2 there.
     */
    public void setIndexedBoolean(RawName key, String index, boolean newValue, boolean immediateSave) {
        setBoolean(key.toString() + '[' + index + ']', newValue, immediateSave);
    }

    /**
     * Takes a plain String key, which is how the indexed setters reach it; it saves only when
     * immediateSave is true.
     */
    public void setBoolean(String key, boolean newValue, boolean immediateSave) {
        setBoolean(key, newValue);
        if (immediateSave) {
            save();
        }
    }

    public void setIndexedBoolean(RawName key, String index, boolean newValue) {
        setBoolean(key.toString() + '[' + index + ']', newValue);
    }

    public void setBoolean(String key, boolean newValue) {
        properties.setProperty(key, Boolean.toString(newValue));
    }

}
