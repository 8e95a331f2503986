/*
 * Holds the names of translated strings and resolves them through one shared resource bundle. Most
 * names are StringKey objects that get() looks up by key.getName() in the bundle of the static
 * instance. The plain String constants have no StringKey wrapper, so they fit the label parameters
 * of the format overloads, which wrap a label in %% marks and replace it inside a template that is
 * either looked up or passed in. init() must run first: it builds the instance, installs
 * translated option-pane button texts into UIManager and, when UiTheme reports a missing font,
 * switches the saved locale to English, rebuilds the instance and shows a message naming the font.
 * Every format overload ends in format(String, String[], String[]) except format(StringKey,
 * String), which fills only the first placeholder through replacePlaceholder.
 */
package unnamed;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Keys of the translated strings kept in the resource bundle, with lookup of
 * the translations and replacement of their %%LABEL%% placeholders.
 */
public class AppStrings {
	/**
	 * Each plain String constant here has a value identical to its own name. Because it is a
	 * String and not a StringKey, it cannot be passed to get(); it fits the label parameters of
	 * the format overloads, which search the template for the label wrapped as %%FIRSTNAME%%.
	 */
	public static final String FIRSTNAME = "FIRSTNAME";
	/**
	 * A label is matched whole between its marks. With the template "%%USERNAME%% and
	 * %%USERNAME2%%" and the label USERNAME, the search text "%%USERNAME%%" is not found inside
	 * "%%USERNAME2%%", because a 2 follows the name there instead of %%, so only the first
	 * placeholder is filled.
	 */
	public static final String USERNAME = "USERNAME";
	/**
	 * As a separate label, USERNAME2 lets one template hold two user-name placeholders that a
	 * single format call fills with two different values.
	 */
	public static final String USERNAME2 = "USERNAME2";
	public static final String PASSWORD = "PASSWORD";
	/**
	 * PERSON is a prefix of PERSON_IMAGE_URL further down, but %%PERSON%% never matches inside
	 * %%PERSON_IMAGE_URL%%, because an underscore and not %% follows PERSON there.
	 */
	public static final String PERSON = "PERSON";
	/**
	 * DEVICE, DEVICE_TYPE and DEVICE_NAME share a prefix. The closing marks keep them apart, so
	 * replacing %%DEVICE%% leaves %%DEVICE_TYPE%% and %%DEVICE_NAME%% untouched.
	 */
	public static final String DEVICE = "DEVICE";
	public static final String DEVICE_TYPE = "DEVICE_TYPE";
	/**
	 * Labels are case-sensitive because the search is a plain StringBuffer.indexOf. A template
	 * written with %%device_name%% is not filled by this label.
	 */
	public static final String DEVICE_NAME = "DEVICE_NAME";
	/**
	 * FILE_NAME and FILE_LIST further down are independent labels. A template may use both, and
	 * each is filled in its own pass of the replacement loop in format.
	 */
	public static final String FILE_NAME = "FILE_NAME";
	/**
	 * This label is only the text placed between two %% marks. It is unrelated to StringKey
	 * constants such as DEVICE_TYPE_NAME_COMPUTER, which are bundle entry names for get().
	 */
	public static final String COMPUTER = "COMPUTER";
	/**
	 * Like every label, the value put in its place is inserted exactly as given. format does no
	 * escaping, so a value that itself contains %%...%% text may be matched by a later label in
	 * the same call.
	 */
	public static final String EMAIL = "EMAIL";
	/**
	 * %%URL%% does not occur inside %%IMAGE_URL%% or %%PERSON_IMAGE_URL%%, because the character
	 * before URL there is an underscore. Each of the three is therefore filled only by its own
	 * label.
	 */
	public static final String URL = "URL";
	public static final String IMAGE_URL = "IMAGE_URL";
	public static final String PERSON_IMAGE_URL = "PERSON_IMAGE_URL";
	/**
	 * Values are strings, so a count must be converted to text before it is passed. For example,
	 * labels {COUNT} and values {"3"} turn "%%COUNT%% files" into "3 files".
	 */
	public static final String COUNT = "COUNT";
	/**
	 * Unlike the String labels around it, EMPTY is a StringKey. It is a bundle entry name meant
	 * for get() and the key-taking format overloads, not a placeholder label.
	 */
	public static final StringKey EMPTY = new StringKey("EMPTY");
	public static final String LOCATION = "LOCATION";
	public static final String DISPLAY_NAME = "DISPLAY_NAME";

	// misc
	public static final String ALL_ERRORS = "ALL_ERRORS";
	/**
	 * This label is also filled with text. A limit of 32 must be passed as "32", and the template
	 * receives exactly those characters.
	 */
	public static final String MAX_LENGTH = "MAX_LENGTH";
	/**
	 * PREVIOUS_COMPUTER_NAME and NEW_COMPUTER_NAME differ in their first word. Both can sit in one
	 * template and be filled with two different names by a two-pair format call.
	 */
	public static final String PREVIOUS_COMPUTER_NAME = "PREVIOUS_COMPUTER_NAME";
	public static final String NEW_COMPUTER_NAME = "NEW_COMPUTER_NAME";
	/**
	 * INVALID_CHARACTERS contains VALID_CHARACTERS, but %%VALID_CHARACTERS%% is not found inside
	 * %%INVALID_CHARACTERS%%, because IN and not %% comes before VALID there.
	 */
	public static final String VALID_CHARACTERS = "VALID_CHARACTERS";
	public static final String INVALID_CHARACTERS = "INVALID_CHARACTERS";
	/**
	 * init() fills the font-not-found messages with the literal label "FONT", which equals this
	 * constant's value. Either spelling searches for the same %%FONT%% text.
	 */
	public static final String FONT = "FONT";
	public static final String FOLDER_NAME = "FOLDER_NAME";
	public static final String FILE_LIST = "FILE_LIST";
	/**
	 * These *_URL labels only name placeholders. The addresses that end up in the text are the
	 * values callers pass to format, not anything held in this class.
	 */
	public static final String HOME_URL = "HOME_URL";
	public static final String GENERAL_PRICING_URL = "GENERAL_PRICING_URL";
	public static final String ANNUAL_PRICING_URL = "ANNUAL_PRICING_URL";
	public static final String MONTHLY_PRICING_URL = "MONTHLY_PRICING_URL";
	public static final String PRODUCT_URL = "PRODUCT_URL";
	public static final String NAS_LIST = "NAS_LIST";
	/**
	 * TRIAL_OR_EXPIRED_BASIC and TRIAL_OR_EXPIRED_PREMIUM differ only in their last word, so each
	 * is a separate placeholder filled by its own label.
	 */
	public static final String TRIAL_OR_EXPIRED_BASIC = "TRIAL_OR_EXPIRED_BASIC";
	public static final String TRIAL_OR_EXPIRED_PREMIUM = "TRIAL_OR_EXPIRED_PREMIUM";
	/**
	 * replacePlaceholder and format(String, String[], String[]) write the same two-character
	 * delimiter as the literal "%%" instead of reading this constant. Changing the mark therefore
	 * means editing those literals as well.
	 */
	public static final String PLACEHOLDER_MARK = "%%";

	/**
	 * This field is null until init() runs, and init() replaces it with a new AppStrings when the
	 * locale falls back to English. get() dereferences it on every call, so any lookup before
	 * init() throws NullPointerException. Being public and not final, it can also be reassigned
	 * from outside this class.
	 */
	public static AppStrings instance;

	/**
	 * From here on, each StringKey is built from a quoted entry name. get() passes key.getName()
	 * to ResourceBundle.getObject, which throws MissingResourceException when neither the locale's
	 * bundle nor its parent bundles hold that entry. The quoted text must therefore match the
	 * bundle entry character for character.
	 */
	public static final StringKey DESKTOP_CLIPBOARD_NO_SYNC_MESSAGE = new StringKey("DESKTOP_CLIPBOARD_NO_SYNC_MESSAGE");
	/**
	 * Title and message keys come in matching pairs here and in many groups below. Each half is
	 * looked up on its own, so a locale may translate one half and fall back to a parent bundle
	 * for the other.
	 */
	public static final StringKey DESKTOP_CLIPBOARD_NO_SYNC_TITLE = new StringKey("DESKTOP_CLIPBOARD_NO_SYNC_TITLE");
	
	/**
	 * These two are variants of the premium-features table and continue-trial keys declared
	 * further down. They are separate entries, so each variant can carry its own text; get() never
	 * falls back from one variant to the other.
	 */
	public static final StringKey WD_MB_PREMIUM_FEATURES_FRAME_TABLE = new StringKey("WD_MB_PREMIUM_FEATURES_FRAME_TABLE");
	public static final StringKey WD_MB_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_TRIAL = new StringKey("WD_MB_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_TRIAL");

	/**
	 * Renaming a field such as UPDATE_TRANSITION_TITLE is a Java-only change. Changing the quoted
	 * text is not, because bundle entries are found by that text at lookup time.
	 */
	public static final StringKey UPDATE_TRANSITION_TITLE = new StringKey("UPDATE_TRANSITION_TITLE");
	public static final StringKey UPDATE_TRANSITION_BODY = new StringKey("UPDATE_TRANSITION_BODY");
	
	/**
	 * These are validation messages for device names and user names. A lookup happens only when
	 * get() is called, so a missing entry shows up when a message is built, not when this class
	 * loads.
	 */
	public static final StringKey OXFORD_NAS_STRINGS_DEVICENAME_NO_START_NUMBER = new StringKey("OXFORD_NAS_STRINGS_DEVICENAME_NO_START_NUMBER");
	public static final StringKey OXFORD_NAS_STRINGS_DEVICENAME_INVALID_CHARACTERS = new StringKey("OXFORD_NAS_STRINGS_DEVICENAME_INVALID_CHARACTERS");
	public static final StringKey OXFORD_NAS_STRINGS_USERNAME_NO_START_NUMBER = new StringKey("OXFORD_NAS_STRINGS_USERNAME_NO_START_NUMBER");
	public static final StringKey OXFORD_NAS_STRINGS_USERNAME_INVALID_CHARACTERS = new StringKey("OXFORD_NAS_STRINGS_USERNAME_INVALID_CHARACTERS");
	/**
	 * Among these keys, the password rule has only an invalid-characters message, while the
	 * device-name and user-name rules above each have a no-start-number message as well.
	 */
	public static final StringKey OXFORD_NAS_STRINGS_PASSWORD_INVALID_CHARACTERS = new StringKey("OXFORD_NAS_STRINGS_PASSWORD_INVALID_CHARACTERS");
	/**
	 * TRY_AGAIN and TRY_AGAIN_TITLE follow a message-then-title naming in which the message key
	 * has no suffix at all.
	 */
	public static final StringKey OXFORD_NAS_STRINGS_TRY_AGAIN = new StringKey("OXFORD_NAS_STRINGS_TRY_AGAIN");
	public static final StringKey OXFORD_NAS_STRINGS_TRY_AGAIN_TITLE = new StringKey("OXFORD_NAS_STRINGS_TRY_AGAIN_TITLE");
	
	/**
	 * These are the managed-storage dialog keys: a dialog title, several message bodies, a
	 * busy-frame pair, a not-local notice and the MANAGE label. Each is an independent entry.
	 */
	public static final StringKey MANAGED_NAS_DIALOG_TITLE = new StringKey("MANAGED_NAS_DIALOG_TITLE");
	public static final StringKey MANAGED_NAS_DIALOG_CAN_ONLY_MANAGE_ONE = new StringKey("MANAGED_NAS_DIALOG_CAN_ONLY_MANAGE_ONE");
	public static final StringKey MANAGED_NAS_DIALOG_NONE_REGISTERED = new StringKey("MANAGED_NAS_DIALOG_NONE_REGISTERED");
	public static final StringKey MANAGED_NAS_DIALOG_STORAGE_DEVICE_NOT_FOUND_IN_LOCAL_NETWORK_MESSAGE = new StringKey("MANAGED_NAS_DIALOG_STORAGE_DEVICE_NOT_FOUND_IN_LOCAL_NETWORK_MESSAGE");
	public static final StringKey MANAGED_NAS_DIALOG_STORAGE_DEVICE_NOT_FOUND_IN_LOCAL_NETWORK_TITLE = new StringKey("MANAGED_NAS_DIALOG_STORAGE_DEVICE_NOT_FOUND_IN_LOCAL_NETWORK_TITLE");
	/**
	 * BUSY_FRAME_TITLE and BUSY_FRAME_MESSAGE belong to this dialog and are distinct from the
	 * generic BUSY_FRAME_CONNECTING keys further down, so each group reads its own entries.
	 */
	public static final StringKey MANAGED_NAS_DIALOG_BUSY_FRAME_TITLE = new StringKey("MANAGED_NAS_DIALOG_BUSY_FRAME_TITLE");
	public static final StringKey MANAGED_NAS_DIALOG_BUSY_FRAME_MESSAGE = new StringKey("MANAGED_NAS_DIALOG_BUSY_FRAME_MESSAGE");
	public static final StringKey MANAGED_NAS_DIALOG_NOT_LOCAL = new StringKey("MANAGED_NAS_DIALOG_NOT_LOCAL");
	public static final StringKey MANAGED_NAS_DIALOG_MANAGE = new StringKey("MANAGED_NAS_DIALOG_MANAGE");
	
	/**
	 * Progress, naming, failure and success texts for connecting and registering an unregistered
	 * device. Each comes as a MESSAGE and TITLE pair, and one DEFAULT entry sits in the naming
	 * group.
	 */
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_CONNECTION_IN_PROGRESS_MESSAGE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_CONNECTION_IN_PROGRESS_MESSAGE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_CONNECTION_IN_PROGRESS_TITLE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_CONNECTION_IN_PROGRESS_TITLE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_IN_PROGRESS_MESSAGE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_IN_PROGRESS_MESSAGE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_IN_PROGRESS_TITLE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_IN_PROGRESS_TITLE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_NAME_STORAGE_DEVICE_MESSAGE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_NAME_STORAGE_DEVICE_MESSAGE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_NAME_STORAGE_DEVICE_TITLE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_NAME_STORAGE_DEVICE_TITLE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_FAILED_MESSAGE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_FAILED_MESSAGE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_FAILED_TITLE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_FAILED_TITLE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_SUCCESSFUL_MESSAGE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_SUCCESSFUL_MESSAGE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_SUCCESSFUL_TITLE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_REGISTRATION_SUCCESSFUL_TITLE");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_NAME_NEW_STORAGE_DEVICE_MESSAGE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_NAME_NEW_STORAGE_DEVICE_MESSAGE");
	/**
	 * DEFAULT is looked up like any other entry, so the text it yields depends on the locale
	 * UiTheme reported when the instance was built.
	 */
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_NAME_NEW_STORAGE_DEVICE_DEFAULT = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_NAME_NEW_STORAGE_DEVICE_DEFAULT");
	public static final StringKey UNREGISTERED_NAS_CONNECTION_GUI_NAME_NEW_STORAGE_DEVICE_TITLE = new StringKey("UNREGISTERED_NAS_CONNECTION_GUI_NAME_NEW_STORAGE_DEVICE_TITLE");

	/**
	 * Premium-features frame texts come in TRIAL and LIMITED variants, with further
	 * product-specific variants marked by an extra segment in the key name. Code choosing among
	 * them must pass the matching StringKey, because get() does no fallback between variants.
	 */
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_FRAME_TITLE = new StringKey("WD_PREMIUM_FEATURES_FRAME_FRAME_TITLE");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_UNDERLINE_TITLE_TRIAL = new StringKey("WD_PREMIUM_FEATURES_FRAME_UNDERLINE_TITLE_TRIAL");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_UNDERLINE_TITLE_TRIAL_PP3 = new StringKey("WD_PREMIUM_FEATURES_FRAME_UNDERLINE_TITLE_TRIAL_PP3");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_UNDERLINE_TITLE_LIMITED = new StringKey("WD_PREMIUM_FEATURES_FRAME_UNDERLINE_TITLE_LIMITED");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_BLURB_TRIAL = new StringKey("WD_PREMIUM_FEATURES_FRAME_BLURB_TRIAL");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_BLURB_LIMITED = new StringKey("WD_PREMIUM_FEATURES_FRAME_BLURB_LIMITED");
	public static final StringKey WD_MB_PREMIUM_FEATURES_FRAME_BLURB_TRIAL = new StringKey("WD_MB_PREMIUM_FEATURES_FRAME_BLURB_TRIAL");
	public static final StringKey WD_MB_PREMIUM_FEATURES_FRAME_BLURB_LIMITED = new StringKey("WD_MB_PREMIUM_FEATURES_FRAME_BLURB_LIMITED");
	public static final StringKey WD_PP3_PREMIUM_FEATURES_FRAME_BLURB_TRIAL = new StringKey("WD_PP3_PREMIUM_FEATURES_FRAME_BLURB_TRIAL");
	public static final StringKey WD_PP3_PREMIUM_FEATURES_FRAME_BLURB_LIMITED = new StringKey("WD_PP3_PREMIUM_FEATURES_FRAME_BLURB_LIMITED");
	/**
	 * The table entry is fetched as one string. Any structure inside it comes from the bundle
	 * text, since get() returns the entry unchanged.
	 */
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_TABLE = new StringKey("WD_PREMIUM_FEATURES_FRAME_TABLE");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_TRIAL = new StringKey("WD_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_TRIAL");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_LIMITED = new StringKey("WD_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_LIMITED");
	public static final StringKey WD_PP3_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_LIMITED = new StringKey("WD_PP3_PREMIUM_FEATURES_FRAME_BUTTON_CONTINUE_LIMITED");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_BUTTON_UPGRADE_TRIAL = new StringKey("WD_PREMIUM_FEATURES_FRAME_BUTTON_UPGRADE_TRIAL");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_BUTTON_UPGRADE_LIMITED = new StringKey("WD_PREMIUM_FEATURES_FRAME_BUTTON_UPGRADE_LIMITED");
	/**
	 * Product-name keys are plain entries too. ResourceBundle.getObject does not expand references
	 * between entries, so putting a product name inside another message requires a placeholder in
	 * that template and a format call.
	 */
	public static final StringKey WD_PREMIUM_FEATURES_PRODUCT_NAME = new StringKey("WD_PREMIUM_FEATURES_PRODUCT_NAME");
	public static final StringKey WD_MB_PREMIUM_FEATURES_PRODUCT_NAME = new StringKey("WD_MB_PREMIUM_FEATURES_PRODUCT_NAME");
	public static final StringKey WD_PP3_PREMIUM_FEATURES_PRODUCT_NAME = new StringKey("WD_PP3_PREMIUM_FEATURES_PRODUCT_NAME");
	/**
	 * FREE_TRIAL, TRIAL_EXPIRED and INCLUDED are separate short entries, each looked up by itself,
	 * not parts of one template.
	 */
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_FREE_TRIAL = new StringKey("WD_PREMIUM_FEATURES_FRAME_FREE_TRIAL");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_TRIAL_EXPIRED = new StringKey("WD_PREMIUM_FEATURES_FRAME_TRIAL_EXPIRED");
	public static final StringKey WD_PREMIUM_FEATURES_FRAME_INCLUDED = new StringKey("WD_PREMIUM_FEATURES_FRAME_INCLUDED");

	/**
	 * MENU_ITEM_MANAGE_NAS sits apart from the MENU_ group further down. Where a key is declared
	 * in the file has no effect on lookup.
	 */
	public static final StringKey MENU_ITEM_MANAGE_NAS = new StringKey("MENU_ITEM_MANAGE_NAS");

	/**
	 * Keys for the run-or-install frame: a title, two radio choices, a blurb and a hyperlink
	 * described by two entries.
	 */
	public static final StringKey PORTABLE_APP_RUN_OR_INSTALL_FRAME_TITLE = new StringKey("PORTABLE_APP_RUN_OR_INSTALL_FRAME_TITLE");
	public static final StringKey PORTABLE_APP_RUN_OR_INSTALL_FRAME_RADIO_RUN = new StringKey("PORTABLE_APP_RUN_OR_INSTALL_FRAME_RADIO_RUN");
	public static final StringKey PORTABLE_APP_RUN_OR_INSTALL_FRAME_RADIO_INSTALL = new StringKey("PORTABLE_APP_RUN_OR_INSTALL_FRAME_RADIO_INSTALL");
	public static final StringKey PORTABLE_APP_RUN_OR_INSTALL_FRAME_BLURB = new StringKey("PORTABLE_APP_RUN_OR_INSTALL_FRAME_BLURB");
	public static final StringKey PORTABLE_APP_RUN_OR_INSTALL_FRAME_HYPERLINK_TEXT = new StringKey("PORTABLE_APP_RUN_OR_INSTALL_FRAME_HYPERLINK_TEXT");
	/**
	 * Even the link address is a bundle entry fetched through get() like visible text, so its
	 * value can differ between the bundles of different locales.
	 */
	public static final StringKey PORTABLE_APP_RUN_OR_INSTALL_FRAME_HYPERLINK_URL = new StringKey("PORTABLE_APP_RUN_OR_INSTALL_FRAME_HYPERLINK_URL");

	/**
	 * A confirm pair for stopping from the tray icon, named TITLE and QUESTION instead of TITLE
	 * and BODY. The suffix is only part of the entry name.
	 */
	public static final StringKey TRAY_ICON_STOP_CONFIRM_TITLE = new StringKey("TRAY_ICON_STOP_CONFIRM_TITLE");
	public static final StringKey TRAY_ICON_STOP_CONFIRM_QUESTION = new StringKey("TRAY_ICON_STOP_CONFIRM_QUESTION");

	// FileProgressMonitorGUI
	public static final StringKey FILE_PROGRESS_MONITOR_ERROR = new StringKey("FILE_PROGRESS_MONITOR_ERROR");
	/**
	 * Status entries named by operation, plus ERROR. get() returns each as a LocalizedText, and
	 * callers needing plain text use getText() or toString(), as format and init do.
	 */
	public static final StringKey FILE_PROGRESS_MONITOR_OPENING = new StringKey("FILE_PROGRESS_MONITOR_OPENING");
	public static final StringKey FILE_PROGRESS_MONITOR_SAVING = new StringKey("FILE_PROGRESS_MONITOR_SAVING");
	public static final StringKey FILE_PROGRESS_MONITOR_LOADING = new StringKey("FILE_PROGRESS_MONITOR_LOADING");

	// NAS Installer //

	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_MESSAGE_NONE = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_MESSAGE_NONE");
	/**
	 * The install-new panel has both NONE and SOME message keys. Choosing between them is up to
	 * the caller, because this class only maps each key to its entry.
	 */
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_MESSAGE_SOME = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_MESSAGE_SOME");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_LABEL = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_LABEL");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_DEFAULT_NAME = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_DEFAULT_NAME");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_DIALOG_MESSAGE = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_DIALOG_MESSAGE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_DIALOG_TITLE = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_DIALOG_TITLE");
	/**
	 * UPDATE and WAN_ERROR each come as a MESSAGE and TITLE pair, following the same suffix
	 * pattern as DIALOG above.
	 */
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_UPDATE_MESSAGE = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_UPDATE_MESSAGE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_UPDATE_TITLE = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_UPDATE_TITLE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_WAN_ERROR_MESSAGE = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_WAN_ERROR_MESSAGE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NAS_WAN_ERROR_TITLE = new StringKey("WIZARD_PANEL_INSTALL_NEW_NAS_WAN_ERROR_TITLE");

	// PortableAppFactory //

	public static final StringKey PORTABLE_APP_USB_OS_ERROR_BODY = new StringKey("PORTABLE_APP_USB_OS_ERROR_BODY");
	/**
	 * The read-only pair and the OS-error body are the portable-app factory texts. OS_ERROR has
	 * only a BODY key among these declarations.
	 */
	public static final StringKey PORTABLE_APP_USB_READONLY_BODY = new StringKey("PORTABLE_APP_USB_READONLY_BODY");
	public static final StringKey PORTABLE_APP_USB_READONLY_TITLE = new StringKey("PORTABLE_APP_USB_READONLY_TITLE");

	// PortableAppMaster //

	public static final StringKey PORTABLE_APP_UPDATE_FAILED_BODY = new StringKey("PORTABLE_APP_UPDATE_FAILED_BODY");
	public static final StringKey PORTABLE_APP_UPDATE_FAILED_TITLE = new StringKey("PORTABLE_APP_UPDATE_FAILED_TITLE");

	// ManagementFrame
	public static final StringKey MANAGEMENT_FRAME_MINIMIZE_TOOLTIP = new StringKey("MANAGEMENT_FRAME_MINIMIZE_TOOLTIP");
	/**
	 * Tooltip texts for the minimize and restore controls of the management frame, as two
	 * independent entries.
	 */
	public static final StringKey MANAGEMENT_FRAME_RESTORE_TOOLTIP = new StringKey("MANAGEMENT_FRAME_RESTORE_TOOLTIP");
	
	//ConnectingFrame
	public static final StringKey CONNECTING_FRAME_TITLE = new StringKey("CONNECTING_FRAME_TITLE");
	/**
	 * The connecting frame has a TITLE and BODY pair, and the connection-error frame below has a
	 * TITLE and ERROR pair.
	 */
	public static final StringKey CONNECTING_FRAME_BODY = new StringKey("CONNECTING_FRAME_BODY");
	
	//ConnectionErrorFrame
	public static final StringKey CONNECTION_ERROR_FRAME_TITLE = new StringKey("CONNECTION_ERROR_FRAME_TITLE");
	public static final StringKey CONNECTION_ERROR_FRAME_ERROR = new StringKey("CONNECTION_ERROR_FRAME_ERROR");

	//FONT_NOT_FOUND
	public static final StringKey FONT_NOT_FOUND_TITLE = new StringKey("FONT_NOT_FOUND_TITLE");
	/**
	 * init() shows FONT_NOT_FOUND_APPLICATION_BODY when TheApp.isUserApp() or TheApp.isPortable()
	 * is true, and FONT_NOT_FOUND_APPLET_BODY otherwise. Both go under FONT_NOT_FOUND_TITLE and
	 * both are filled with the missing font name through the FONT label.
	 */
	public static final StringKey FONT_NOT_FOUND_APPLICATION_BODY = new StringKey("FONT_NOT_FOUND_APPLICATION_BODY");
	public static final StringKey FONT_NOT_FOUND_APPLET_BODY = new StringKey("FONT_NOT_FOUND_APPLET_BODY");

	//UsbInstallerFrame
	public static final StringKey USB_INSTALLER_FRAME_TITLE = new StringKey("USB_INSTALLER_FRAME_TITLE");
	/**
	 * Installer frame texts: a title, LEARN_MORE, two blurbs, an install button, a reminder label
	 * and numbered reminders.
	 */
	public static final StringKey USB_INSTALLER_FRAME_LEARN_MORE = new StringKey("USB_INSTALLER_FRAME_LEARN_MORE");
	public static final StringKey USB_INSTALLER_FRAME_BLURB = new StringKey("USB_INSTALLER_FRAME_BLURB");
	public static final StringKey USB_INSTALLER_FRAME_INSTALL_BLURB = new StringKey("USB_INSTALLER_FRAME_INSTALL_BLURB");
	public static final StringKey USB_INSTALLER_FRAME_INSTALL_BUTTON = new StringKey("USB_INSTALLER_FRAME_INSTALL_BUTTON");
	public static final StringKey USB_INSTALLER_FRAME_REMINDER_LABEL = new StringKey("USB_INSTALLER_FRAME_REMINDER_LABEL");
	/**
	 * Reminder numbering starts at 0 here, running _0 to _2, while the status-messenger and
	 * profile series below start at _1. Index arithmetic therefore differs between series.
	 */
	public static final StringKey USB_INSTALLER_FRAME_REMINDER_0 = new StringKey("USB_INSTALLER_FRAME_REMINDER_0");
	public static final StringKey USB_INSTALLER_FRAME_REMINDER_1 = new StringKey("USB_INSTALLER_FRAME_REMINDER_1");
	public static final StringKey USB_INSTALLER_FRAME_REMINDER_2 = new StringKey("USB_INSTALLER_FRAME_REMINDER_2");

//TrackingMessenger
	public static final StringKey TRACKING_MESSENGER_ACCESS_RESTRICTIONS = new StringKey("TRACKING_MESSENGER_ACCESS_RESTRICTIONS");

	// DesktopClient
	public static final StringKey DESKTOP_CLIENT_NEED_FULL_PERMISSION_TITLE = new StringKey("DESKTOP_CLIENT_NEED_FULL_PERMISSION_TITLE");
	/**
	 * Desktop-client texts in TITLE and BODY pairs for full permission, desktop control and the
	 * Ctrl-Alt-Del failure, and for having no permission.
	 */
	public static final StringKey DESKTOP_CLIENT_NEED_FULL_PERMISSION_BODY = new StringKey("DESKTOP_CLIENT_NEED_FULL_PERMISSION_BODY");
	public static final StringKey DESKTOP_CLIENT_NEED_DESKTOP_CONTROL_TITLE = new StringKey("DESKTOP_CLIENT_NEED_DESKTOP_CONTROL_TITLE");
	public static final StringKey DESKTOP_CLIENT_NEED_DESKTOP_CONTROL_BODY = new StringKey("DESKTOP_CLIENT_NEED_DESKTOP_CONTROL_BODY");
	public static final StringKey DESKTOP_CLIENT_CTRL_ALT_DEL_FAILURE_TITLE = new StringKey("DESKTOP_CLIENT_CTRL_ALT_DEL_FAILURE_TITLE");
	public static final StringKey DESKTOP_CLIENT_CTRL_ALT_DEL_FAILURE_BODY = new StringKey("DESKTOP_CLIENT_CTRL_ALT_DEL_FAILURE_BODY");
	/**
	 * NO_PERMISSION declares BODY before TITLE, the reverse of its neighbours. Declaration order
	 * has no effect on lookup.
	 */
	public static final StringKey DESKTOP_CLIENT_NO_PERMISSION_BODY = new StringKey("DESKTOP_CLIENT_NO_PERMISSION_BODY");
	public static final StringKey DESKTOP_CLIENT_NO_PERMISSION_TITLE = new StringKey("DESKTOP_CLIENT_NO_PERMISSION_TITLE");

	// Management GUI
	public static final StringKey MANAGEMENT_FRAME_PERMISSION_WARNING_DESKTOP_TITLE = new StringKey("MANAGEMENT_FRAME_PERMISSION_WARNING_DESKTOP_TITLE");
	/**
	 * Permission warnings for the desktop and for Ctrl-Alt-Del, and a controlling-user warning,
	 * each as a TITLE and BODY pair.
	 */
	public static final StringKey MANAGEMENT_FRAME_PERMISSION_WARNING_DESKTOP_BODY = new StringKey("MANAGEMENT_FRAME_PERMISSION_WARNING_DESKTOP_BODY");
	public static final StringKey MANAGEMENT_FRAME_PERMISSION_WARNING_CTRL_ALT_DEL_TITLE = new StringKey("MANAGEMENT_FRAME_PERMISSION_WARNING_CTRL_ALT_DEL_TITLE");
	public static final StringKey MANAGEMENT_FRAME_PERMISSION_WARNING_CTRL_ALT_DEL_BODY = new StringKey("MANAGEMENT_FRAME_PERMISSION_WARNING_CTRL_ALT_DEL_BODY");
	public static final StringKey MANAGEMENT_FRAME_WARNING_CONTROLLING_USER_TITLE = new StringKey("MANAGEMENT_FRAME_WARNING_CONTROLLING_USER_TITLE");
	public static final StringKey MANAGEMENT_FRAME_WARNING_CONTROLLING_USER_BODY = new StringKey("MANAGEMENT_FRAME_WARNING_CONTROLLING_USER_BODY");

	// RemoteWindow
	public static final StringKey REMOTE_WINDOW_TITLE = new StringKey("REMOTE_WINDOW_TITLE");
	/**
	 * A TITLE and BODY pair for the remote window.
	 */
	public static final StringKey REMOTE_WINDOW_BODY = new StringKey("REMOTE_WINDOW_BODY");

	//upload manager
	public static final StringKey UPLOAD_MANAGER_COULD_NOT_SAVE = new StringKey("UPLOAD_MANAGER_COULD_NOT_SAVE");

	//carrier misc messages
	public static final StringKey MIONET_APPLET_NO_LONGER_AVAILABLE = new StringKey("MIONET_APPLET_NO_LONGER_AVAILABLE");
	/**
	 * Two applet status messages, each a single entry with no title key of its own.
	 */
	public static final StringKey MIONET_APPLET_CURRENTLY_OFFLINE = new StringKey("MIONET_APPLET_CURRENTLY_OFFLINE");

	//AppletLoader
	public static final StringKey APPLET_LOADER_ONLY_WINDOWS = new StringKey("APPLET_LOADER_ONLY_WINDOWS");
	/**
	 * Applet-loader messages. Each is looked up in the current bundle like every other key, so the
	 * wording follows the locale chosen when the instance was built.
	 */
	public static final StringKey APPLET_LOADER_NO_INTERNET_ACCESS = new StringKey("APPLET_LOADER_NO_INTERNET_ACCESS");
	
	//WarningFrame
	public static final StringKey WARNING_FRAME_TITLE = new StringKey("WARNING_FRAME_TITLE");
	/**
	 * WATCHER_KNOWN and WATCHER_NOT_KNOWN are alternative entries for the warning frame. Which one
	 * applies is decided by the caller.
	 */
	public static final StringKey WARNING_FRAME_WATCHER_KNOWN = new StringKey("WARNING_FRAME_WATCHER_KNOWN");
	public static final StringKey WARNING_FRAME_WATCHER_NOT_KNOWN = new StringKey("WARNING_FRAME_WATCHER_NOT_KNOWN");
	public static final StringKey WARNING_FRAME_MINIMIZE = new StringKey("WARNING_FRAME_MINIMIZE");
	
	//RenameDialog
	public static final StringKey RENAME_DIALOG_TITLE = new StringKey("RENAME_DIALOG_TITLE");
	/**
	 * Rename-dialog entries TITLE, INFO, HELLO and BYE, each fetched separately.
	 */
	public static final StringKey RENAME_DIALOG_INFO = new StringKey("RENAME_DIALOG_INFO");
	public static final StringKey RENAME_DIALOG_HELLO = new StringKey("RENAME_DIALOG_HELLO");
	public static final StringKey RENAME_DIALOG_BYE = new StringKey("RENAME_DIALOG_BYE");

	//AppletPanel
	public static final StringKey APPLET_PANEL_DEMO_ONLINE = new StringKey("APPLET_PANEL_DEMO_ONLINE");
	/**
	 * The demo panel has online and offline texts plus confirmation pairs for acceptance and
	 * rejection, each pair in TITLE then BODY order.
	 */
	public static final StringKey APPLET_PANEL_DEMO_OFFLINE = new StringKey("APPLET_PANEL_DEMO_OFFLINE");
	public static final StringKey APPLET_PANEL_DEMO_CONFIRM_ACCEPTANCE_TITLE = new StringKey("APPLET_PANEL_DEMO_CONFIRM_ACCEPTANCE_TITLE");
	public static final StringKey APPLET_PANEL_DEMO_CONFIRM_ACCEPTANCE_BODY = new StringKey("APPLET_PANEL_DEMO_CONFIRM_ACCEPTANCE_BODY");
	public static final StringKey APPLET_PANEL_DEMO_CONFIRM_REJECTION_TITLE = new StringKey("APPLET_PANEL_DEMO_CONFIRM_REJECTION_TITLE");
	public static final StringKey APPLET_PANEL_DEMO_CONFIRM_REJECTION_BODY = new StringKey("APPLET_PANEL_DEMO_CONFIRM_REJECTION_BODY");
	
	// ReporterApprovalGui
	public static final StringKey REPORTER_APPROVAL_GUI_TITLE = new StringKey("REPORTER_APPROVAL_GUI_TITLE");
	/**
	 * Reporter-approval texts: a window title, a list title, an info line, an approval label and
	 * an edit title.
	 */
	public static final StringKey REPORTER_APPROVAL_GUI_LIST_TITLE = new StringKey("REPORTER_APPROVAL_GUI_LIST_TITLE");
	public static final StringKey REPORTER_APPROVAL_GUI_INFO = new StringKey("REPORTER_APPROVAL_GUI_INFO");
	public static final StringKey REPORTER_APPROVAL_GUI_APPROVAL = new StringKey("REPORTER_APPROVAL_GUI_APPROVAL");
	public static final StringKey REPORTER_APPROVAL_GUI_EDIT_TITLE = new StringKey("REPORTER_APPROVAL_GUI_EDIT_TITLE");

	// DesktopControlPanel
	public static final StringKey DESKTOP_CONTROL_PANEL_ALLOW_OTHERS_CONTROL = new StringKey("DESKTOP_CONTROL_PANEL_ALLOW_OTHERS_CONTROL");
	/**
	 * Desktop control panel texts: action labels, colour-quality choices, scaling choices, view
	 * modes and snapshot file texts.
	 */
	public static final StringKey DESKTOP_CONTROL_PANEL_SHOW_FULL_SCREEN = new StringKey("DESKTOP_CONTROL_PANEL_SHOW_FULL_SCREEN");
	public static final StringKey DESKTOP_CONTROL_PANEL_SNAPSHOT = new StringKey("DESKTOP_CONTROL_PANEL_SNAPSHOT");
	public static final StringKey DESKTOP_CONTROL_PANEL_CTRL_ALT_DEL = new StringKey("DESKTOP_CONTROL_PANEL_CTRL_ALT_DEL");
	public static final StringKey DESKTOP_CONTROL_PANEL_SAVE_SETTINGS = new StringKey("DESKTOP_CONTROL_PANEL_SAVE_SETTINGS");
	public static final StringKey DESKTOP_CONTROL_PANEL_CONTROLLING_USER = new StringKey("DESKTOP_CONTROL_PANEL_CONTROLLING_USER");
	public static final StringKey DESKTOP_CONTROL_PANEL_SCALING = new StringKey("DESKTOP_CONTROL_PANEL_SCALING");
	public static final StringKey DESKTOP_CONTROL_PANEL_COLOR_QUALITY = new StringKey("DESKTOP_CONTROL_PANEL_COLOR_QUALITY");
	public static final StringKey DESKTOP_CONTROL_PANEL_ACTIONS = new StringKey("DESKTOP_CONTROL_PANEL_ACTIONS");
	/**
	 * EXCELLENT, GOOD, MEDIUM, LOW and AUTOMATIC are independent entries. Nothing in this class
	 * ties them to numeric quality settings.
	 */
	public static final StringKey DESKTOP_CONTROL_PANEL_EXCELLENT = new StringKey("DESKTOP_CONTROL_PANEL_EXCELLENT");
	public static final StringKey DESKTOP_CONTROL_PANEL_GOOD = new StringKey("DESKTOP_CONTROL_PANEL_GOOD");
	public static final StringKey DESKTOP_CONTROL_PANEL_MEDIUM = new StringKey("DESKTOP_CONTROL_PANEL_MEDIUM");
	public static final StringKey DESKTOP_CONTROL_PANEL_LOW = new StringKey("DESKTOP_CONTROL_PANEL_LOW");
	public static final StringKey DESKTOP_CONTROL_PANEL_AUTOMATIC = new StringKey("DESKTOP_CONTROL_PANEL_AUTOMATIC");
	/**
	 * The PERCENT_ keys carry their number only in the entry name. Each still resolves through the
	 * bundle, so the displayed text is whatever the locale's entry holds.
	 */
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_50 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_50");
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_63 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_63");
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_75 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_75");
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_88 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_88");
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_100 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_100");
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_125 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_125");
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_150 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_150");
	public static final StringKey DESKTOP_CONTROL_PANEL_PERCENT_200 = new StringKey("DESKTOP_CONTROL_PANEL_PERCENT_200");
	public static final StringKey DESKTOP_CONTROL_PANEL_NOBODY = new StringKey("DESKTOP_CONTROL_PANEL_NOBODY");
	public static final StringKey DESKTOP_CONTROL_PANEL_VIEW_ONLY = new StringKey("DESKTOP_CONTROL_PANEL_VIEW_ONLY");
	public static final StringKey DESKTOP_CONTROL_PANEL_SAVE_SNAPSHOT = new StringKey("DESKTOP_CONTROL_PANEL_SAVE_SNAPSHOT");
	public static final StringKey DESKTOP_CONTROL_PANEL_GIF = new StringKey("DESKTOP_CONTROL_PANEL_GIF");
	public static final StringKey DESKTOP_CONTROL_PANEL_GIF_FILES = new StringKey("DESKTOP_CONTROL_PANEL_GIF_FILES");

	// BackupInfoDialog
	public static final StringKey BACKUP_INFO_DIALOG_TITLE = new StringKey("BACKUP_INFO_DIALOG_TITLE");
	/**
	 * A TITLE and BODY pair for the backup information dialog.
	 */
	public static final StringKey BACKUP_INFO_DIALOG_BODY = new StringKey("BACKUP_INFO_DIALOG_BODY");

	// WebDiskFrame
	public static final StringKey WEB_DISK_FRAME_RENAME_TITLE = new StringKey("WEB_DISK_FRAME_RENAME_TITLE");
	/**
	 * Web disk frame texts: rename, delete and replace confirmations, item actions, folder
	 * creation and a set of error bodies.
	 */
	public static final StringKey WEB_DISK_FRAME_RENAME_BODY = new StringKey("WEB_DISK_FRAME_RENAME_BODY");
	public static final StringKey WEB_DISK_FRAME_CONFIRM_DELETE_TITLE = new StringKey("WEB_DISK_FRAME_CONFIRM_DELETE_TITLE");
	public static final StringKey WEB_DISK_FRAME_CONFIRM_DELETE_BODY = new StringKey("WEB_DISK_FRAME_CONFIRM_DELETE_BODY");
	public static final StringKey WEB_DISK_FRAME_OPEN = new StringKey("WEB_DISK_FRAME_OPEN");
	public static final StringKey WEB_DISK_FRAME_DELETE = new StringKey("WEB_DISK_FRAME_DELETE");
	public static final StringKey WEB_DISK_FRAME_RENAME = new StringKey("WEB_DISK_FRAME_RENAME");
	public static final StringKey WEB_DISK_FRAME_CREATE_NEW_FOLDER = new StringKey("WEB_DISK_FRAME_CREATE_NEW_FOLDER");
	public static final StringKey WEB_DISK_FRAME_NEW_FOLDER = new StringKey("WEB_DISK_FRAME_NEW_FOLDER");
	public static final StringKey WEB_DISK_FRAME_CURRENT_LOCATION = new StringKey("WEB_DISK_FRAME_CURRENT_LOCATION");
	public static final StringKey WEB_DISK_FRAME_DELETE_ONLY_FOLDERS_BODY = new StringKey("WEB_DISK_FRAME_DELETE_ONLY_FOLDERS_BODY");
	public static final StringKey WEB_DISK_FRAME_CONFIRM_REPLACE_BODY = new StringKey("WEB_DISK_FRAME_CONFIRM_REPLACE_BODY");
	public static final StringKey WEB_DISK_FRAME_CONFIRM_REPLACE_TITLE = new StringKey("WEB_DISK_FRAME_CONFIRM_REPLACE_TITLE");
	public static final StringKey WEB_DISK_FRAME_NO_WRITE_PERMISSION_BODY = new StringKey("WEB_DISK_FRAME_NO_WRITE_PERMISSION_BODY");
	public static final StringKey WEB_DISK_FRAME_NO_DIRECTORY_DRAG_BODY = new StringKey("WEB_DISK_FRAME_NO_DIRECTORY_DRAG_BODY");
	/**
	 * The CHOOSE_NAME, COULD_NOT_CREATE, MAY_NOT_INCLUDE, MAY_NOT_BE_EMPTY and FILE_EXISTS bodies
	 * have no titles of their own. ERROR_TITLE is the one error title in this group.
	 */
	public static final StringKey WEB_DISK_FRAME_CHOOSE_NAME_BODY = new StringKey("WEB_DISK_FRAME_CHOOSE_NAME_BODY");
	public static final StringKey WEB_DISK_FRAME_COULD_NOT_CREATE_BODY = new StringKey("WEB_DISK_FRAME_COULD_NOT_CREATE_BODY");
	public static final StringKey WEB_DISK_FRAME_MAY_NOT_INCLUDE_BODY = new StringKey("WEB_DISK_FRAME_MAY_NOT_INCLUDE_BODY");
	public static final StringKey WEB_DISK_FRAME_MAY_NOT_BE_EMPTY_BODY = new StringKey("WEB_DISK_FRAME_MAY_NOT_BE_EMPTY_BODY");
	public static final StringKey WEB_DISK_FRAME_FILE_EXISTS_BODY = new StringKey("WEB_DISK_FRAME_FILE_EXISTS_BODY");
	public static final StringKey WEB_DISK_FRAME_ERROR_TITLE = new StringKey("WEB_DISK_FRAME_ERROR_TITLE");
	public static final StringKey WEB_DISK_FRAME_BLURB = new StringKey("WEB_DISK_FRAME_BLURB");


	//WebtopClientApp
	public static final StringKey WEBTOP_CLIENT_APP_FAILED_TO_GET_USER_DATA = new StringKey("WEBTOP_CLIENT_APP_FAILED_TO_GET_USER_DATA");
	/**
	 * Client-app messages for user-data failure, wrong registration data, a missing resource and
	 * logging out during a transfer. The last two come as TITLE and BODY pairs.
	 */
	public static final StringKey WEBTOP_CLIENT_APP_INCORRECT_REGISTRATION_INFORMATION = new StringKey("WEBTOP_CLIENT_APP_INCORRECT_REGISTRATION_INFORMATION");
	public static final StringKey WEBTOP_CLIENT_APP_RESOURCE_NOT_FOUND_TITLE = new StringKey("WEBTOP_CLIENT_APP_RESOURCE_NOT_FOUND_TITLE");
	public static final StringKey WEBTOP_CLIENT_APP_RESOURCE_NOT_FOUND_BODY = new StringKey("WEBTOP_CLIENT_APP_RESOURCE_NOT_FOUND_BODY");
	public static final StringKey WEBTOP_CLIENT_APP_LOGOUT_WHILE_TRANSFER_IN_PROGRESS_TITLE = new StringKey("WEBTOP_CLIENT_APP_LOGOUT_WHILE_TRANSFER_IN_PROGRESS_TITLE");
	public static final StringKey WEBTOP_CLIENT_APP_LOGOUT_WHILE_TRANSFER_IN_PROGRESS_BODY = new StringKey("WEBTOP_CLIENT_APP_LOGOUT_WHILE_TRANSFER_IN_PROGRESS_BODY");

	//WhoAmIDialog
	public static final StringKey WHO_AM_I_DIALOG_TITLE = new StringKey("WHO_AM_I_DIALOG_TITLE");
	/**
	 * Who-am-I dialog texts: field labels for user name, full name, email and computers, and two
	 * border titles.
	 */
	public static final StringKey WHO_AM_I_DIALOG_LABEL_USERNAME = new StringKey("WHO_AM_I_DIALOG_LABEL_USERNAME");
	public static final StringKey WHO_AM_I_DIALOG_LABEL_FULLNAME = new StringKey("WHO_AM_I_DIALOG_LABEL_FULLNAME");
	public static final StringKey WHO_AM_I_DIALOG_LABEL_EMAIL = new StringKey("WHO_AM_I_DIALOG_LABEL_EMAIL");
	public static final StringKey WHO_AM_I_DIALOG_LABEL_CURRENT_COMPUTER_NAME = new StringKey("WHO_AM_I_DIALOG_LABEL_CURRENT_COMPUTER_NAME");
	public static final StringKey WHO_AM_I_DIALOG_LABEL_ALL_COMPUTERS = new StringKey("WHO_AM_I_DIALOG_LABEL_ALL_COMPUTERS");
	public static final StringKey WHO_AM_I_DIALOG_BORDER_TITLE_NAME = new StringKey("WHO_AM_I_DIALOG_BORDER_TITLE_NAME");
	public static final StringKey WHO_AM_I_DIALOG_BORDER_TITLE_COMPUTERS = new StringKey("WHO_AM_I_DIALOG_BORDER_TITLE_COMPUTERS");

	//SelectFolderDialog
	public static final StringKey SELECT_FOLDER_DIALOG_BLURB = new StringKey("SELECT_FOLDER_DIALOG_BLURB");
	/**
	 * A BLURB and TITLE for the folder selection dialog.
	 */
	public static final StringKey SELECT_FOLDER_DIALOG_TITLE = new StringKey("SELECT_FOLDER_DIALOG_TITLE");

	//PermissionDriver
	public static final StringKey CANT_ACCESS_OWNER_IS_LIMITED = new StringKey("CANT_ACCESS_OWNER_IS_LIMITED");

	//StatusMessenger
	public static final StringKey STATUS_MESSENGER_MESSAGE_1 = new StringKey("STATUS_MESSENGER_MESSAGE_1");
	/**
	 * The four status messages are numbered _1 to _4, with no _0 entry, unlike the installer
	 * reminders.
	 */
	public static final StringKey STATUS_MESSENGER_MESSAGE_2 = new StringKey("STATUS_MESSENGER_MESSAGE_2");
	public static final StringKey STATUS_MESSENGER_MESSAGE_3 = new StringKey("STATUS_MESSENGER_MESSAGE_3");
	public static final StringKey STATUS_MESSENGER_MESSAGE_4 = new StringKey("STATUS_MESSENGER_MESSAGE_4");

	// Upsell messages
	public static final StringKey UPSELL_MESSAGE_0_US = new StringKey("UPSELL_MESSAGE_0_US");
	/**
	 * Upsell texts numbered by message and suffixed by variant. Not every number exists for every
	 * suffix, and get() throws MissingResourceException for a name the bundle lacks, so a key name
	 * built from a number and a suffix must match a declared entry.
	 */
	public static final StringKey UPSELL_MESSAGE_1_US = new StringKey("UPSELL_MESSAGE_1_US");
	public static final StringKey UPSELL_MESSAGE_1_PHILIPS = new StringKey("UPSELL_MESSAGE_1_PHILIPS");
	public static final StringKey UPSELL_MESSAGE_1_HGC = new StringKey("UPSELL_MESSAGE_1_HGC");
	public static final StringKey UPSELL_MESSAGE_2_US = new StringKey("UPSELL_MESSAGE_2_US");
	public static final StringKey UPSELL_MESSAGE_2_PHILIPS = new StringKey("UPSELL_MESSAGE_2_PHILIPS");
	public static final StringKey UPSELL_MESSAGE_2_HGC = new StringKey("UPSELL_MESSAGE_2_HGC");
	public static final StringKey UPSELL_MESSAGE_3_US = new StringKey("UPSELL_MESSAGE_3_US");
	public static final StringKey UPSELL_MESSAGE_3_PHILIPS = new StringKey("UPSELL_MESSAGE_3_PHILIPS");
	public static final StringKey UPSELL_MESSAGE_4_US = new StringKey("UPSELL_MESSAGE_4_US");
	
	// NAS Upsell Messages
	public static final StringKey UPSELL_MESSAGE_1_AWDNAS = new StringKey("UPSELL_MESSAGE_1_AWDNAS");
	/**
	 * Another numbered upsell series, using numbers 1, 2, 5 and 6.
	 */
	public static final StringKey UPSELL_MESSAGE_2_AWDNAS = new StringKey("UPSELL_MESSAGE_2_AWDNAS");
	public static final StringKey UPSELL_MESSAGE_5_AWDNAS = new StringKey("UPSELL_MESSAGE_5_AWDNAS");
	public static final StringKey UPSELL_MESSAGE_6_AWDNAS = new StringKey("UPSELL_MESSAGE_6_AWDNAS");
	
	// Office Upsell Messages
	public static final StringKey UPSELL_MESSAGE_1_AWDMBOFFICE = new StringKey("UPSELL_MESSAGE_1_AWDMBOFFICE");
	/**
	 * The same four numbers, 1, 2, 5 and 6, with a different suffix. Each is its own entry.
	 */
	public static final StringKey UPSELL_MESSAGE_2_AWDMBOFFICE = new StringKey("UPSELL_MESSAGE_2_AWDMBOFFICE");
	public static final StringKey UPSELL_MESSAGE_5_AWDMBOFFICE = new StringKey("UPSELL_MESSAGE_5_AWDMBOFFICE");
	public static final StringKey UPSELL_MESSAGE_6_AWDMBOFFICE = new StringKey("UPSELL_MESSAGE_6_AWDMBOFFICE");

	//DeviceTypes
	public static final StringKey DEVICE_TYPE_NAME_COMPUTER = new StringKey("DEVICE_TYPE_NAME_COMPUTER");
	/**
	 * Display names for the device types COMPUTER, DESKTOP, DRIVE, FOLDER, GROUP and VIDEO. They
	 * are bundle keys, distinct from the DEVICE_TYPE label near the top, which only names a
	 * placeholder.
	 */
	public static final StringKey DEVICE_TYPE_NAME_DESKTOP = new StringKey("DEVICE_TYPE_NAME_DESKTOP");
	public static final StringKey DEVICE_TYPE_NAME_DRIVE = new StringKey("DEVICE_TYPE_NAME_DRIVE");
	public static final StringKey DEVICE_TYPE_NAME_FOLDER = new StringKey("DEVICE_TYPE_NAME_FOLDER");
	public static final StringKey DEVICE_TYPE_NAME_GROUP = new StringKey("DEVICE_TYPE_NAME_GROUP");
	public static final StringKey DEVICE_TYPE_NAME_VIDEO = new StringKey("DEVICE_TYPE_NAME_VIDEO");

	public static final StringKey OWNER_NEEDS_TO_UPGRADE_MESSAGE = new StringKey("OWNER_NEEDS_TO_UPGRADE_MESSAGE");
	/**
	 * A MESSAGE and TITLE pair for an owner who must upgrade.
	 */
	public static final StringKey OWNER_NEEDS_TO_UPGRADE_TITLE = new StringKey("OWNER_NEEDS_TO_UPGRADE_TITLE");

	//UPGRADE
	public static final StringKey UPGRADE_USER_TRIED_TO_USE_YOUR_SHARE = new StringKey("UPGRADE_USER_TRIED_TO_USE_YOUR_SHARE");
	/**
	 * Upgrade dialog texts: two titles, an OK label and a message about another user trying a
	 * share.
	 */
	public static final StringKey UPGRADE_DIALOG_TITLE = new StringKey("UPGRADE_DIALOG_TITLE");
	public static final StringKey UPGRADE_DIALOG_TITLE_PREMIUM_FEATURES = new StringKey("UPGRADE_DIALOG_TITLE_PREMIUM_FEATURES");
	public static final StringKey UPGRADE_DIALOG_OK = new StringKey("UPGRADE_DIALOG_OK");

	//NETWORK_PROBLEM_DIALOG
	public static final StringKey NETWORK_PROBLEM_DIALOG_NAT_BODY = new StringKey("NETWORK_PROBLEM_DIALOG_NAT_BODY");
	/**
	 * Network problem dialogs for NAT and registration, each a BODY and TITLE pair.
	 */
	public static final StringKey NETWORK_PROBLEM_DIALOG_NAT_TITLE = new StringKey("NETWORK_PROBLEM_DIALOG_NAT_TITLE");
	public static final StringKey NETWORK_PROBLEM_DIALOG_REGISTRATION_BODY = new StringKey("NETWORK_PROBLEM_DIALOG_REGISTRATION_BODY");
	public static final StringKey NETWORK_PROBLEM_DIALOG_REGISTRATION_TITLE = new StringKey("NETWORK_PROBLEM_DIALOG_REGISTRATION_TITLE");

	public static final StringKey RESTRICTED_FILE_EXTENSIONS = new StringKey("RESTRICTED_FILE_EXTENSIONS");
	/**
	 * Two single entries with no title partners, looked up separately.
	 */
	public static final StringKey FILE_TRANSFER_ON = new StringKey("FILE_TRANSFER_ON");

	//TRANSFER_STATUS
	public static final StringKey TRANSFER_STATUS_DETAILS_NO_TRANSFERS_IN_PROGRESS =
	new StringKey("TRANSFER_STATUS_DETAILS_NO_TRANSFERS_IN_PROGRESS");
	/**
	 * Declarations in this group wrap onto a second line, and the quoted name on that line is
	 * still the entry name. Reading and writing each appear from two sides, YOU_ARE and OTHER_IS,
	 * as four separate entries.
	 */
	public static final StringKey TRANSFER_STATUS_DETAIL_ELEMENT_YOU_ARE_READING =
	new StringKey("TRANSFER_STATUS_DETAIL_ELEMENT_YOU_ARE_READING");
	public static final StringKey TRANSFER_STATUS_DETAIL_ELEMENT_OTHER_IS_WRITING =
	new StringKey("TRANSFER_STATUS_DETAIL_ELEMENT_OTHER_IS_WRITING");
	public static final StringKey TRANSFER_STATUS_DETAIL_ELEMENT_YOU_ARE_WRITING =
	new StringKey("TRANSFER_STATUS_DETAIL_ELEMENT_YOU_ARE_WRITING");
	public static final StringKey TRANSFER_STATUS_DETAIL_ELEMENT_OTHER_IS_READING =
	new StringKey("TRANSFER_STATUS_DETAIL_ELEMENT_OTHER_IS_READING");
	/**
	 * RECEIVING and SENDING are two more separate detail-element entries.
	 */
	public static final StringKey TRANSFER_STATUS_DETAIL_ELEMENT_RECEIVING =
	new StringKey("TRANSFER_STATUS_DETAIL_ELEMENT_RECEIVING");
	public static final StringKey TRANSFER_STATUS_DETAIL_ELEMENT_SENDING =
	new StringKey("TRANSFER_STATUS_DETAIL_ELEMENT_SENDING");

	/**
	 * The popup title is separate from the DONT_BUG_ME title below, so the two can be translated
	 * differently.
	 */
	public static final StringKey TRANSFER_STATUS_POPUP_TITLE =
	new StringKey("TRANSFER_STATUS_POPUP_TITLE");

	/**
	 * DONT_BUG_ME comes as a BODY and TITLE pair.
	 */
	public static final StringKey TRANSFER_STATUS_POPUP_DONT_BUG_ME_BODY =
	new StringKey("TRANSFER_STATUS_POPUP_DONT_BUG_ME_BODY");
	public static final StringKey TRANSFER_STATUS_POPUP_DONT_BUG_ME_TITLE =
	new StringKey("TRANSFER_STATUS_POPUP_DONT_BUG_ME_TITLE");

	//TRANSFER_STATUS_TAB
	public static final StringKey TRANSFER_STATUS_DETAILS_TITLE =
	new StringKey("TRANSFER_STATUS_DETAILS_TITLE");

	//WhyDisabledMessage
	public static final StringKey WHY_DISABLED_MESSAGE_TITLE = new StringKey("WHY_DISABLED_MESSAGE_TITLE");
	/**
	 * Two keys for the why-disabled feature: a message title and a menu item label.
	 */
	public static final StringKey WHY_DISABLED_WHY_MENU_ITEM = new StringKey("WHY_DISABLED_WHY_MENU_ITEM");

	//COMPUTER_REMOVER
	public static final StringKey COMPUTER_REMOVER_DIALOG_TITLE = new StringKey("COMPUTER_REMOVER_DIALOG_TITLE");
	/**
	 * A TITLE and BLURB for the computer remover dialog.
	 */
	public static final StringKey COMPUTER_REMOVER_DIALOG_BLURB = new StringKey("COMPUTER_REMOVER_DIALOG_BLURB");

	public static final StringKey NETWORK_ADDRESS_TRANSLATOR_DRIVER_CANT_TITLE = new StringKey("NETWORK_ADDRESS_TRANSLATOR_DRIVER_CANT_TITLE");
	/**
	 * A TITLE and BODY pair for the address-translation driver message.
	 */
	public static final StringKey NETWORK_ADDRESS_TRANSLATOR_DRIVER_CANT_BODY = new StringKey("NETWORK_ADDRESS_TRANSLATOR_DRIVER_CANT_BODY");

	//WIZARD_TEXT
	public static final StringKey WIZARD_MANAGER_TITLE = new StringKey("WIZARD_MANAGER_TITLE");
	/**
	 * Wizard buttons BACK, NEXT, CANCEL and FINISH are their own entries, separate from the
	 * generic CANCEL and BUTTON_CANCEL keys, so each wizard button reads its own text.
	 */
	public static final StringKey WIZARD_MANAGER_BACK = new StringKey("WIZARD_MANAGER_BACK");
	public static final StringKey WIZARD_MANAGER_NEXT = new StringKey("WIZARD_MANAGER_NEXT");
	public static final StringKey WIZARD_MANAGER_CANCEL = new StringKey("WIZARD_MANAGER_CANCEL");
	public static final StringKey WIZARD_MANAGER_FINISH = new StringKey("WIZARD_MANAGER_FINISH");
	public static final StringKey WIZARD_MANAGER_QUIT_BODY = new StringKey("WIZARD_MANAGER_QUIT_BODY");
	public static final StringKey WIZARD_MANAGER_QUIT_TITLE = new StringKey("WIZARD_MANAGER_QUIT_TITLE");
	/**
	 * BODY2 and BODY3 are two separate entries under the single UNABLE_TO_COMMUNICATE_TITLE.
	 */
	public static final StringKey WIZARD_MANAGER_UNABLE_TO_COMMUNICATE_BODY2 = new StringKey("WIZARD_MANAGER_UNABLE_TO_COMMUNICATE_BODY2");
	public static final StringKey WIZARD_MANAGER_UNABLE_TO_COMMUNICATE_BODY3 = new StringKey("WIZARD_MANAGER_UNABLE_TO_COMMUNICATE_BODY3");
	public static final StringKey WIZARD_MANAGER_UNABLE_TO_COMMUNICATE_TITLE = new StringKey("WIZARD_MANAGER_UNABLE_TO_COMMUNICATE_TITLE");
	/**
	 * User-choice panel texts: a blurb, yes and no registration answers, a registration label, a
	 * no-selection notice and, further down, a not-allowed notice.
	 */
	public static final StringKey WIZARD_PANEL_USER_CHOICE_BLURB = new StringKey("WIZARD_PANEL_USER_CHOICE_BLURB");
	public static final StringKey WIZARD_PANEL_USER_CHOICE_YES_REGISTERED = new StringKey("WIZARD_PANEL_USER_CHOICE_YES_REGISTERED");
	/**
	 * Some choice keys have a variant with an extra suffix. The variant is a distinct entry, not a
	 * fallback for the plain one.
	 */
	public static final StringKey WIZARD_PANEL_USER_CHOICE_YES_REGISTERED_WD_NAS = new StringKey("WIZARD_PANEL_USER_CHOICE_YES_REGISTERED_WD_NAS");
	public static final StringKey WIZARD_PANEL_USER_CHOICE_NO_REGISTERED = new StringKey("WIZARD_PANEL_USER_CHOICE_NO_REGISTERED");
	public static final StringKey WIZARD_PANEL_USER_CHOICE_NO_REGISTERED_WD_NAS = new StringKey("WIZARD_PANEL_USER_CHOICE_NO_REGISTERED_WD_NAS");
	public static final StringKey WIZARD_PANEL_USER_CHOICE_REGISTRATION = new StringKey("WIZARD_PANEL_USER_CHOICE_REGISTRATION");
	public static final StringKey WIZARD_PANEL_USER_CHOICE_NO_SELECTION = new StringKey("WIZARD_PANEL_USER_CHOICE_NO_SELECTION");
	/**
	 * Install-choice panel texts: an identify prompt, a have-installed question and yes and no
	 * answers.
	 */
	public static final StringKey WIZARD_PANEL_INSTALL_CHOICE_IDENTIFY = new StringKey("WIZARD_PANEL_INSTALL_CHOICE_IDENTIFY");
	public static final StringKey WIZARD_PANEL_INSTALL_CHOICE_HAVE_INSTALLED = new StringKey("WIZARD_PANEL_INSTALL_CHOICE_HAVE_INSTALLED");
	public static final StringKey WIZARD_PANEL_INSTALL_CHOICE_YES_INSTALLED = new StringKey("WIZARD_PANEL_INSTALL_CHOICE_YES_INSTALLED");
	public static final StringKey WIZARD_PANEL_INSTALL_CHOICE_NO_INSTALLED = new StringKey("WIZARD_PANEL_INSTALL_CHOICE_NO_INSTALLED");
	/**
	 * Install-new panel texts: identify prompt, placement note, computer-name label and note, a
	 * no-standby checkbox and suggested names.
	 */
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_IDENTIFY = new StringKey("WIZARD_PANEL_INSTALL_NEW_IDENTIFY");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_APPEARS_BELOW = new StringKey("WIZARD_PANEL_INSTALL_NEW_APPEARS_BELOW");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_COMPUTER_NAME = new StringKey("WIZARD_PANEL_INSTALL_NEW_COMPUTER_NAME");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_COMPUTER_NAME_NOTE = new StringKey("WIZARD_PANEL_INSTALL_NEW_COMPUTER_NAME_NOTE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_NO_STANDBY_CHECKBOX = new StringKey("WIZARD_PANEL_INSTALL_NEW_NO_STANDBY_CHECKBOX");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_SUGGESTED_NAMES = new StringKey("WIZARD_PANEL_INSTALL_NEW_SUGGESTED_NAMES");
	/**
	 * Error dialogs for the new installation, each as BODY and TITLE pairs for a name that cannot
	 * be reused, failed registration and an empty entry.
	 */
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_CANNOT_USE_AGAIN_BODY = new StringKey("WIZARD_PANEL_INSTALL_NEW_CANNOT_USE_AGAIN_BODY");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_CANNOT_USE_AGAIN_TITLE = new StringKey("WIZARD_PANEL_INSTALL_NEW_CANNOT_USE_AGAIN_TITLE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_UNABLE_TO_REGISTER_BODY = new StringKey("WIZARD_PANEL_INSTALL_NEW_UNABLE_TO_REGISTER_BODY");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_UNABLE_TO_REGISTER_TITLE = new StringKey("WIZARD_PANEL_INSTALL_NEW_UNABLE_TO_REGISTER_TITLE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_EMPTY_ERROR_TITLE = new StringKey("WIZARD_PANEL_INSTALL_NEW_EMPTY_ERROR_TITLE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_EMPTY_ERROR_BODY = new StringKey("WIZARD_PANEL_INSTALL_NEW_EMPTY_ERROR_BODY");
	/**
	 * Error bodies for the new-installation step are split by cause: a general PLEASE_CORRECT, a
	 * name that is too long, empty or has invalid characters. ERROR_TITLE is the one title among
	 * them.
	 */
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_ERROR_TITLE = new StringKey("WIZARD_PANEL_INSTALL_NEW_ERROR_TITLE");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_PLEASE_CORRECT = new StringKey("WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_PLEASE_CORRECT");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_NAME_TOO_LONG = new StringKey("WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_NAME_TOO_LONG");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_NAME_IS_EMPTY = new StringKey("WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_NAME_IS_EMPTY");
	public static final StringKey WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_NAME_INVALID_CHARACTERS = new StringKey("WIZARD_PANEL_INSTALL_NEW_ERROR_BODY_NAME_INVALID_CHARACTERS");
	/**
	 * Install-old panel texts: a previously-registered pair, identify and select prompts and an
	 * unable-to-register pair.
	 */
	public static final StringKey WIZARD_PANEL_INSTALL_OLD_PREVIOUSLY_REGISTERED_BODY = new StringKey("WIZARD_PANEL_INSTALL_OLD_PREVIOUSLY_REGISTERED_BODY");
	public static final StringKey WIZARD_PANEL_INSTALL_OLD_PREVIOUSLY_REGISTERED_TITLE = new StringKey("WIZARD_PANEL_INSTALL_OLD_PREVIOUSLY_REGISTERED_TITLE");
	public static final StringKey WIZARD_PANEL_INSTALL_OLD_IDENTIFY = new StringKey("WIZARD_PANEL_INSTALL_OLD_IDENTIFY");
	public static final StringKey WIZARD_PANEL_INSTALL_OLD_SELECT = new StringKey("WIZARD_PANEL_INSTALL_OLD_SELECT");
	public static final StringKey WIZARD_PANEL_INSTALL_OLD_UNABLE_TO_REGISTER_BODY = new StringKey("WIZARD_PANEL_INSTALL_OLD_UNABLE_TO_REGISTER_BODY");
	public static final StringKey WIZARD_PANEL_INSTALL_OLD_UNABLE_TO_REGISTER_TITLE = new StringKey("WIZARD_PANEL_INSTALL_OLD_UNABLE_TO_REGISTER_TITLE");
	/**
	 * SUCCESS_INFO keys are short pieces such as TO_YOUR and STORAGE_DEVICE. get() returns each
	 * piece alone and does no joining.
	 */
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_EXCLAMATION = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_EXCLAMATION");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_CREATED = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_CREATED");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_ADDED_FIRST = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_ADDED_FIRST");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_NEXT = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_NEXT");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_ACCESS_OTHER = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_ACCESS_OTHER");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_DOWNLOAD = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_DOWNLOAD");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_NOW_ADDED = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_NOW_ADDED");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_TO_YOUR = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_TO_YOUR");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_STORAGE_DEVICE = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_STORAGE_DEVICE");
	public static final StringKey WIZARD_PANEL_SUCCESS_INFO_SUCCESS_THANK_YOU = new StringKey("WIZARD_PANEL_SUCCESS_INFO_SUCCESS_THANK_YOU");
	/**
	 * Login panel texts: a blurb, a heading, field labels and two failure messages, WRONG and
	 * FAILED.
	 */
	public static final StringKey WIZARD_PANEL_USER_LOGIN_BLURB = new StringKey("WIZARD_PANEL_USER_LOGIN_BLURB");
	public static final StringKey WIZARD_PANEL_USER_LOGIN_LOGIN = new StringKey("WIZARD_PANEL_USER_LOGIN_LOGIN");
	public static final StringKey WIZARD_PANEL_USER_LOGIN_USERNAME = new StringKey("WIZARD_PANEL_USER_LOGIN_USERNAME");
	public static final StringKey WIZARD_PANEL_USER_LOGIN_PASSWORD = new StringKey("WIZARD_PANEL_USER_LOGIN_PASSWORD");
	public static final StringKey WIZARD_PANEL_USER_LOGIN_WRONG = new StringKey("WIZARD_PANEL_USER_LOGIN_WRONG");
	public static final StringKey WIZARD_PANEL_USER_LOGIN_FAILED = new StringKey("WIZARD_PANEL_USER_LOGIN_FAILED");
	/**
	 * User-profile panel texts: headings, the question labels and the OR_MORE suffix, followed by
	 * numbered answer lists.
	 */
	public static final StringKey WIZARD_PANEL_USER_PROFILE_CREATE = new StringKey("WIZARD_PANEL_USER_PROFILE_CREATE");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_QUESTIONS = new StringKey("WIZARD_PANEL_USER_PROFILE_QUESTIONS");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_HOW_MANY = new StringKey("WIZARD_PANEL_USER_PROFILE_HOW_MANY");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_TYPE_COMPANY = new StringKey("WIZARD_PANEL_USER_PROFILE_TYPE_COMPANY");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_GENDER = new StringKey("WIZARD_PANEL_USER_PROFILE_GENDER");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_ZIP = new StringKey("WIZARD_PANEL_USER_PROFILE_ZIP");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COUNTRY = new StringKey("WIZARD_PANEL_USER_PROFILE_COUNTRY");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_HEAR_ABOUT = new StringKey("WIZARD_PANEL_USER_PROFILE_HEAR_ABOUT");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OR_MORE = new StringKey("WIZARD_PANEL_USER_PROFILE_OR_MORE");
	/**
	 * Numbered profile entries. The list lengths differ: 4 here, 10 occupations, 12 company
	 * descriptions, 8 employee counts, 10 ages and 5 media, all numbered from _1.
	 */
	public static final StringKey WIZARD_PANEL_USER_PROFILE_1 = new StringKey("WIZARD_PANEL_USER_PROFILE_1");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_2 = new StringKey("WIZARD_PANEL_USER_PROFILE_2");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_3 = new StringKey("WIZARD_PANEL_USER_PROFILE_3");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_4 = new StringKey("WIZARD_PANEL_USER_PROFILE_4");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_1 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_1");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_2 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_2");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_3 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_3");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_4 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_4");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_5 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_5");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_6 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_6");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_7 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_7");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_8 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_8");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_9 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_9");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OCCUPATION_10 = new StringKey("WIZARD_PANEL_USER_PROFILE_OCCUPATION_10");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_1 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_1");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_2 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_2");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_3 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_3");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_4 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_4");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_5 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_5");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_6 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_6");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_7 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_7");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_8 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_8");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_9 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_9");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_10 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_10");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_11 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_11");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_12 = new StringKey("WIZARD_PANEL_USER_PROFILE_COMPANY_DESC_12");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_1 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_1");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_2 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_2");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_3 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_3");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_4 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_4");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_5 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_5");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_6 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_6");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_7 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_7");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_8 = new StringKey("WIZARD_PANEL_USER_PROFILE_EMPLOYEE_COUNT_8");
	/**
	 * The gender answers are a named MALE and FEMALE pair, not a numbered list.
	 */
	public static final StringKey WIZARD_PANEL_USER_PROFILE_GENDER_MALE = new StringKey("WIZARD_PANEL_USER_PROFILE_GENDER_MALE");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_GENDER_FEMALE = new StringKey("WIZARD_PANEL_USER_PROFILE_GENDER_FEMALE");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_1 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_1");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_2 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_2");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_3 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_3");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_4 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_4");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_5 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_5");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_6 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_6");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_7 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_7");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_8 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_8");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_9 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_9");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_AGE_10 = new StringKey("WIZARD_PANEL_USER_PROFILE_AGE_10");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_MEDIA_1 = new StringKey("WIZARD_PANEL_USER_PROFILE_MEDIA_1");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_MEDIA_2 = new StringKey("WIZARD_PANEL_USER_PROFILE_MEDIA_2");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_MEDIA_3 = new StringKey("WIZARD_PANEL_USER_PROFILE_MEDIA_3");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_MEDIA_4 = new StringKey("WIZARD_PANEL_USER_PROFILE_MEDIA_4");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_MEDIA_5 = new StringKey("WIZARD_PANEL_USER_PROFILE_MEDIA_5");
	/**
	 * OR_ABOVE is separate from OR_MORE near the start of the profile group, so both suffix texts
	 * are translated on their own.
	 */
	public static final StringKey WIZARD_PANEL_USER_PROFILE_OR_ABOVE = new StringKey("WIZARD_PANEL_USER_PROFILE_OR_ABOVE");
	/**
	 * Profile failure texts: CANT_COMMUNICATE and a general ERROR.
	 */
	public static final StringKey WIZARD_PANEL_USER_PROFILE_CANT_COMMUNICATE = new StringKey("WIZARD_PANEL_USER_PROFILE_CANT_COMMUNICATE");
	public static final StringKey WIZARD_PANEL_USER_PROFILE_ERROR = new StringKey("WIZARD_PANEL_USER_PROFILE_ERROR");
	/**
	 * User-create panel texts: blurb, heading, field labels with confirm variants, and notices.
	 */
	public static final StringKey WIZARD_PANEL_USER_CREATE_BLURB = new StringKey("WIZARD_PANEL_USER_CREATE_BLURB");
	public static final StringKey WIZARD_PANEL_USER_CREATE_CREATE = new StringKey("WIZARD_PANEL_USER_CREATE_CREATE");
	public static final StringKey WIZARD_PANEL_USER_CREATE_USERNAME = new StringKey("WIZARD_PANEL_USER_CREATE_USERNAME");
	public static final StringKey WIZARD_PANEL_USER_CREATE_PASSWORD = new StringKey("WIZARD_PANEL_USER_CREATE_PASSWORD");
	public static final StringKey WIZARD_PANEL_USER_CREATE_CONFIRM_PASSWORD = new StringKey("WIZARD_PANEL_USER_CREATE_CONFIRM_PASSWORD");
	public static final StringKey WIZARD_PANEL_USER_CREATE_EMAIL = new StringKey("WIZARD_PANEL_USER_CREATE_EMAIL");
	public static final StringKey WIZARD_PANEL_USER_CREATE_CONFIRM_EMAIL = new StringKey("WIZARD_PANEL_USER_CREATE_CONFIRM_EMAIL");
	public static final StringKey WIZARD_PANEL_USER_CREATE_FIRST_NAME = new StringKey("WIZARD_PANEL_USER_CREATE_FIRST_NAME");
	public static final StringKey WIZARD_PANEL_USER_CREATE_LAST_NAME = new StringKey("WIZARD_PANEL_USER_CREATE_LAST_NAME");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR");
	public static final StringKey WIZARD_PANEL_USER_CREATE_NOW_AUTH_BODY = new StringKey("WIZARD_PANEL_USER_CREATE_NOW_AUTH_BODY");
	public static final StringKey WIZARD_PANEL_USER_CREATE_NOW_AUTH_TITLE = new StringKey("WIZARD_PANEL_USER_CREATE_NOW_AUTH_TITLE");
	/**
	 * Server-side failure messages: communication failure and user name or email already in use.
	 */
	public static final StringKey WIZARD_PANEL_USER_CREATE_COULD_NOT_COMMUNICATE = new StringKey("WIZARD_PANEL_USER_CREATE_COULD_NOT_COMMUNICATE");
	public static final StringKey WIZARD_PANEL_USER_CREATE_USERNAME_IN_USE = new StringKey("WIZARD_PANEL_USER_CREATE_USERNAME_IN_USE");
	public static final StringKey WIZARD_PANEL_USER_CREATE_EMAIL_IN_USE = new StringKey("WIZARD_PANEL_USER_CREATE_EMAIL_IN_USE");
	/**
	 * Third-party info and a privacy-policy link text are separate entries looked up like any
	 * other.
	 */
	public static final StringKey WIZARD_PANEL_USER_CREATE_3RD_PARTY_INFO = new StringKey("WIZARD_PANEL_USER_CREATE_3RD_PARTY_INFO");
	public static final StringKey WIZARD_PANEL_USER_CREATE_PRIVACY_POLICY_LINK = new StringKey("WIZARD_PANEL_USER_CREATE_PRIVACY_POLICY_LINK");
	public static final StringKey WIZARD_PANEL_USER_CREATE_EMAIL_NOTICE = new StringKey("WIZARD_PANEL_USER_CREATE_EMAIL_NOTICE");
	public static final StringKey WIZARD_PANEL_USER_CREATE_PASSWORD_NOTICE = new StringKey("WIZARD_PANEL_USER_CREATE_PASSWORD_NOTICE");
	/**
	 * An error title plus error bodies split by field (email, password, user name, first and last
	 * name) and by cause.
	 */
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_TITLE = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_TITLE");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_PLEASE_CORRECT = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_PLEASE_CORRECT");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_EMPTY = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_EMPTY");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_TOO_LONG = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_TOO_LONG");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_IMPROPER_FORMAT = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_IMPROPER_FORMAT");
	/**
	 * EMAIL_INVALID_CHARACTER and EMAIL_INVALID_CHARACTERS differ only by the final S, and both
	 * are declared. Picking the singular or plural entry is up to the caller, and mixing them up
	 * still compiles.
	 */
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_INVALID_CHARACTER = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_INVALID_CHARACTER");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_INVALID_CHARACTERS = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_INVALID_CHARACTERS");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_MISMATCH = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_EMAIL_MISMATCH");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_TOO_SHORT = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_TOO_SHORT");
	/**
	 * The same singular and plural pair exists for passwords, followed by TOO_LONG and MISMATCH
	 * bodies.
	 */
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_INVALID_CHARACTER = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_INVALID_CHARACTER");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_INVALID_CHARACTERS = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_INVALID_CHARACTERS");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_TOO_LONG = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_TOO_LONG");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_MISMATCH = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_PASSWORD_MISMATCH");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_USERNAME_EMPTY = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_USERNAME_EMPTY");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_USERNAME_INVALID_CHARACTERS = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_USERNAME_INVALID_CHARACTERS");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_USERNAME_TOO_LONG = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_USERNAME_TOO_LONG");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_FIRST_NAME_EMPTY = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_FIRST_NAME_EMPTY");
	/**
	 * FIRST_NAME and LAST_NAME each have EMPTY, CONTAINS_SPACE and TOO_LONG bodies, in the same
	 * order.
	 */
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_FIRST_NAME_CONTAINS_SPACE = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_FIRST_NAME_CONTAINS_SPACE");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_FIRST_NAME_TOO_LONG = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_FIRST_NAME_TOO_LONG");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_LAST_NAME_EMPTY = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_LAST_NAME_EMPTY");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_LAST_NAME_CONTAINS_SPACE = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_LAST_NAME_CONTAINS_SPACE");
	public static final StringKey WIZARD_PANEL_USER_CREATE_ERROR_BODY_LAST_NAME_TOO_LONG = new StringKey("WIZARD_PANEL_USER_CREATE_ERROR_BODY_LAST_NAME_TOO_LONG");

	// UpdateDialog
	public static final StringKey UPDATE_DIALOG_TITLE = new StringKey("UPDATE_DIALOG_TITLE");
	/**
	 * Update dialog texts: status lines, install-now and install-later buttons, auto-install
	 * wording and delay choices.
	 */
	public static final StringKey UPDATE_DIALOG_UPDATE_READY = new StringKey("UPDATE_DIALOG_UPDATE_READY");
	public static final StringKey UPDATE_DIALOG_UPDATE_DOWNLOADED = new StringKey("UPDATE_DIALOG_UPDATE_DOWNLOADED");
	public static final StringKey UPDATE_DIALOG_WILL_AUTO_INSTALL_IN = new StringKey("UPDATE_DIALOG_WILL_AUTO_INSTALL_IN");
	public static final StringKey UPDATE_DIALOG_UPDATE_LATER_IF_IN_USE = new StringKey("UPDATE_DIALOG_UPDATE_LATER_IF_IN_USE");
	public static final StringKey UPDATE_DIALOG_INSTALL_LATER = new StringKey("UPDATE_DIALOG_INSTALL_LATER");
	public static final StringKey UPDATE_DIALOG_INSTALL_NOW = new StringKey("UPDATE_DIALOG_INSTALL_NOW");
	public static final StringKey UPDATE_DIALOG_AUTO_INSTALL_IN = new StringKey("UPDATE_DIALOG_AUTO_INSTALL_IN");
	/**
	 * The TIME_ keys hold the delay choices as text only. This class never reads the durations in
	 * their names.
	 */
	public static final StringKey UPDATE_DIALOG_TIME_5_MINUTES = new StringKey("UPDATE_DIALOG_TIME_5_MINUTES");
	public static final StringKey UPDATE_DIALOG_TIME_30_MINUTES = new StringKey("UPDATE_DIALOG_TIME_30_MINUTES");
	public static final StringKey UPDATE_DIALOG_TIME_1_HOUR = new StringKey("UPDATE_DIALOG_TIME_1_HOUR");
	public static final StringKey UPDATE_DIALOG_TIME_6_HOURS = new StringKey("UPDATE_DIALOG_TIME_6_HOURS");
	public static final StringKey UPDATE_DIALOG_TIME_12_HOURS = new StringKey("UPDATE_DIALOG_TIME_12_HOURS");

	//PREFERENCES_DIALOG //

	public static final StringKey PREFERENCES_FRAME_TITLE = new StringKey("PREFERENCES_FRAME_TITLE");
	/**
	 * Preferences frame texts: title, a not-allowed notice, option labels and a tooltip.
	 */
	public static final StringKey PREFERENCES_FRAME_NOT_ALLOWED = new StringKey("PREFERENCES_FRAME_NOT_ALLOWED");
	public static final StringKey PREFERENCES_FRAME_LOGOFF_ON_SCREENSAVER = new StringKey("PREFERENCES_FRAME_LOGOFF_ON_SCREENSAVER");
	public static final StringKey PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION = new StringKey("PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION");
	public static final StringKey PREFERENCES_FRAME_ONLY_THE_OWNER = new StringKey("PREFERENCES_FRAME_ONLY_THE_OWNER");
	public static final StringKey PREFERENCES_FRAME_EDIT_USER_PROFILE = new StringKey("PREFERENCES_FRAME_EDIT_USER_PROFILE");
	public static final StringKey PREFERENCES_FRAME_SET_NO_STANDBY = new StringKey("PREFERENCES_FRAME_SET_NO_STANDBY");
	public static final StringKey PREFERENCES_FRAME_SET_NO_STANDBY_TOOLTIP = new StringKey("PREFERENCES_FRAME_SET_NO_STANDBY_TOOLTIP");
	public static final StringKey PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING = new StringKey("PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING");
	/**
	 * The no-standby OK dialog keys put BODY before TITLE, as most pairs in this file do.
	 */
	public static final StringKey PREFERENCES_FRAME_SET_NO_STANDBY_OK_DIALOG_BODY = new StringKey("PREFERENCES_FRAME_SET_NO_STANDBY_OK_DIALOG_BODY");
	public static final StringKey PREFERENCES_FRAME_SET_NO_STANDBY_OK_DIALOG_TITLE = new StringKey("PREFERENCES_FRAME_SET_NO_STANDBY_OK_DIALOG_TITLE");

	//AbstractHomeFrame.java
	public static final StringKey TX_HOME_FRAME_ONLINE = new StringKey("TX_HOME_FRAME_ONLINE");
	/**
	 * ONLINE and OFFLINE labels plus the reason notes are disabled, as three separate entries.
	 */
	public static final StringKey TX_HOME_FRAME_OFFLINE = new StringKey("TX_HOME_FRAME_OFFLINE");
	public static final StringKey TX_HOME_FRAME_REASON_FOR_NOTES_DISABLED = new StringKey("TX_HOME_FRAME_REASON_FOR_NOTES_DISABLED");

	//SECURITY_MONITOR
	public static final StringKey SECURITY_MONITOR_TREE_CELL_RENDERER_AT = new StringKey("SECURITY_MONITOR_TREE_CELL_RENDERER_AT");
	
	//SHARING_TAB
	public static final StringKey SHARING_TAB_DISABLED_EXPLANATION_FOLDER = new StringKey("SHARING_TAB_DISABLED_EXPLANATION_FOLDER");
	/**
	 * Sharing-tab explanations for why sharing is disabled, one per device kind, and empty-list
	 * texts for invitees and non-invitees.
	 */
	public static final StringKey SHARING_TAB_DISABLED_EXPLANATION_CAMERA = new StringKey("SHARING_TAB_DISABLED_EXPLANATION_CAMERA");
	public static final StringKey SHARING_TAB_DISABLED_EXPLANATION_DESKTOP = new StringKey("SHARING_TAB_DISABLED_EXPLANATION_DESKTOP");
	public static final StringKey SHARING_TAB_EMPTY_INFO_TEXT_INVITEE = new StringKey("SHARING_TAB_EMPTY_INFO_TEXT_INVITEE");
	public static final StringKey SHARING_TAB_EMPTY_INFO_TEXT_NOT_INVITEE = new StringKey("SHARING_TAB_EMPTY_INFO_TEXT_NOT_INVITEE");
	/**
	 * Tree cell renderer fragments: location, device, not shared and not yet accepted. A USERNAME
	 * renderer key is declared further down under a second SHARING_TAB comment.
	 */
	public static final StringKey SHARING_TAB_TREE_CELL_RENDERER_LOCATED_ON = new StringKey("SHARING_TAB_TREE_CELL_RENDERER_LOCATED_ON");
	public static final StringKey SHARING_TAB_TREE_CELL_RENDERER_DEVICE = new StringKey("SHARING_TAB_TREE_CELL_RENDERER_DEVICE");
	public static final StringKey SHARING_TAB_TREE_CELL_RENDERER_NOT_SHARED = new StringKey("SHARING_TAB_TREE_CELL_RENDERER_NOT_SHARED");
	public static final StringKey SHARING_TAB_TREE_CELL_RENDERER_NOT_YET_ACCEPTED = new StringKey("SHARING_TAB_TREE_CELL_RENDERER_NOT_YET_ACCEPTED");
	/**
	 * FIRST_LINE and SINGLE_USER bodies come in KNOWN_COMPUTER and UNKNOWN_COMPUTER forms, while
	 * ADDITIONAL_USER has one form.
	 */
	public static final StringKey SHARING_TAB_SUCCESSFUL_SHARE_TITLE = new StringKey("SHARING_TAB_SUCCESSFUL_SHARE_TITLE");
	public static final StringKey SHARING_TAB_SUCCESSFUL_SHARE_BODY_FIRST_LINE_KNOWN_COMPUTER = new StringKey("SHARING_TAB_SUCCESSFUL_SHARE_BODY_FIRST_LINE_KNOWN_COMPUTER");
	public static final StringKey SHARING_TAB_SUCCESSFUL_SHARE_BODY_FIRST_LINE_UNKNOWN_COMPUTER = new StringKey("SHARING_TAB_SUCCESSFUL_SHARE_BODY_FIRST_LINE_UNKNOWN_COMPUTER");
	public static final StringKey SHARING_TAB_SUCCESSFUL_SHARE_BODY_ADDITIONAL_USER = new StringKey("SHARING_TAB_SUCCESSFUL_SHARE_BODY_ADDITIONAL_USER");
	public static final StringKey SHARING_TAB_SUCCESSFUL_SHARE_BODY_SINGLE_USER_KNOWN_COMPUTER = new StringKey("SHARING_TAB_SUCCESSFUL_SHARE_BODY_SINGLE_USER_KNOWN_COMPUTER");
	public static final StringKey SHARING_TAB_SUCCESSFUL_SHARE_BODY_SINGLE_USER_UNKNOWN_COMPUTER = new StringKey("SHARING_TAB_SUCCESSFUL_SHARE_BODY_SINGLE_USER_UNKNOWN_COMPUTER");
	
	// NodeRegistrationPanel
	public static final StringKey NODE_REGISTRATION_SELECT_INSTALLED = new StringKey("NODE_REGISTRATION_SELECT_INSTALLED");

	// Name mapping
	public static final StringKey DISK_NAME_TRACKER_NOT_ENOUGH_LETTERS_1 = new StringKey("DISK_NAME_TRACKER_NOT_ENOUGH_LETTERS_1");
	/**
	 * Three NOT_ENOUGH_LETTERS entries numbered _1 to _3, then connection, shared and disk texts
	 * for the name tracker.
	 */
	public static final StringKey DISK_NAME_TRACKER_NOT_ENOUGH_LETTERS_2 = new StringKey("DISK_NAME_TRACKER_NOT_ENOUGH_LETTERS_2");
	public static final StringKey DISK_NAME_TRACKER_NOT_ENOUGH_LETTERS_3 = new StringKey("DISK_NAME_TRACKER_NOT_ENOUGH_LETTERS_3");
	public static final StringKey DISK_NAME_TRACKER_COULD_NOT_CONNECT = new StringKey("DISK_NAME_TRACKER_COULD_NOT_CONNECT");
	public static final StringKey DISK_NAME_TRACKER_SHARED = new StringKey("DISK_NAME_TRACKER_SHARED");
	public static final StringKey DISK_NAME_TRACKER_DISK = new StringKey("DISK_NAME_TRACKER_DISK");
	
	// IntroInfoFrame
	public static final StringKey INTRO_INFO_FRAME_WELCOME = new StringKey("INTRO_INFO_FRAME_WELCOME");
	/**
	 * Intro frame texts: welcome, explanations, title, close and manage labels, login, a
	 * don't-show option and one entry per remote device kind.
	 */
	public static final StringKey INTRO_INFO_FRAME_LOWER_RIGHT_ICON = new StringKey("INTRO_INFO_FRAME_LOWER_RIGHT_ICON");
	public static final StringKey INTRO_INFO_FRAME_YOU_CAN_USE_MIONET = new StringKey("INTRO_INFO_FRAME_YOU_CAN_USE_MIONET");
	public static final StringKey INTRO_INFO_FRAME_TITLE = new StringKey("INTRO_INFO_FRAME_TITLE");
	public static final StringKey INTRO_INFO_FRAME_CLOSE_WINDOW = new StringKey("INTRO_INFO_FRAME_CLOSE_WINDOW");
	public static final StringKey INTRO_INFO_FRAME_MANAGE = new StringKey("INTRO_INFO_FRAME_MANAGE");
	/**
	 * A second welcome entry with a suffix. It is a separate key, not a replacement for
	 * INTRO_INFO_FRAME_WELCOME.
	 */
	public static final StringKey INTRO_INFO_FRAME_WELCOME_WD_NAS = new StringKey("INTRO_INFO_FRAME_WELCOME_WD_NAS");
	public static final StringKey INTRO_INFO_FRAME_LOGIN = new StringKey("INTRO_INFO_FRAME_LOGIN");
	public static final StringKey INTRO_INFO_FRAME_DONT_SHOW = new StringKey("INTRO_INFO_FRAME_DONT_SHOW");
	public static final StringKey INTRO_INFO_FRAME_REMOTE_CAMERAS = new StringKey("INTRO_INFO_FRAME_REMOTE_CAMERAS");
	public static final StringKey INTRO_INFO_FRAME_REMOTE_DESKTOPS = new StringKey("INTRO_INFO_FRAME_REMOTE_DESKTOPS");
	public static final StringKey INTRO_INFO_FRAME_REMOTE_FOLDERS = new StringKey("INTRO_INFO_FRAME_REMOTE_FOLDERS");
	
	// VideoClientGUI
	public static final StringKey VIDEO_CLIENT_PLAY = new StringKey("VIDEO_CLIENT_PLAY");
	/**
	 * Video client texts: play and stop, snapshot saving and filter, and TITLE and BODY pairs for
	 * removed permission, denied snapshot access and a camera that cannot be opened.
	 */
	public static final StringKey VIDEO_CLIENT_STOP = new StringKey("VIDEO_CLIENT_STOP");
	public static final StringKey VIDEO_CLIENT_SAVE_FILTER_DESCRIPTION = new StringKey("VIDEO_CLIENT_SAVE_FILTER_DESCRIPTION");
	public static final StringKey VIDEO_CLIENT_SAVE_SNAPSHOT = new StringKey("VIDEO_CLIENT_SAVE_SNAPSHOT");
	public static final StringKey VIDEO_CLIENT_PERMISSION_REMOVED_BODY = new StringKey("VIDEO_CLIENT_PERMISSION_REMOVED_BODY");
	public static final StringKey VIDEO_CLIENT_PERMISSION_REMOVED_TITLE = new StringKey("VIDEO_CLIENT_PERMISSION_REMOVED_TITLE");
	public static final StringKey VIDEO_CLIENT_SNAPSHOT_ACCESS_DENIED_ERROR_BODY = new StringKey("VIDEO_CLIENT_SNAPSHOT_ACCESS_DENIED_ERROR_BODY");
	public static final StringKey VIDEO_CLIENT_SNAPSHOT_ACCESS_DENIED_ERROR_TITLE = new StringKey("VIDEO_CLIENT_SNAPSHOT_ACCESS_DENIED_ERROR_TITLE");
	public static final StringKey VIDEO_CLIENT_UNABLE_TO_OPEN_CAMERA_TITLE = new StringKey("VIDEO_CLIENT_UNABLE_TO_OPEN_CAMERA_TITLE");
	public static final StringKey VIDEO_CLIENT_UNABLE_TO_OPEN_CAMERA_BODY = new StringKey("VIDEO_CLIENT_UNABLE_TO_OPEN_CAMERA_BODY");	
	/**
	 * Video component context-menu texts grouped as size, speed and minimum-quality headings, each
	 * followed by its choices.
	 */
	public static final StringKey VIDEO_COMPONENT_SEARCHING_FOR_VIDEO_ELLIPSIS = new StringKey("VIDEO_COMPONENT_SEARCHING_FOR_VIDEO_ELLIPSIS");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_TITLE = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_TITLE");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_SIZE = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_SIZE");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_SIZE_LARGE = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_SIZE_LARGE");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_SIZE_MEDIUM = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_SIZE_MEDIUM");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_SPEED = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_SPEED");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_SPEED_FAST = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_SPEED_FAST");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_SPEED_MEDIUM = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_SPEED_MEDIUM");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_SPEED_SLOW = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_SPEED_SLOW");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY_BEST = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY_BEST");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY_GOOD = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY_GOOD");
	public static final StringKey VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY_NORMAL = new StringKey("VIDEO_COMPONENT_CONTEXT_MENU_MINIMUM_QUALITY_NORMAL");
	
	// Authentication Prompt for Proxy etc.//
	public static final StringKey AUTHENTICATION_PROMPT_TITLE = new StringKey("AUTHENTICATION_PROMPT_TITLE");
	/**
	 * Authentication prompt texts: title, user name and password prompts, a save option and a
	 * proxy login label.
	 */
	public static final StringKey AUTHENTICATION_PROMPT_ENTER_USERNAME = new StringKey("AUTHENTICATION_PROMPT_ENTER_USERNAME");
	public static final StringKey AUTHENTICATION_PROMPT_ENTER_PASSWORD = new StringKey("AUTHENTICATION_PROMPT_ENTER_PASSWORD");
	public static final StringKey AUTHENTICATION_PROMPT_SAVE_USERNAME_AND_PASSWORD = new StringKey("AUTHENTICATION_PROMPT_SAVE_USERNAME_AND_PASSWORD");
	public static final StringKey AUTHENTICATION_PROMPT_PROXY_LOGIN = new StringKey("AUTHENTICATION_PROMPT_PROXY_LOGIN");

	// AuthenticationGUI //
	public static final StringKey AUTHENTICATION_GUI_AUTO_SIGN_IN = new StringKey("AUTHENTICATION_GUI_AUTO_SIGN_IN");
	/**
	 * Authentication failure messages split by cause: cannot communicate, wrong credentials, no
	 * authentication, try again and sign-in failed.
	 */
	public static final StringKey AUTHENTICATION_GUI_FAILED_CANT_COMMUNICATE = new StringKey("AUTHENTICATION_GUI_FAILED_CANT_COMMUNICATE");
	public static final StringKey AUTHENTICATION_GUI_FAILED_WRONG_USERPASS = new StringKey("AUTHENTICATION_GUI_FAILED_WRONG_USERPASS");
	public static final StringKey AUTHENTICATION_GUI_FAILED_NO_AUTHENTICATE = new StringKey("AUTHENTICATION_GUI_FAILED_NO_AUTHENTICATE");
	public static final StringKey AUTHENTICATION_GUI_FAILED_TRY_AGAIN = new StringKey("AUTHENTICATION_GUI_FAILED_TRY_AGAIN");
	/**
	 * Three EMAIL_AUTHENTICATION_ keys sit in this group without its AUTHENTICATION_GUI_ prefix.
	 * The prefix is part of the entry name, so they must be looked up exactly as written.
	 */
	public static final StringKey EMAIL_AUTHENTICATION_FAILED = new StringKey("EMAIL_AUTHENTICATION_FAILED");
	public static final StringKey EMAIL_AUTHENTICATION_FAILED_GET_EMAIL = new StringKey("EMAIL_AUTHENTICATION_FAILED_GET_EMAIL");
	public static final StringKey EMAIL_AUTHENTICATION_FAILED_CHANGE_EMAIL = new StringKey("EMAIL_AUTHENTICATION_FAILED_CHANGE_EMAIL");
	public static final StringKey AUTHENTICATION_GUI_FAILED_SIGN_IN_FAILED = new StringKey("AUTHENTICATION_GUI_FAILED_SIGN_IN_FAILED");
	/**
	 * The caps-lock warning has two body entries, BODY1 and BODY2, under one TITLE.
	 */
	public static final StringKey AUTHENTICATION_GUI_CAPS_LOCK_WARN_BODY1 = new StringKey("AUTHENTICATION_GUI_CAPS_LOCK_WARN_BODY1");
	public static final StringKey AUTHENTICATION_GUI_CAPS_LOCK_WARN_BODY2 = new StringKey("AUTHENTICATION_GUI_CAPS_LOCK_WARN_BODY2");
	public static final StringKey AUTHENTICATION_GUI_CAPS_LOCK_WARN_TITLE = new StringKey("AUTHENTICATION_GUI_CAPS_LOCK_WARN_TITLE");
	public static final StringKey AUTHENTICATION_GUI_TITLE = new StringKey("AUTHENTICATION_GUI_TITLE");
	public static final StringKey AUTHENTICATION_GUI_SIGN_IN = new StringKey("AUTHENTICATION_GUI_SIGN_IN");
	public static final StringKey AUTHENTICATION_GUI_USERNAME = new StringKey("AUTHENTICATION_GUI_USERNAME");
	public static final StringKey AUTHENTICATION_GUI_PASSWORD = new StringKey("AUTHENTICATION_GUI_PASSWORD");
	public static final StringKey AUTHENTICATION_GUI_FORGOT = new StringKey("AUTHENTICATION_GUI_FORGOT");
	/**
	 * The three in FAIL_AFTER_THREE is only part of the entry name. This class counts nothing.
	 */
	public static final StringKey AUTHENTICATION_GUI_FAIL_AFTER_THREE_BODY = new StringKey("AUTHENTICATION_GUI_FAIL_AFTER_THREE_BODY");
	public static final StringKey AUTHENTICATION_GUI_FAIL_AFTER_THREE_TITLE = new StringKey("AUTHENTICATION_GUI_FAIL_AFTER_THREE_TITLE");
	/**
	 * Email verification texts: nonverified error and warning, sent and not-sent notices, and a
	 * heading.
	 */
	public static final StringKey AUTHENTICATION_GUI_NONVERIFIED_EMAIL_ERROR = new StringKey("AUTHENTICATION_GUI_NONVERIFIED_EMAIL_ERROR");
	public static final StringKey AUTHENTICATION_GUI_NONVERIFIED_EMAIL_WARNING = new StringKey("AUTHENTICATION_GUI_NONVERIFIED_EMAIL_WARNING");
	public static final StringKey AUTHENTICATION_GUI_VERIFICATION_WILL_BE_SENT = new StringKey("AUTHENTICATION_GUI_VERIFICATION_WILL_BE_SENT");
	public static final StringKey AUTHENTICATION_GUI_VERIFICATION_CANT_BE_SENT = new StringKey("AUTHENTICATION_GUI_VERIFICATION_CANT_BE_SENT");
	public static final StringKey AUTHENTICATION_GUI_EMAIL_VERIFICATION = new StringKey("AUTHENTICATION_GUI_EMAIL_VERIFICATION");

	//SHARING_TAB
	public static final StringKey SHARING_TAB_TREE_CELL_RENDERER_USERNAME = new StringKey("SHARING_TAB_TREE_CELL_RENDERER_USERNAME");

	// USER LIST RENDERER //
	public static final StringKey USER_LIST_RENDERER_ALREADY_SHARING = new StringKey("USER_LIST_RENDERER_ALREADY_SHARING");

	// DeviceConstructionManager
	public static final StringKey DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_NO_RESPONSE = new StringKey("DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_NO_RESPONSE");
	/**
	 * Device construction manager reasons for failing to open a device, plus a general CANT_OPEN
	 * and an unfinished-folder notice.
	 */
	public static final StringKey DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_BUSY = new StringKey("DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_BUSY");
	public static final StringKey DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_SELECTED = new StringKey("DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_SELECTED");
	public static final StringKey DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_NOT_CONNECTED = new StringKey("DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_NOT_CONNECTED");
	public static final StringKey DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_OFFLINE = new StringKey("DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN_OFFLINE");
	public static final StringKey DEVICE_CONSTRUCTION_MANAGER_FOLDER_UNFINISHED = new StringKey("DEVICE_CONSTRUCTION_MANAGER_FOLDER_UNFINISHED");
	public static final StringKey DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN = new StringKey("DEVICE_CONSTRUCTION_MANAGER_CANT_OPEN");

	// Registration authentication //

	public static final StringKey REGISTRATION_AUTHENTICATION_CONNECTING = new StringKey("REGISTRATION_AUTHENTICATION_CONNECTING");
	/**
	 * Two progress texts for registration authentication: connecting and verifying.
	 */
	public static final StringKey REGISTRATION_AUTHENTICATION_VERIFYING_ELLIPSIS = new StringKey("REGISTRATION_AUTHENTICATION_VERIFYING_ELLIPSIS");

	// Device status
	public static final StringKey DEVICE_STATUS_OK = new StringKey("DEVICE_STATUS_OK");
	/**
	 * Device status labels OK, CONNECTING, FAILED_MOUNT, PENDING and OFFLINE, each a separate
	 * entry.
	 */
	public static final StringKey DEVICE_STATUS_CONNECTING = new StringKey("DEVICE_STATUS_CONNECTING");
	public static final StringKey DEVICE_STATUS_FAILED_MOUNT = new StringKey("DEVICE_STATUS_FAILED_MOUNT");
	public static final StringKey DEVICE_STATUS_PENDING = new StringKey("DEVICE_STATUS_PENDING");
	public static final StringKey DEVICE_STATUS_OFFLINE = new StringKey("DEVICE_STATUS_OFFLINE");

	// Busy frame
	public static final StringKey BUSY_FRAME_CONNECTING = new StringKey("BUSY_FRAME_CONNECTING");
	/**
	 * Generic busy-frame texts, separate from the managed-storage busy-frame pair near the top.
	 */
	public static final StringKey BUSY_FRAME_CONNECTING_TO_DEVICE_ELLIPSIS = new StringKey("BUSY_FRAME_CONNECTING_TO_DEVICE_ELLIPSIS");

	// FolderChooser //

	public static final StringKey FOLDER_CHOOSER_CHOOSE_FOLDER = new StringKey("FOLDER_CHOOSER_CHOOSE_FOLDER");
	/**
	 * Folder chooser texts: a choose-folder prompt and a share label.
	 */
	public static final StringKey FOLDER_CHOOSER_SHARE = new StringKey("FOLDER_CHOOSER_SHARE");

	// ALERT_MANAGER //

	public static final StringKey ALERT_MANAGER_DIALOG_ACCEPTED_SHARE_TITLE
	= new StringKey("ALERT_MANAGER_DIALOG_ACCEPTED_SHARE_TITLE");

	/**
	 * The ALERT_MANAGER pair splits its declaration over two lines before the equals sign; the
	 * quoted name is still the entry.
	 */
	public static final StringKey ALERT_MANAGER_DIALOG_ACCEPTED_SHARE_BODY
	= new StringKey("ALERT_MANAGER_DIALOG_ACCEPTED_SHARE_BODY");

	// SHARING TAB //

	public static final StringKey SHARING_TAB_CANT_DELETE_OWNER = new StringKey("SHARING_TAB_CANT_DELETE_OWNER");
	/**
	 * Sharing-tab delete texts: refusals for owners, a delete label, a confirmation and removal
	 * options.
	 */
	public static final StringKey SHARING_TAB_CANT_DELETE = new StringKey("SHARING_TAB_CANT_DELETE");
	public static final StringKey SHARING_TAB_DELETE = new StringKey("SHARING_TAB_DELETE");
	public static final StringKey SHARING_TAB_CONFIRM_DELETE = new StringKey("SHARING_TAB_CONFIRM_DELETE");
	public static final StringKey SHARING_TAB_CANT_OWNER_FROM_OWNERS_STUFF = new StringKey("SHARING_TAB_CANT_OWNER_FROM_OWNERS_STUFF");
	public static final StringKey SHARING_TAB_NO_OWNER_DELETE = new StringKey("SHARING_TAB_NO_OWNER_DELETE");
	public static final StringKey SHARING_TAB_DELETE_ALL_PERMISSIONS = new StringKey("SHARING_TAB_DELETE_ALL_PERMISSIONS");
	public static final StringKey SHARING_TAB_REMOVE_FROM_PERSON_LIST = new StringKey("SHARING_TAB_REMOVE_FROM_PERSON_LIST");

	// SELECT USER DIALOG //

	public static final StringKey SELECT_USER_DLG_CANT_SHARE_WITH_SELF = new StringKey("SELECT_USER_DLG_CANT_SHARE_WITH_SELF");
	/**
	 * Select-user refusals for sharing with oneself and for a user that cannot be added.
	 */
	public static final StringKey SELECT_USER_DLG_CANT_ADD_USER = new StringKey("SELECT_USER_DLG_CANT_ADD_USER");

	// INVITE USER DIALOG //

	public static final StringKey FOLDER_INVITE_USER_DLG_SYNTAX_ERROR = new StringKey("FOLDER_INVITE_USER_DLG_SYNTAX_ERROR");
	/**
	 * Invite dialog texts: syntax errors, self-invite and user refusals, already-registered and
	 * already-a-person notices and a select prompt.
	 */
	public static final StringKey FOLDER_INVITE_USER_DLG_INVALID_SYNTAX = new StringKey("FOLDER_INVITE_USER_DLG_INVALID_SYNTAX");
	public static final StringKey FOLDER_INVITE_USER_DLG_CANT_INVITE_SELF = new StringKey("FOLDER_INVITE_USER_DLG_CANT_INVITE_SELF");
	public static final StringKey FOLDER_INVITE_USER_DLG_CANT_INVITE_USER = new StringKey("FOLDER_INVITE_USER_DLG_CANT_INVITE_USER");
	public static final StringKey FOLDER_INVITE_USER_DLG_ALREADY_REGISTERED = new StringKey("FOLDER_INVITE_USER_DLG_ALREADY_REGISTERED");
	public static final StringKey FOLDER_INVITE_USER_DLG_ALREADY_A_PERSON = new StringKey("FOLDER_INVITE_USER_DLG_ALREADY_A_PERSON");
	public static final StringKey FOLDER_INVITE_USER_DLG_SELECT_PERSON = new StringKey("FOLDER_INVITE_USER_DLG_SELECT_PERSON");

	// FOLDER TRANSACTION MANAGER //
	public static final StringKey FOLDER_TRANSACTION_MNGR_ONLY_THE_OWNER = new StringKey("FOLDER_TRANSACTION_MNGR_ONLY_THE_OWNER");
	/**
	 * Folder transaction texts: owner-only and cannot-add notices, window and browse labels,
	 * mapping and local-only notices and a not-registered drive pair.
	 */
	public static final StringKey FOLDER_TRANSACTION_MNGR_CANT_ADD_FOLDER = new StringKey("FOLDER_TRANSACTION_MNGR_CANT_ADD_FOLDER");
	public static final StringKey FOLDER_TRANSACTION_MNGR_WINDOW_TO_TOP = new StringKey("FOLDER_TRANSACTION_MNGR_WINDOW_TO_TOP");
	public static final StringKey FOLDER_TRANSACTION_MNGR_BROWSE = new StringKey("FOLDER_TRANSACTION_MNGR_BROWSE");
	public static final StringKey FOLDER_TRANSACTION_MNGR_DOESNT_MAP = new StringKey("FOLDER_TRANSACTION_MNGR_DOESNT_MAP");
	public static final StringKey FOLDER_TRANSACTION_MNGR_ONLY_LOCAL = new StringKey("FOLDER_TRANSACTION_MNGR_ONLY_LOCAL");
	public static final StringKey FOLDER_TRANSACTION_MNGR_NOT_REGISTERED_DRIVE_BODY = new StringKey("FOLDER_TRANSACTION_MNGR_NOT_REGISTERED_DRIVE_BODY");
	public static final StringKey FOLDER_TRANSACTION_MNGR_NOT_REGISTERED_DRIVE_TITLE = new StringKey("FOLDER_TRANSACTION_MNGR_NOT_REGISTERED_DRIVE_TITLE");
	/**
	 * The restricted-timeout and restricted-found messages each split their body into TEXT and
	 * LINK entries, fetched separately, with their own TITLE.
	 */
	public static final StringKey FOLDER_TRANSACTION_MNGR_RESTRICTED_TIMEOUT_BODY_TEXT = new StringKey("FOLDER_TRANSACTION_MNGR_RESTRICTED_TIMEOUT_BODY_TEXT");
	public static final StringKey FOLDER_TRANSACTION_MNGR_RESTRICTED_TIMEOUT_BODY_LINK = new StringKey("FOLDER_TRANSACTION_MNGR_RESTRICTED_TIMEOUT_BODY_LINK");
	public static final StringKey FOLDER_TRANSACTION_MNGR_RESTRICTED_TIMEOUT_TITLE = new StringKey("FOLDER_TRANSACTION_MNGR_RESTRICTED_TIMEOUT_TITLE");
	public static final StringKey FOLDER_TRANSACTION_MNGR_RESTRICTED_FOUND_BODY_TEXT = new StringKey("FOLDER_TRANSACTION_MNGR_RESTRICTED_FOUND_BODY_TEXT");
	public static final StringKey FOLDER_TRANSACTION_MNGR_RESTRICTED_FOUND_BODY_LINK = new StringKey("FOLDER_TRANSACTION_MNGR_RESTRICTED_FOUND_BODY_LINK");
	public static final StringKey FOLDER_TRANSACTION_MNGR_RESTRICTED_FOUND_TITLE = new StringKey("FOLDER_TRANSACTION_MNGR_RESTRICTED_FOUND_TITLE");

	// SELECT USER DLG //
	public static final StringKey SELECT_USER_DLG_YOU_ARE_ALREADY_SHARING = new StringKey("SELECT_USER_DLG_YOU_ARE_ALREADY_SHARING");
	/**
	 * Two already-sharing texts for the select-user dialog, one addressed to you and one general.
	 * They are separate from the select-user keys declared above.
	 */
	public static final StringKey SELECT_USER_DLG_ALREADY_SHARING = new StringKey("SELECT_USER_DLG_ALREADY_SHARING");

	// Note Tab
	public static final StringKey NOTES_TAB_ALERTS = new StringKey("NOTES_TAB_ALERTS");
	/**
	 * Notes-tab alert texts: a heading, an empty state and a none-remaining state.
	 */
	public static final StringKey NOTES_TAB_NO_ALERTS = new StringKey("NOTES_TAB_NO_ALERTS");
	public static final StringKey NOTES_TAB_NO_ALERTS_REMAIN = new StringKey("NOTES_TAB_NO_ALERTS_REMAIN");

	// AuthenticationInfo
	public static final StringKey AUTHENTICATION_INFO_OFFLINE_RESTRICTION = new StringKey("AUTHENTICATION_INFO_OFFLINE_RESTRICTION");
	/**
	 * Authentication info texts about offline use.
	 */
	public static final StringKey AUTHENTICATION_INFO_WHEN_OFFLINE = new StringKey("AUTHENTICATION_INFO_WHEN_OFFLINE");

	// DEVICE PICKER
	public static final StringKey DEVICE_PICKER_TITLE_FOR_DRIVE = new StringKey("DEVICE_PICKER_TITLE_FOR_DRIVE");
	/**
	 * Device picker titles, one for each of drive, video and desktop.
	 */
	public static final StringKey DEVICE_PICKER_TITLE_FOR_VIDEO = new StringKey("DEVICE_PICKER_TITLE_FOR_VIDEO");
	public static final StringKey DEVICE_PICKER_TITLE_FOR_DESKTOP = new StringKey("DEVICE_PICKER_TITLE_FOR_DESKTOP");

	// tray icon menu
	public static final StringKey TRAY_ICON_MENU_LOGIN = new StringKey("TRAY_ICON_MENU_LOGIN");
	/**
	 * Tray menu labels LOGIN, LOGOUT, MANAGE and STOP.
	 */
	public static final StringKey TRAY_ICON_MENU_LOGOUT = new StringKey("TRAY_ICON_MENU_LOGOUT");
	public static final StringKey TRAY_ICON_MENU_MANAGE = new StringKey("TRAY_ICON_MENU_MANAGE");
	public static final StringKey TRAY_ICON_MENU_STOP = new StringKey("TRAY_ICON_MENU_STOP");

	// common
	public static final StringKey INITIALIZING = new StringKey("INITIALIZING");
	/**
	 * Common texts used across the program, such as placeholders for missing values and
	 * registration failure messages.
	 */
	public static final StringKey NULL_USERNAME = new StringKey("NULL_USERNAME");
	public static final StringKey BLANK = new StringKey("BLANK");
	/**
	 * N_A is the only key here whose entry name contains a slash. The field name differs from the
	 * entry name, so the bundle entry must be written N/A.
	 */
	public static final StringKey N_A = new StringKey("N/A");
	public static final StringKey UNKNOWN = new StringKey("UNKNOWN");
	public static final StringKey PRODUCT_NAME = new StringKey("PRODUCT_NAME");
	public static final StringKey REGISTRATION_DID_NOT_COMPLETE = new StringKey("REGISTRATION_DID_NOT_COMPLETE");
	public static final StringKey REGISTRATION_ERROR = new StringKey("REGISTRATION_ERROR");
	public static final StringKey REGISTRATION_FAILED_MESSAGE = new StringKey("REGISTRATION_FAILED_MESSAGE");
	/**
	 * REGISTRATION_FAILED comes as a MESSAGE and TITLE pair, next to two single registration
	 * entries.
	 */
	public static final StringKey REGISTRATION_FAILED_TITLE = new StringKey("REGISTRATION_FAILED_TITLE");

	// computer registration
	public static final StringKey TITLE_SELECT_COMPUTER = new StringKey("TITLE_SELECT_COMPUTER");
	/**
	 * Computer registration texts: selection title, naming prompts, first-time and
	 * previously-identified choices, a default name and the OR separator.
	 */
	public static final StringKey CHOOSE_A_NEW_NAME = new StringKey("CHOOSE_A_NEW_NAME");
	public static final StringKey IDENTIFY_NEW_COMPUTER = new StringKey("IDENTIFY_NEW_COMPUTER");
	public static final StringKey USE_THIS_COMPUTER = new StringKey("USE_THIS_COMPUTER");
	public static final StringKey DEFAULT_COMPUTER_NAME = new StringKey("DEFAULT_COMPUTER_NAME");
	public static final StringKey IDENTIFY_COMPUTER_FIRST_TIME = new StringKey("IDENTIFY_COMPUTER_FIRST_TIME");
	public static final StringKey USE_PREVIOUSLY_IDENTIFIED_COMPUTER = new StringKey("USE_PREVIOUSLY_IDENTIFIED_COMPUTER");
	public static final StringKey ALL_CAPS_OR = new StringKey("ALL_CAPS_OR");
	public static final StringKey MATCHING_REGISTRATION_FOUND = new StringKey("MATCHING_REGISTRATION_FOUND");
	/**
	 * The entry name begins with a digit, 2_COMPUTER_SAME_NAME, which a Java identifier cannot do,
	 * so the field is spelled out. The bundle entry must use the digit form.
	 */
	public static final StringKey TWO_COMPUTER_SAME_NAME = new StringKey("2_COMPUTER_SAME_NAME");
	/**
	 * INVALID_COMPUTER_NAME and CREATION_FAILED put TITLE before MESSAGE. Both are looked up
	 * independently.
	 */
	public static final StringKey INVALID_COMPUTER_NAME_TITLE = new StringKey("INVALID_COMPUTER_NAME_TITLE");
	public static final StringKey INVALID_COMPUTER_NAME_MESSAGE = new StringKey("INVALID_COMPUTER_NAME_MESSAGE");
	public static final StringKey CREATION_FAILED_TITLE = new StringKey("CREATION_FAILED_TITLE");
	public static final StringKey CREATION_FAILED_MESSAGE = new StringKey("CREATION_FAILED_MESSAGE");

	// control panel
	public static final StringKey CONTROL_SHARING_SHARE_BUTTONS_LABEL = new StringKey("CONTROL_SHARING_SHARE_BUTTONS_LABEL");
	/**
	 * A label for the share buttons and a remove-all-shares action.
	 */
	public static final StringKey REMOVE_ALL_SHARES = new StringKey("REMOVE_ALL_SHARES");

	// options dialog box
	public static final StringKey DONT_SHOW_MESSAGE_AGAIN = new StringKey("DONT_SHOW_MESSAGE_AGAIN");
	/**
	 * DONT_SHOW variants for messages, questions and warnings are three entries, so each kind of
	 * dialog can word its checkbox differently.
	 */
	public static final StringKey DONT_SHOW_QUESTION_AGAIN = new StringKey("DONT_SHOW_QUESTION_AGAIN");
	public static final StringKey DONT_SHOW_WARNING_AGAIN = new StringKey("DONT_SHOW_WARNING_AGAIN");
	/**
	 * CONFIRM_DELETE here and SHARING_TAB_CONFIRM_DELETE are different entries and may hold
	 * different texts.
	 */
	public static final StringKey CONFIRM_DELETE = new StringKey("CONFIRM_DELETE");
	public static final StringKey UNABLE_TO_DELETE = new StringKey("UNABLE_TO_DELETE");

	// Delete
	public static final StringKey FIRST_SELECT_A_ROW = new StringKey("FIRST_SELECT_A_ROW");
	/**
	 * Delete-flow texts: a select-a-row prompt, owner and in-use refusals, a confirmation and
	 * outcome messages.
	 */
	public static final StringKey ONLY_THE_OWNER = new StringKey("ONLY_THE_OWNER");
	public static final StringKey CANNOT_DELETE_COMPUTER_YOU_ARE_USING = new StringKey("CANNOT_DELETE_COMPUTER_YOU_ARE_USING");
	public static final StringKey CANNOT_DELETE_RUNNING_COMPUTER = new StringKey("CANNOT_DELETE_RUNNING_COMPUTER");
	public static final StringKey CANNOT_DELETE_NOT_OWNER = new StringKey("CANNOT_DELETE_NOT_OWNER");
	public static final StringKey SURE_YOU_WANT_TO_DELETE = new StringKey("SURE_YOU_WANT_TO_DELETE");
	/**
	 * SUCCESSFULLY_DELETED and HAS_BEEN_SUCCESSFULLY_DELETED are separate entries, like
	 * COULD_NOT_BE_DELETED after them.
	 */
	public static final StringKey SUCCESSFULLY_DELETED = new StringKey("SUCCESSFULLY_DELETED");
	public static final StringKey HAS_BEEN_SUCCESSFULLY_DELETED = new StringKey("HAS_BEEN_SUCCESSFULLY_DELETED");
	public static final StringKey COULD_NOT_BE_DELETED = new StringKey("COULD_NOT_BE_DELETED");
	public static final StringKey CHOOSE_DIRECTORY_TO_SHARE = new StringKey("CHOOSE_DIRECTORY_TO_SHARE");

	// check for desktops, cameras, etc
	public static final StringKey VIDEO_CAMERA = new StringKey("VIDEO_CAMERA");
	/**
	 * Device scan texts: scan headings, add and remove actions for drives and cameras, and
	 * progress lines.
	 */
	public static final StringKey FOUND_CURRENT_DRIVE_SYSTEM_SCAN = new StringKey("FOUND_CURRENT_DRIVE_SYSTEM_SCAN");
	public static final StringKey DEVICE_SCAN = new StringKey("DEVICE_SCAN");
	public static final StringKey STARTING_DEVICE_SCAN = new StringKey("STARTING_DEVICE_SCAN");
	public static final StringKey ADD_DRIVE = new StringKey("ADD_DRIVE");
	public static final StringKey REMOVE_DRIVE = new StringKey("REMOVE_DRIVE");
	public static final StringKey ADD_CAMERA = new StringKey("ADD_CAMERA");
	public static final StringKey REMOVE_CAMERA = new StringKey("REMOVE_CAMERA");
	public static final StringKey ADDING_CHECKBOX = new StringKey("ADDING_CHECKBOX");
	public static final StringKey SCANNING_DONE = new StringKey("SCANNING_DONE");

	// CheckForChanges
	public static final StringKey NO_CHANGES_FOUND = new StringKey("NO_CHANGES_FOUND");
	/**
	 * NO_CHANGES_FOUND and NO_CHANGES_WERE_FOUND are two entries with near-identical names; the
	 * caller chooses which to use.
	 */
	public static final StringKey NO_CHANGES_WERE_FOUND = new StringKey("NO_CHANGES_WERE_FOUND");
	public static final StringKey CHECK_CHANGES = new StringKey("CHECK_CHANGES");
	public static final StringKey NO_CHANGES_PROCESSED = new StringKey("NO_CHANGES_PROCESSED");
	public static final StringKey FINISHED_PROCESSING_CHANGES = new StringKey("FINISHED_PROCESSING_CHANGES");
	public static final StringKey FAILED_PROCESSING_CHANGES = new StringKey("FAILED_PROCESSING_CHANGES");
	public static final StringKey PROCESSING_CHANGES = new StringKey("PROCESSING_CHANGES");
	/**
	 * Progress texts for processing changes and scanning devices, each with a please-wait line.
	 */
	public static final StringKey PLEASE_WAIT_WHILE_CHANGES_MADE = new StringKey("PLEASE_WAIT_WHILE_CHANGES_MADE");
	public static final StringKey SCANNING_DEVICES = new StringKey("SCANNING_DEVICES");
	public static final StringKey PLEASE_WAIT_DEVICE_SCAN = new StringKey("PLEASE_WAIT_DEVICE_SCAN");

	// common
	public static final StringKey HOME = new StringKey("HOME");
	/**
	 * init() reads YES, NO, CANCEL and OK from here to set the option-pane button texts. These
	 * four entries must exist in the bundle or its parents, or init() itself throws
	 * MissingResourceException.
	 */
	public static final StringKey OK = new StringKey("OK");
	public static final StringKey CANCEL = new StringKey("CANCEL");
	public static final StringKey ERROR = new StringKey("ERROR");
	public static final StringKey YES = new StringKey("YES");
	public static final StringKey NO = new StringKey("NO");
	public static final StringKey OPEN_ELLIPSIS = new StringKey("OPEN_ELLIPSIS");
	/**
	 * Ellipsis entries end in _ELLIPSIS in their key names, but the ellipsis characters, if any,
	 * live in the bundle text.
	 */
	public static final StringKey PLEASE_WAIT_ELLIPSIS = new StringKey("PLEASE_WAIT_ELLIPSIS");
	public static final StringKey TESTING = new StringKey("TESTING");
	public static final StringKey BUTTON_SCAN_FOR_CHANGES = new StringKey("BUTTON_SCAN_FOR_CHANGES");

	// misc
	public static final StringKey PREFERENCES_FRAME_SHOW_HELP_AT_STARTUP = new StringKey("PREFERENCES_FRAME_SHOW_HELP_AT_STARTUP");

	// notifications
	public static final StringKey NOTE_ARRIVED_SINGULAR = new StringKey("NOTE_ARRIVED_SINGULAR");
	/**
	 * Singular and plural note-arrival texts are separate entries. Choosing between them by count
	 * is up to the caller.
	 */
	public static final StringKey NOTE_ARRIVED_PLURAL = new StringKey("NOTE_ARRIVED_PLURAL");
	public static final StringKey ALERT_MANAGER_DIALOG_TITLE = new StringKey("ALERT_MANAGER_DIALOG_TITLE");
	public static final StringKey DESCRIPTION = new StringKey("DESCRIPTION");
	public static final StringKey PERSONAL_NOTE = new StringKey("PERSONAL_NOTE");
	/**
	 * Column and heading texts for notes: description, personal note and date.
	 */
	public static final StringKey DATE = new StringKey("DATE");

	// Menu Actions
	public static final StringKey CANT_OPEN_DISABLED_ITEMS_TITLE = new StringKey("CANT_OPEN_DISABLED_ITEMS_TITLE");
	/**
	 * A TITLE and MESSAGE pair for trying to open disabled items.
	 */
	public static final StringKey CANT_OPEN_DISABLED_ITEMS_MESSAGE = new StringKey("CANT_OPEN_DISABLED_ITEMS_MESSAGE");

	// generic columns
	public static final StringKey LOCATED_ON = new StringKey("LOCATED_ON");
	/**
	 * Permission column texts and one entry per permission level and device kind.
	 */
	public static final StringKey PERMISSIONS = new StringKey("PERMISSIONS");
	public static final StringKey PERMISSIONS_FOR = new StringKey("PERMISSIONS_FOR");
	public static final StringKey PERMISSIONS_ADMINISTRATOR = new StringKey("PERMISSIONS_ADMINISTRATOR");
	public static final StringKey PERMISSIONS_ALL = new StringKey("PERMISSIONS_ALL");
	public static final StringKey PERMISSIONS_OWNER = new StringKey("PERMISSIONS_OWNER");
	public static final StringKey PERMISSIONS_DESKTOP_CONTROL = new StringKey("PERMISSIONS_DESKTOP_CONTROL");
	public static final StringKey PERMISSIONS_DESKTOP_VIEW = new StringKey("PERMISSIONS_DESKTOP_VIEW");
	public static final StringKey PERMISSIONS_DESKTOP_VIEW_AND_MOUSE_MOVE = new StringKey("PERMISSIONS_DESKTOP_VIEW_AND_MOUSE_MOVE");
	public static final StringKey PERMISSIONS_VIDEO_VIEW = new StringKey("PERMISSIONS_VIDEO_VIEW");
	public static final StringKey PERMISSIONS_VIDEO_MOVE = new StringKey("PERMISSIONS_VIDEO_MOVE");
	public static final StringKey PERMISSIONS_VIDEO_CHANGE_SETTINGS = new StringKey("PERMISSIONS_VIDEO_CHANGE_SETTINGS");
	public static final StringKey PERMISSIONS_FOLDER_READ = new StringKey("PERMISSIONS_FOLDER_READ");
	public static final StringKey PERMISSIONS_FOLDER_READ_AND_WRITE = new StringKey("PERMISSIONS_FOLDER_READ_AND_WRITE");
	public static final StringKey PERMISSIONS_GROUP_MEMBERSHIP = new StringKey("PERMISSIONS_GROUP_MEMBERSHIP");

	// Notes Tab

	public static final StringKey NEED_TO_ACCEPT_INVITATION_TITLE = new StringKey("NEED_TO_ACCEPT_INVITATION_TITLE");
	/**
	 * Notes-tab dialogs for an invitation that needs accepting and for management not yet
	 * available, each a TITLE and MESSAGE pair.
	 */
	public static final StringKey NEED_TO_ACCEPT_INVITATION_MESSAGE = new StringKey("NEED_TO_ACCEPT_INVITATION_MESSAGE");
	public static final StringKey NO_MANAGEMENT_YET_TITLE = new StringKey("NO_MANAGEMENT_YET_TITLE");
	public static final StringKey NO_MANAGEMENT_YET_MESSAGE = new StringKey("NO_MANAGEMENT_YET_MESSAGE");

	// Misc
	public static final StringKey OFFLINE_SHADE_NOTICE = new StringKey("OFFLINE_SHADE_NOTICE");
	/**
	 * Miscellaneous single entries, including a header text for properties output. Each resolves
	 * like any other key.
	 */
	public static final StringKey NO_NOTES = new StringKey("NO_NOTES");
	public static final StringKey NOTE_TITLE = new StringKey("NOTE_TITLE");
	public static final StringKey PERMISSION_REVOKED_MESSAGE = new StringKey("PERMISSION_REVOKED_MESSAGE");
	public static final StringKey PROPERTIES_FILE_HEADER = new StringKey("PROPERTIES_FILE_HEADER");

	// permission messages
	public static final StringKey PERMISSION_ADDED_MESSAGE = new StringKey("PERMISSION_ADDED_MESSAGE");
	/**
	 * Permission change messages, each with a _PERSONAL variant declared as its own entry.
	 */
	public static final StringKey PERMISSION_EDIT_MESSAGE = new StringKey("PERMISSION_EDIT_MESSAGE");
	public static final StringKey PERMISSION_ADDED_MESSAGE_PERSONAL = new StringKey("PERMISSION_ADDED_MESSAGE_PERSONAL");
	public static final StringKey PERMISSION_EDIT_MESSAGE_PERSONAL = new StringKey("PERMISSION_EDIT_MESSAGE_PERSONAL");
	public static final StringKey PERMISSION_REVOKED_MESSAGE_PERSONAL = new StringKey("PERMISSION_REVOKED_MESSAGE_PERSONAL");
	public static final StringKey PERMISSION_ACCEPT_MESSAGE = new StringKey("PERMISSION_ACCEPT_MESSAGE");
	public static final StringKey PERMISSION_ACCEPT_MESSAGE_PERSONAL = new StringKey("PERMISSION_ACCEPT_MESSAGE_PERSONAL");
	public static final StringKey PERMISSION_DECLINE_MESSAGE = new StringKey("PERMISSION_DECLINE_MESSAGE");
	public static final StringKey PERMISSION_DECLINE_MESSAGE_PERSONAL = new StringKey("PERMISSION_DECLINE_MESSAGE_PERSONAL");

	/**
	 * Three forms of the application title: plain, DETAILED and BRIEF.
	 */
	public static final StringKey APPLICATION_TITLE = new StringKey("APPLICATION_TITLE");
	public static final StringKey APPLICATION_TITLE_DETAILED = new StringKey("APPLICATION_TITLE_DETAILED");
	public static final StringKey APPLICATION_TITLE_BRIEF = new StringKey("APPLICATION_TITLE_BRIEF");

	// Menus
	public static final StringKey MENU_FILE = new StringKey("MENU_FILE");
	/**
	 * File and view menu texts, including the language submenu.
	 */
	public static final StringKey MENU_ITEM_LOGOUT = new StringKey("MENU_ITEM_LOGOUT");
	public static final StringKey MENU_ITEM_INVITE = new StringKey("MENU_ITEM_INVITE");
	public static final StringKey MENU_ITEM_MINIMIZE_TO_TRAY = new StringKey("MENU_ITEM_MINIMIZE_TO_TRAY");
	public static final StringKey MENU_ITEM_PREFERENCES = new StringKey("MENU_ITEM_PREFERENCES");
	public static final StringKey MENU_ITEM_REMOVE_COMPUTER = new StringKey("MENU_ITEM_REMOVE_COMPUTER");
	public static final StringKey MENU_VIEW = new StringKey("MENU_VIEW");
	public static final StringKey MENU_VIEW_TABS = new StringKey("MENU_VIEW_TABS");
	public static final StringKey MENU_VIEW_TOOLBARS = new StringKey("MENU_VIEW_TOOLBARS");
	public static final StringKey MENU_LANGUAGE = new StringKey("MENU_LANGUAGE");
	/**
	 * One entry per language menu item. These are looked up in the current locale like everything
	 * else, so each language name appears as the active bundle spells it.
	 */
	public static final StringKey MENU_ITEM_LANGUAGE_ENGLISH = new StringKey("MENU_ITEM_LANGUAGE_ENGLISH");
	public static final StringKey MENU_ITEM_LANGUAGE_GERMAN = new StringKey("MENU_ITEM_LANGUAGE_GERMAN");
	public static final StringKey MENU_ITEM_LANGUAGE_SPANISH = new StringKey("MENU_ITEM_LANGUAGE_SPANISH");
	public static final StringKey MENU_ITEM_LANGUAGE_FRENCH = new StringKey("MENU_ITEM_LANGUAGE_FRENCH");
	public static final StringKey MENU_ITEM_LANGUAGE_ITALIAN = new StringKey("MENU_ITEM_LANGUAGE_ITALIAN");
	public static final StringKey MENU_ITEM_LANGUAGE_JAPANESE = new StringKey("MENU_ITEM_LANGUAGE_JAPANESE");
	public static final StringKey MENU_ITEM_LANGUAGE_KOREAN = new StringKey("MENU_ITEM_LANGUAGE_KOREAN");
	public static final StringKey MENU_ITEM_LANGUAGE_DUTCH = new StringKey("MENU_ITEM_LANGUAGE_DUTCH");
	public static final StringKey MENU_ITEM_LANGUAGE_TURKISH = new StringKey("MENU_ITEM_LANGUAGE_TURKISH");
	public static final StringKey MENU_ITEM_LANGUAGE_CHINESE_TRADITIONAL = new StringKey("MENU_ITEM_LANGUAGE_CHINESE_TRADITIONAL");
	public static final StringKey MENU_ITEM_LANGUAGE_CHINESE_SIMPLIFIED = new StringKey("MENU_ITEM_LANGUAGE_CHINESE_SIMPLIFIED");
	
	/**
	 * Help menu texts and view actions for tabs, details, shortcuts, the computer and identity.
	 */
	public static final StringKey MENU_HELP = new StringKey("MENU_HELP");
	public static final StringKey MENU_ITEM_VIEW_MY_STUFF = new StringKey("MENU_ITEM_VIEW_MY_STUFF");
	public static final StringKey MENU_ITEM_VIEW_THEIR_STUFF = new StringKey("MENU_ITEM_VIEW_THEIR_STUFF");
	public static final StringKey MENU_ITEM_VIEW_SHARING = new StringKey("MENU_ITEM_VIEW_SHARING");
	public static final StringKey MENU_ITEM_VIEW_SECURITY = new StringKey("MENU_ITEM_VIEW_SECURITY");
	public static final StringKey MENU_ITEM_VIEW_FILE_TRANSFER_DETAILS = new StringKey("MENU_ITEM_VIEW_FILE_TRANSFER_DETAILS");
	public static final StringKey MENU_ITEM_SHOW_SHORTCUTS = new StringKey("MENU_ITEM_SHOW_SHORTCUTS");
	public static final StringKey MENU_ITEM_SHOW_MY_COMPUTER = new StringKey("MENU_ITEM_SHOW_MY_COMPUTER");
	public static final StringKey MENU_ITEM_SHOW_EXPLORE_MY_COMPUTER = new StringKey("MENU_ITEM_SHOW_EXPLORE_MY_COMPUTER");
	public static final StringKey MENU_ITEM_SHOW_SECURITY_MANAGER = new StringKey("MENU_ITEM_SHOW_SECURITY_MANAGER");
	public static final StringKey MENU_ITEM_SHOW_WHO_AM_I = new StringKey("MENU_ITEM_SHOW_WHO_AM_I");
	public static final StringKey MENU_ITEM_HELP_HELP = new StringKey("MENU_ITEM_HELP_HELP");
	public static final StringKey MENU_ITEM_HELP_ABOUT = new StringKey("MENU_ITEM_HELP_ABOUT");

	// Tabs
	public static final StringKey TAB_MY_STUFF_TITLE = new StringKey("TAB_MY_STUFF_TITLE");
	/**
	 * Tab titles, followed by ALT texts for the same three tabs.
	 */
	public static final StringKey TAB_THEIR_STUFF_TITLE = new StringKey("TAB_THEIR_STUFF_TITLE");
	public static final StringKey TAB_SHARING_TITLE = new StringKey("TAB_SHARING_TITLE");

	/**
	 * The ALT keys parallel the TITLE keys above one for one, so the two sets can be translated
	 * separately.
	 */
	public static final StringKey TAB_MY_STUFF_ALT = new StringKey("TAB_MY_STUFF_ALT");
	public static final StringKey TAB_THEIR_STUFF_ALT = new StringKey("TAB_THEIR_STUFF_ALT");
	public static final StringKey TAB_SHARING_ALT = new StringKey("TAB_SHARING_ALT");

	// Common to home frame and embedded
	public static final StringKey HOMEFRAME_EMC_BACKUP_INFORMATION_ADDENDUM_MESSAGE = new StringKey("HOMEFRAME_EMC_BACKUP_INFORMATION_ADDENDUM_MESSAGE");
	/**
	 * Backup information texts: an addendum, a full message, a compact message and a title.
	 */
	public static final StringKey HOMEFRAME_EMC_BACKUP_INFORMATION_MESSAGE = new StringKey("HOMEFRAME_EMC_BACKUP_INFORMATION_MESSAGE");
	public static final StringKey HOMEFRAME_EMC_BACKUP_INFORMATION_COMPACT_MESSAGE = new StringKey("HOMEFRAME_EMC_BACKUP_INFORMATION_COMPACT_MESSAGE");
	public static final StringKey HOMEFRAME_EMC_BACKUP_INFORMATION_TITLE = new StringKey("HOMEFRAME_EMC_BACKUP_INFORMATION_TITLE");

	/**
	 * Button-bar labels for eight buttons.
	 */
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_SECURITY = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_SECURITY");
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_INVITE = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_INVITE");
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_HELP = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_HELP");
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_BACKUP = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_BACKUP");
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_ALERTS = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_ALERTS");
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_MY_COMP = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_MY_COMP");
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_EXPLORE_MY_COMP = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_EXPLORE_MY_COMP");
	public static final StringKey HOMEFRAME_BUTTONBAR_BUTTON_WHO_AM_I = new StringKey("HOMEFRAME_BUTTONBAR_BUTTON_WHO_AM_I");

	/**
	 * There is one TIP key for each BUTTON key above, plus ALERTS_DISABLED, which has no button
	 * label of its own.
	 */
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_SECURITY = new StringKey("HOMEFRAME_BUTTONBAR_TIP_SECURITY");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_INVITE = new StringKey("HOMEFRAME_BUTTONBAR_TIP_INVITE");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_HELP = new StringKey("HOMEFRAME_BUTTONBAR_TIP_HELP");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_BACKUP = new StringKey("HOMEFRAME_BUTTONBAR_TIP_BACKUP");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_ALERTS = new StringKey("HOMEFRAME_BUTTONBAR_TIP_ALERTS");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_ALERTS_DISABLED = new StringKey("HOMEFRAME_BUTTONBAR_TIP_ALERTS_DISABLED");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_MY_COMP = new StringKey("HOMEFRAME_BUTTONBAR_TIP_MY_COMP");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_EXPLORE_MY_COMP = new StringKey("HOMEFRAME_BUTTONBAR_TIP_EXPLORE_MY_COMP");
	public static final StringKey HOMEFRAME_BUTTONBAR_TIP_WHO_AM_I = new StringKey("HOMEFRAME_BUTTONBAR_TIP_WHO_AM_I");

	public static final StringKey HOMEFRAME_BRANDING_TOOLTIP_MIONET = new StringKey("HOMEFRAME_BRANDING_TOOLTIP_MIONET");

	// Home frame upgrade link text
	public static final StringKey HOMEFRAME_UPGRADE_LINK_TEXT = new StringKey("HOMEFRAME_UPGRADE_LINK_TEXT");
	/**
	 * Upgrade link texts: a plain link and a buy-now variant.
	 */
	public static final StringKey HOMEFRAME_UPGRADE_LINK_BUY_NOW_TEXT = new StringKey("HOMEFRAME_UPGRADE_LINK_BUY_NOW_TEXT");

	// Buttons (in the navigation control frame)
	public static final StringKey BUTTON_UP = new StringKey("BUTTON_UP");
	/**
	 * Navigation buttons UP, NEW, RENAME, OPEN and CLOSE.
	 */
	public static final StringKey BUTTON_NEW = new StringKey("BUTTON_NEW");
	public static final StringKey BUTTON_RENAME = new StringKey("BUTTON_RENAME");
	public static final StringKey BUTTON_OPEN = new StringKey("BUTTON_OPEN");
	public static final StringKey BUTTON_CLOSE = new StringKey("BUTTON_CLOSE");

	/**
	 * BUTTON_OK and BUTTON_CANCEL are distinct from the common OK and CANCEL keys. init() uses OK
	 * and CANCEL, so changing these two does not affect option-pane buttons.
	 */
	public static final StringKey BUTTON_OK = new StringKey("BUTTON_OK");
	public static final StringKey BUTTON_CANCEL = new StringKey("BUTTON_CANCEL");
	public static final StringKey BUTTON_DELETE = new StringKey("BUTTON_DELETE");
	public static final StringKey BUTTON_REMOVE = new StringKey("BUTTON_REMOVE");
	public static final StringKey BUTTON_SHARE_WITH = new StringKey("BUTTON_SHARE_WITH");
	public static final StringKey BUTTON_PERMISSIONS = new StringKey("BUTTON_PERMISSIONS");
	public static final StringKey BUTTON_PROPERTIES = new StringKey("BUTTON_PROPERTIES");
	public static final StringKey BUTTON_EDIT = new StringKey("BUTTON_EDIT");
	public static final StringKey BUTTON_RADIO_DEVICES = new StringKey("BUTTON_RADIO_DEVICES");
	public static final StringKey BUTTON_RADIO_PEOPLE = new StringKey("BUTTON_RADIO_PEOPLE");
	/**
	 * The radio-button tooltips mirror the two radio labels above them.
	 */
	public static final StringKey BUTTON_RADIO_DEVICES_TOOLTIP = new StringKey("BUTTON_RADIO_DEVICES_TOOLTIP");
	public static final StringKey BUTTON_RADIO_PEOPLE_TOOLTIP = new StringKey("BUTTON_RADIO_PEOPLE_TOOLTIP");
	public static final StringKey BUTTON_SELECT = new StringKey("BUTTON_SELECT");

	// Shortcuts
	public static final StringKey SHORTCUTS_TITLE = new StringKey("SHORTCUTS_TITLE");
	/**
	 * A title and a learn-more link text for shortcuts.
	 */
	public static final StringKey SHORTCUT_LEARN_MORE = new StringKey("SHORTCUT_LEARN_MORE");

	// Home View
	public static final StringKey HOME_VIEW_TAB_GREETINGS = new StringKey("HOME_VIEW_TAB_GREETINGS");

	// TAB MY STUFF
	public static final StringKey MY_STUFF_LIST_ITEM_ON = new StringKey("MY_STUFF_LIST_ITEM_ON");
	/**
	 * My-stuff list texts: an on-location fragment and empty-list texts for invitees and
	 * non-invitees.
	 */
	public static final StringKey MY_STUFF_EMPTY_INFO_TEXT_INVITEE = new StringKey("MY_STUFF_EMPTY_INFO_TEXT_INVITEE");
	public static final StringKey MY_STUFF_EMPTY_INFO_TEXT_NOT_INVITEE = new StringKey("MY_STUFF_EMPTY_INFO_TEXT_NOT_INVITEE");

	// TAB SHARING
	public static final StringKey SHARING_TAB_EMPTY_INFO_TEXT_READY = new StringKey("SHARING_TAB_EMPTY_INFO_TEXT_READY");

	// TABLE HEADERS
	public static final StringKey MY_STUFF_TAB_TABLE_COLUMN_HEADER_DEVICE_NAME = new StringKey("MY_STUFF_TAB_TABLE_COLUMN_HEADER_DEVICE_NAME");
	/**
	 * Device-name column headers for the two tabs, plus a removal confirmation pair for
	 * their-stuff.
	 */
	public static final StringKey THEIR_STUFF_TAB_TABLE_COLUMN_HEADER_DEVICE_NAME = new StringKey("THEIR_STUFF_TAB_TABLE_COLUMN_HEADER_DEVICE_NAME");
	public static final StringKey THEIR_STUFF_TAB_CONFIRM_REMOVE = new StringKey("THEIR_STUFF_TAB_CONFIRM_REMOVE");
	public static final StringKey THEIR_STUFF_TAB_SURE_REMOVE_PERMISSIONS = new StringKey("THEIR_STUFF_TAB_SURE_REMOVE_PERMISSIONS");

	// DIALOG Properties
	public static final StringKey DIALOG_PROPERTIES_TITLE = new StringKey("DIALOG_PROPERTIES_TITLE");
	/**
	 * Properties dialog texts: title, header, field labels, buttons and three priority levels.
	 */
	public static final StringKey DIALOG_PROPERTIES_HEADER = new StringKey("DIALOG_PROPERTIES_HEADER");
	public static final StringKey DIALOG_PROPERTIES_NAME = new StringKey("DIALOG_PROPERTIES_NAME");
	public static final StringKey DIALOG_PROPERTIES_PRIORITY = new StringKey("DIALOG_PROPERTIES_PRIORITY");
	public static final StringKey DIALOG_PROPERTIES_CANCEL = new StringKey("DIALOG_PROPERTIES_CANCEL");
	public static final StringKey DIALOG_PROPERTIES_OK = new StringKey("DIALOG_PROPERTIES_OK");
	/**
	 * HIGH, MEDIUM and LOW priority labels are independent entries. Nothing here maps them to
	 * values.
	 */
	public static final StringKey DIALOG_PROPERTIES_PRIORITY_HIGH = new StringKey("DIALOG_PROPERTIES_PRIORITY_HIGH");
	public static final StringKey DIALOG_PROPERTIES_PRIORITY_MEDIUM = new StringKey("DIALOG_PROPERTIES_PRIORITY_MEDIUM");
	public static final StringKey DIALOG_PROPERTIES_PRIORITY_LOW = new StringKey("DIALOG_PROPERTIES_PRIORITY_LOW");
	public static final StringKey DIALOG_PROPERTIES_LOCATION = new StringKey("DIALOG_PROPERTIES_LOCATION");

	// SECURITY MONITOR
	public static final StringKey DIALOG_SECURITY_MONITOR_TITLE = new StringKey("DIALOG_SECURITY_MONITOR_TITLE");

	// TAB PLACARDS
	public static final StringKey SHARING_TAB_BLURB = new StringKey("SHARING_TAB_BLURB");
	/**
	 * Tab placard blurbs, one per tab.
	 */
	public static final StringKey NOTES_TAB_BLURB = new StringKey("NOTES_TAB_BLURB");
	public static final StringKey MY_STUFF_TAB_BLURB = new StringKey("MY_STUFF_TAB_BLURB");
	public static final StringKey THEIR_STUFF_TAB_BLURB = new StringKey("THEIR_STUFF_TAB_BLURB");

	/**
	 * Picker dialog blurbs for drive, video and desktop, matching the three picker titles above.
	 */
	public static final StringKey DRIVE_PICKER_DIALOG_BLURB = new StringKey("DRIVE_PICKER_DIALOG_BLURB");
	public static final StringKey VIDEO_PICKER_DIALOG_BLURB = new StringKey("VIDEO_PICKER_DIALOG_BLURB");
	public static final StringKey DESKTOP_PICKER_DIALOG_BLURB = new StringKey("DESKTOP_PICKER_DIALOG_BLURB");

	// CONTROL PANEL
	public static final StringKey SORT_RADIO_GROUP_LABEL = new StringKey("SORT_RADIO_GROUP_LABEL");

	// DIALOG SHARE PERMISSIONS
	public static final StringKey DIALOG_SHARE_PERMISSIONS_TITLE = new StringKey("DIALOG_SHARE_PERMISSIONS_TITLE");
	/**
	 * Share-permissions dialog buttons CANCEL, OK and ADVANCED.
	 */
	public static final StringKey DIALOG_SHARE_PERMISSIONS_CANCEL = new StringKey("DIALOG_SHARE_PERMISSIONS_CANCEL");
	public static final StringKey DIALOG_SHARE_PERMISSIONS_OK = new StringKey("DIALOG_SHARE_PERMISSIONS_OK");
	public static final StringKey DIALOG_SHARE_PERMISSIONS_ADVANCED = new StringKey("DIALOG_SHARE_PERMISSIONS_ADVANCED");

	// DIALOG SHARE ADMIN CONFIRM
	public static final StringKey DIALOG_SHARE_ADMIN_CONFIRM_TITLE = new StringKey("DIALOG_SHARE_ADMIN_CONFIRM_TITLE");
	/**
	 * A confirm QUESTION for sharing administrator rights, with its TITLE just above.
	 */
	public static final StringKey DIALOG_SHARE_ADMIN_CONFIRM_QUESTION = new StringKey("DIALOG_SHARE_ADMIN_CONFIRM_QUESTION");

	// DIALOG SHARE ADVANCED
	public static final StringKey DIALOG_SHARE_ADVANCED_TITLE = new StringKey("DIALOG_SHARE_ADVANCED_TITLE");
	/**
	 * Advanced-share dialog texts: a checkbox label, admin info and a message button with its info
	 * line.
	 */
	public static final StringKey DIALOG_SHARE_ADVANCED_CHECKBOX_LABEL = new StringKey("DIALOG_SHARE_ADVANCED_CHECKBOX_LABEL");
	public static final StringKey DIALOG_SHARE_ADVANCED_ADMIN_INFO = new StringKey("DIALOG_SHARE_ADVANCED_ADMIN_INFO");
	public static final StringKey DIALOG_SHARE_ADVANCED_MESSAGE_BUTTON = new StringKey("DIALOG_SHARE_ADVANCED_MESSAGE_BUTTON");
	public static final StringKey DIALOG_SHARE_ADVANCED_MESSAGE_INFO = new StringKey("DIALOG_SHARE_ADVANCED_MESSAGE_INFO");

	// DIALOG SHARE MESSAGE
	public static final StringKey DIALOG_SHARE_MESSAGE_CANCEL = new StringKey("DIALOG_SHARE_MESSAGE_CANCEL");
	/**
	 * Share-message dialog buttons. Each dialog in this area has its own OK and CANCEL entries,
	 * not the common ones.
	 */
	public static final StringKey DIALOG_SHARE_MESSAGE_OK = new StringKey("DIALOG_SHARE_MESSAGE_OK");
	public static final StringKey DIALOG_SHARE_MESSAGE_ADVANCED = new StringKey("DIALOG_SHARE_MESSAGE_ADVANCED");

	// DIALOG SELECT USER
	public static final StringKey SELECT_USER_DIALOG_TITLE = new StringKey("SELECT_USER_DIALOG_TITLE");
	/**
	 * Select-user dialog texts: list header, invite, find and remove buttons, cancel and OK, a
	 * multiselect hint and a blurb.
	 */
	public static final StringKey SELECT_USER_DIALOG_LIST_HEADER = new StringKey("SELECT_USER_DIALOG_LIST_HEADER");
	public static final StringKey SELECT_USER_DIALOG_INVITE_BUTTON = new StringKey("SELECT_USER_DIALOG_INVITE_BUTTON");
	public static final StringKey SELECT_USER_DIALOG_FIND_BUTTON = new StringKey("SELECT_USER_DIALOG_FIND_BUTTON");
	public static final StringKey SELECT_USER_DIALOG_REMOVE_BUTTON = new StringKey("SELECT_USER_DIALOG_REMOVE_BUTTON");
	public static final StringKey SELECT_USER_DIALOG_CANCEL = new StringKey("SELECT_USER_DIALOG_CANCEL");
	public static final StringKey SELECT_USER_DIALOG_OK = new StringKey("SELECT_USER_DIALOG_OK");
	public static final StringKey SELECT_USER_DIALOG_HOWTO_MULTISELECT = new StringKey("SELECT_USER_DIALOG_HOWTO_MULTISELECT");
	public static final StringKey SELECT_USER_DIALOG_BLURB = new StringKey("SELECT_USER_DIALOG_BLURB");

	// DIALOG INVITE USER
	public static final StringKey INVITE_USER_DIALOG_READ_ONLY = new StringKey("INVITE_USER_DIALOG_READ_ONLY");
	/**
	 * Invite dialog texts: options, a cannot-send notice, heading and field labels, fixed messages
	 * per device kind, email body and preview, and initial field values.
	 */
	public static final StringKey INVITE_USER_DIALOG_SHOW_EMAIL = new StringKey("INVITE_USER_DIALOG_SHOW_EMAIL");
	public static final StringKey INVITE_USER_DIALOG_CANNOT_BE_SENT = new StringKey("INVITE_USER_DIALOG_CANNOT_BE_SENT");
	public static final StringKey INVITE_USER_DIALOG_TITLE = new StringKey("INVITE_USER_DIALOG_TITLE");
	public static final StringKey INVITE_USER_DIALOG_HEADER = new StringKey("INVITE_USER_DIALOG_HEADER");
	public static final StringKey INVITE_USER_DIALOG_TO = new StringKey("INVITE_USER_DIALOG_TO");
	public static final StringKey INVITE_USER_DIALOG_SUBJECT = new StringKey("INVITE_USER_DIALOG_SUBJECT");
	public static final StringKey INVITE_USER_DIALOG_MESSAGE = new StringKey("INVITE_USER_DIALOG_MESSAGE");
	public static final StringKey INVITE_USER_DIALOG_SHARE_ITEM = new StringKey("INVITE_USER_DIALOG_SHARE_ITEM");
	/**
	 * The fixed message has one entry per device kind and a DEFAULT entry. Which entry applies is
	 * up to the caller.
	 */
	public static final StringKey INVITE_USER_DIALOG_FIXED_MESSAGE_FOLDER = new StringKey("INVITE_USER_DIALOG_FIXED_MESSAGE_FOLDER");
	public static final StringKey INVITE_USER_DIALOG_FIXED_MESSAGE_DRIVE = new StringKey("INVITE_USER_DIALOG_FIXED_MESSAGE_DRIVE");
	public static final StringKey INVITE_USER_DIALOG_FIXED_MESSAGE_CAMERA = new StringKey("INVITE_USER_DIALOG_FIXED_MESSAGE_CAMERA");
	public static final StringKey INVITE_USER_DIALOG_FIXED_MESSAGE_DESKTOP = new StringKey("INVITE_USER_DIALOG_FIXED_MESSAGE_DESKTOP");
	public static final StringKey INVITE_USER_DIALOG_FIXED_MESSAGE_DEFAULT = new StringKey("INVITE_USER_DIALOG_FIXED_MESSAGE_DEFAULT");
	public static final StringKey INVITE_USER_DIALOG_EMAIL_BODY = new StringKey("INVITE_USER_DIALOG_EMAIL_BODY");
	public static final StringKey INVITE_USER_DIALOG_EMAIL_PREVIEW = new StringKey("INVITE_USER_DIALOG_EMAIL_PREVIEW");
	/**
	 * INIT_ entries supply initial field text. They come from the bundle like any label text.
	 */
	public static final StringKey INVITE_USER_DIALOG_INIT_TO = new StringKey("INVITE_USER_DIALOG_INIT_TO");
	public static final StringKey INVITE_USER_DIALOG_INIT_SUBJECT = new StringKey("INVITE_USER_DIALOG_INIT_SUBJECT");
	public static final StringKey INVITE_USER_DIALOG_INIT_MESSAGE = new StringKey("INVITE_USER_DIALOG_INIT_MESSAGE");

	public static final StringKey INVITE_USER_DIALOG_CANCEL = new StringKey("INVITE_USER_DIALOG_CANCEL");
	public static final StringKey INVITE_USER_DIALOG_OK = new StringKey("INVITE_USER_DIALOG_OK");

	// DIALOG USER FIND
	public static final StringKey DIALOG_USER_FIND_TITLE = new StringKey("DIALOG_USER_FIND_TITLE");
	/**
	 * User-find dialog texts: field labels, a find button and result states for no search,
	 * searching, nobody found and found.
	 */
	public static final StringKey DIALOG_USER_FIND_HEADER = new StringKey("DIALOG_USER_FIND_HEADER");
	public static final StringKey DIALOG_USER_FIND_USERNAME = new StringKey("DIALOG_USER_FIND_USERNAME");
	public static final StringKey DIALOG_USER_FIND_EMAIL = new StringKey("DIALOG_USER_FIND_EMAIL");
	public static final StringKey DIALOG_USER_FIND_FIND_BUTTON = new StringKey("DIALOG_USER_FIND_FIND_BUTTON");
	public static final StringKey DIALOG_USER_FIND_RESULT_NO_SEARCH = new StringKey("DIALOG_USER_FIND_RESULT_NO_SEARCH");
	public static final StringKey DIALOG_USER_FIND_RESULT_SEARCHING = new StringKey("DIALOG_USER_FIND_RESULT_SEARCHING");
	public static final StringKey DIALOG_USER_FIND_RESULT_NOBODY_FOUND = new StringKey("DIALOG_USER_FIND_RESULT_NOBODY_FOUND");
	public static final StringKey DIALOG_USER_FIND_RESULT_FOUND = new StringKey("DIALOG_USER_FIND_RESULT_FOUND");
	public static final StringKey DIALOG_USER_FIND_CANCEL = new StringKey("DIALOG_USER_FIND_CANCEL");
	public static final StringKey DIALOG_USER_FIND_OK = new StringKey("DIALOG_USER_FIND_OK");

	// DIALOG DEVICE
	public static final StringKey DIALOG_DEVICE_TITLE = new StringKey("DIALOG_DEVICE_TITLE");
	/**
	 * Device dialog texts: title, header, add tooltips and buttons per device kind, and a
	 * remove-folder button.
	 */
	public static final StringKey DIALOG_DEVICE_HEADER = new StringKey("DIALOG_DEVICE_HEADER");
	public static final StringKey DIALOG_DEVICE_BUTTON_ADD_TOOLTIP_FOLDER = new StringKey("DIALOG_DEVICE_BUTTON_ADD_TOOLTIP_FOLDER");
	public static final StringKey DIALOG_DEVICE_BUTTON_ADD_TOOLTIP_CAMERA = new StringKey("DIALOG_DEVICE_BUTTON_ADD_TOOLTIP_CAMERA");
	public static final StringKey DIALOG_DEVICE_BUTTON_ADD_TOOLTIP_DESKTOP = new StringKey("DIALOG_DEVICE_BUTTON_ADD_TOOLTIP_DESKTOP");

	public static final StringKey DIALOG_DEVICE_BUTTON_ADD_FOLDER = new StringKey("DIALOG_DEVICE_BUTTON_ADD_FOLDER");
	public static final StringKey DIALOG_DEVICE_BUTTON_ADD_CAMERA = new StringKey("DIALOG_DEVICE_BUTTON_ADD_CAMERA");
	public static final StringKey DIALOG_DEVICE_BUTTON_ADD_DESKTOP = new StringKey("DIALOG_DEVICE_BUTTON_ADD_DESKTOP");
	public static final StringKey DIALOG_DEVICE_BUTTON_REMOVE_FOLDER = new StringKey("DIALOG_DEVICE_BUTTON_REMOVE_FOLDER");
	public static final StringKey DIALOG_DEVICE_CANCEL = new StringKey("DIALOG_DEVICE_CANCEL");
	public static final StringKey DIALOG_DEVICE_OK = new StringKey("DIALOG_DEVICE_OK");

	// DIALOG ABOUT
	public static final StringKey DIALOG_ABOUT_TITLE = new StringKey("DIALOG_ABOUT_TITLE");
	public static final StringKey DIALOG_ABOUT_VERSION = new StringKey("DIALOG_ABOUT_VERSION");
	public static final StringKey DIALOG_ABOUT_COPYRIGHT = new StringKey("DIALOG_ABOUT_COPYRIGHT");
	public static final StringKey DIALOG_ABOUT_LINK = new StringKey("DIALOG_ABOUT_LINK");
	public static final StringKey DIALOG_ABOUT_TRADEMARK_CITATION = new StringKey("DIALOG_ABOUT_TRADEMARK_CITATION");
	public static final StringKey DIALOG_ABOUT_OK = new StringKey("DIALOG_ABOUT_OK");

	/**
	 * About dialog status lines for ICS, firewall and port checks, each a single entry.
	 */
	public static final StringKey DIALOG_ABOUT_ICS_ENABLED = new StringKey("DIALOG_ABOUT_ICS_ENABLED");
	public static final StringKey DIALOG_ABOUT_FIREWALL_ENABLED = new StringKey("DIALOG_ABOUT_FIREWALL_ENABLED");
	public static final StringKey DIALOG_ABOUT_PORTS_EXIST = new StringKey("DIALOG_ABOUT_PORTS_EXIST");
	public static final StringKey DIALOG_ABOUT_PORTS_OPEN = new StringKey("DIALOG_ABOUT_PORTS_OPEN");

	// NOTES
	public static final StringKey NOTES_OK = new StringKey("NOTES_OK");
	/**
	 * Note buttons OK, ACCEPT, DECLINE, SKIP and DISMISS.
	 */
	public static final StringKey NOTES_ACCEPT = new StringKey("NOTES_ACCEPT");
	public static final StringKey NOTES_DECLINE = new StringKey("NOTES_DECLINE");
	public static final StringKey NOTES_SKIP = new StringKey("NOTES_SKIP");
	public static final StringKey NOTES_DISMISS = new StringKey("NOTES_DISMISS");

	// Context Menu
	public static final StringKey CONTEXT_MENU_OPEN = new StringKey("CONTEXT_MENU_OPEN");
	/**
	 * Context-menu labels for opening, sharing, removing, properties, upgrade and permission
	 * changes.
	 */
	public static final StringKey CONTEXT_MENU_SHARE_WITH = new StringKey("CONTEXT_MENU_SHARE_WITH");
	public static final StringKey CONTEXT_MENU_REMOVE_ALL = new StringKey("CONTEXT_MENU_REMOVE_ALL");
	public static final StringKey CONTEXT_MENU_REMOVE_THIS = new StringKey("CONTEXT_MENU_REMOVE_THIS");
	public static final StringKey CONTEXT_MENU_SHOW_PROPERTIES = new StringKey("CONTEXT_MENU_SHOW_PROPERTIES");
	public static final StringKey CONTEXT_MENU_UPGRADE = new StringKey("CONTEXT_MENU_UPGRADE");
	public static final StringKey CONTEXT_MENU_REMOVE_MY_PERMISSIONS = new StringKey("CONTEXT_MENU_REMOVE_MY_PERMISSIONS");
	
	public static final StringKey CONTEXT_MENU_EDIT_PERMISSION = new StringKey("CONTEXT_MENU_EDIT_PERMISSION");

	// LOGIN DIALOG

	public static final StringKey LOGIN_DIALOG_BLURB = new StringKey("LOGIN_DIALOG_BLURB");
	/**
	 * A blurb and tooltip for the login dialog.
	 */
	public static final StringKey LOGIN_DIALOG_TOOLTIP = new StringKey("LOGIN_DIALOG_TOOLTIP");

	// ONLINE/OFFLINE LABEL

	public static final StringKey ONLINE_TOOLTIP = new StringKey("ONLINE_TOOLTIP");
	/**
	 * Tooltips for the online and offline indicators.
	 */
	public static final StringKey OFFLINE_TOOLTIP = new StringKey("OFFLINE_TOOLTIP");

	// UpdateProgressFrame
	public static final StringKey UPDATE_PROGRESS_TITLE = new StringKey("UPDATE_PROGRESS_TITLE");
	/**
	 * Update progress texts: a title and status lines for checking, no updates, downloading and
	 * done.
	 */
	public static final StringKey UPDATE_PROGRESS_STATUS_CHECKING = new StringKey("UPDATE_PROGRESS_STATUS_CHECKING");
	public static final StringKey UPDATE_PROGRESS_STATUS_NO_UPDATES = new StringKey("UPDATE_PROGRESS_STATUS_NO_UPDATES");
	public static final StringKey UPDATE_PROGRESS_STATUS_DOWNLOADING = new StringKey("UPDATE_PROGRESS_STATUS_DOWNLOADING");
	public static final StringKey UPDATE_PROGRESS_STATUS_DONE = new StringKey("UPDATE_PROGRESS_STATUS_DONE");

	// Email Notification When Permission granted
	public static final StringKey GRANT_EMAIL_SUBJECT = new StringKey("GRANT_EMAIL_SUBJECT");
	/**
	 * Grant email pieces: a subject, a header, one MID entry per device kind and a footer, each a
	 * separate entry.
	 */
	public static final StringKey GRANT_EMAIL_HEADER = new StringKey("GRANT_EMAIL_HEADER");
	public static final StringKey GRANT_EMAIL_MID_DESKTOP = new StringKey("GRANT_EMAIL_MID_DESKTOP");
	public static final StringKey GRANT_EMAIL_MID_VIDEO = new StringKey("GRANT_EMAIL_MID_VIDEO");
	public static final StringKey GRANT_EMAIL_MID_FOLDER = new StringKey("GRANT_EMAIL_MID_FOLDER");
	public static final StringKey GRANT_EMAIL_FOOTER = new StringKey("GRANT_EMAIL_FOOTER");

	// View Style
	public static final StringKey VIEW_STYLE_FOOTNOTE = new StringKey("VIEW_STYLE_FOOTNOTE");
	/**
	 * View-style texts: a footnote and three view choices.
	 */
	public static final StringKey VIEW_THUMBNAILS = new StringKey("VIEW_THUMBNAILS");
	public static final StringKey VIEW_ICONS = new StringKey("VIEW_ICONS");
	public static final StringKey VIEW_LIST = new StringKey("VIEW_LIST");

	// SLIDE SHOW
	public static final StringKey SLIDE_SHOW = new StringKey("SLIDE_SHOW");
	/**
	 * Slide-show controls and a PAGE_INFO entry, looked up like any other text.
	 */
	public static final StringKey SLIDE_SHOW_START = new StringKey("SLIDE_SHOW_START");
	public static final StringKey SLIDE_SHOW_STOP = new StringKey("SLIDE_SHOW_STOP");
	public static final StringKey SLIDE_SHOW_NEXT = new StringKey("SLIDE_SHOW_NEXT");
	public static final StringKey SLIDE_SHOW_PREVIOUS = new StringKey("SLIDE_SHOW_PREVIOUS");
	public static final StringKey SLIDE_SHOW_DONE = new StringKey("SLIDE_SHOW_DONE");
	public static final StringKey SLIDE_SHOW_PAGE_INFO = new StringKey("SLIDE_SHOW_PAGE_INFO");

	// help panel, pricing dialog, view mode button and registration choice
	public static final StringKey HELP_HEADER_TEXT = new StringKey("HELP_HEADER_TEXT");
	/**
	 * Help panel, pricing, upsell title and view-mode texts, plus a registration-not-allowed
	 * notice for the user-choice panel.
	 */
	public static final StringKey HELP_BUTTON_TEXT = new StringKey("HELP_BUTTON_TEXT");
	public static final StringKey CLOSE_HELP_TEXT = new StringKey("CLOSE_HELP_TEXT");
	public static final StringKey HELP_HOME_TEXT = new StringKey("HELP_HOME_TEXT");
	public static final StringKey PRICING_TITLE = new StringKey("PRICING_TITLE");
	public static final StringKey UPSELL_TITLE = new StringKey("UPSELL_TITLE");
	public static final StringKey BUTTON_VIEW_MODE = new StringKey("BUTTON_VIEW_MODE");
	public static final StringKey WIZARD_PANEL_USER_CHOICE_REGISTRATION_NOT_ALLOWED = new StringKey("WIZARD_PANEL_USER_CHOICE_REGISTRATION_NOT_ALLOWED");

	// account creation errors
	public static final StringKey HGC_CREATE_ACCOUNT_ERROR = new StringKey("HGC_CREATE_ACCOUNT_ERROR");

	/**
	 * Builds the shared instance and installs the translated Yes, No, Cancel and OK texts as the
	 * Swing option-pane defaults. When UiTheme reports a missing font, it switches to English
	 * and tells the user. Call it once before any get or format call, because those read the
	 * static instance and fail while it is null.
	 */
	public static void init() {
		// The instance must exist before the get(YES) calls just below, because get() reads this
		// static field. The constructor picks its bundle from UiTheme.getLocale() at this moment.
		instance = new AppStrings();

		// Each option-pane text is the translated entry passed through
		// UiTheme.internationalizeTextWithFont with the font from UiTheme.fontSlot30. The result
		// is stored as a UIManager default, which Swing option panes read for their button labels.
		UIManager.put("OptionPane.yesButtonText", UiTheme.internationalizeTextWithFont(get(YES).toString(), true, true, UiTheme.getFont(UiTheme.fontSlot30)));
		UIManager.put("OptionPane.noButtonText", UiTheme.internationalizeTextWithFont(get(NO).toString(), true, true, UiTheme.getFont(UiTheme.fontSlot30)));
		UIManager.put("OptionPane.cancelButtonText", UiTheme.internationalizeTextWithFont(get(CANCEL).toString(), true, true, UiTheme.getFont(UiTheme.fontSlot30)));
		// OK is the only one of these four texts that is installed again in the fallback branch
		// below.
		UIManager.put("OptionPane.okButtonText", UiTheme.internationalizeTextWithFont(get(OK).toString(), true, true, UiTheme.getFont(UiTheme.fontSlot30)));

		// UiTheme sets missingFontName when the chosen locale needs a font that is not
		// installed. In that case the session falls back to English.
		if (UiTheme.missingFontName != null) {
			// The name is copied to a local before UiTheme.refresh() runs, so the message
			// still names the font that was missing.
			String fontName = UiTheme.missingFontName;
			// English is saved as the preferred locale before UiTheme.refresh(), so the refresh
			// and the new AppStrings below both see English.
			UserPreferences.getInstance().setLocale(UserPreferences.PREFERED_LOCALE, Locale.ENGLISH, true);

			// reload everything in English
			UiTheme.refresh();

			// A second instance replaces the first. The old instance, holding the bundle of the
			// first locale, is no longer referenced by this class.
			instance = new AppStrings();

			// Only the OK text is rebuilt, using the slot-30 font passed through
			// UiTheme.deriveFont for English. Yes, No and Cancel keep the texts installed above.
			UIManager.put("OptionPane.okButtonText", UiTheme.internationalizeTextWithFont(get(OK).toString(), true, true,
					UiTheme.deriveFont(UiTheme.getFont(UiTheme.fontSlot30), Locale.ENGLISH)));

			// TheApp.isUserApp() or TheApp.isPortable() selects the application wording and a
			// dialog with no parent. Otherwise the applet wording is shown over the top-level
			// frame of TheApp.getTheAppUser().
			if (TheApp.isUserApp() || TheApp.isPortable()) {
				// format(StringKey, String, String) replaces every %%FONT%% in the looked-up
				// template with fontName, and the resulting string is wrapped in LocalizedText for
				// MessageDialog.show. Because instance was rebuilt above, the template comes from
				// the English bundle.
				MessageDialog.show(null, new LocalizedText(AppStrings.format(FONT_NOT_FOUND_APPLICATION_BODY, "FONT", fontName)), FONT_NOT_FOUND_TITLE, 2);
			} else {
				// This is the same message path as the branch above, but with the applet body and
				// a parent frame. The final argument is the same 2 as in the other branch.
				MessageDialog.show(TheApp.getTheAppUser().getTopLevelFrame(), new LocalizedText(AppStrings.format(FONT_NOT_FOUND_APPLET_BODY, "FONT", fontName)), FONT_NOT_FOUND_TITLE,
						2);
			}
		}
	}

	/**
	 * The bundle for the locale this instance was built with. It is assigned only in the
	 * constructor, so switching language means building a new AppStrings, as init() does.
	 */
	private ResourceBundle bundle;

	/**
	 * Loads the strings bundle for UiTheme.getLocale(). A loading failure is only printed,
	 * and the instance is still created with bundle left null, so later get calls on it fail.
	 */
	private AppStrings() {
		try {
			// The base name and locale go to ResourceBundles2.getBundle. Because the locale is
			// read from UiTheme at construction, an instance built after UiTheme.refresh() in
			// init() uses whatever locale UiTheme then reports.
			bundle = ResourceBundles2.getBundle("strings.ApplicationStrings.LorlelinStrings", UiTheme.getLocale());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a new LocalizedText on each call. It throws NullPointerException before init() or
	 * when the bundle failed to load, MissingResourceException when the entry is absent from the
	 * bundle and its parents, and ClassCastException when the entry is not a String.
	 */
	public static LocalizedText get(StringKey key) {
		// getObject is used with an explicit String cast. For a String entry this gives the same
		// value that getString would return.
		String object = (String) instance.bundle.getObject(key.getName());
		return new LocalizedText(object);
	}

	/**
	 * Unlike every other overload, this one takes no label. It fills the first %%...%% pair in the
	 * template, whatever name sits between the marks, and returns an empty string when the
	 * template has no complete pair.
	 */
	public static String format(StringKey key, String value) {
		// The value is wrapped in LocalizedText, and replacePlaceholder appends that object. The
		// inserted text is therefore LocalizedText's toString() of the value.
		return replacePlaceholder(get(key), new LocalizedText(value));
	}

	// replaces the first %%...%% placeholder; empty if the template has none
	private static String replacePlaceholder(LocalizedText template, LocalizedText label) {
		// indexOf finds the opening mark; for the template "Saved %%FILE_NAME%% now" it returns 6.
		int startIndex = template.getText().indexOf("%%");
		if (startIndex == -1)
			return "";
		// The closing search starts two characters later, so the opening %% is not found again. In
		// the example the search starts at 8 and finds the mark at 17, just after FILE_NAME.
		int endIndex = template.getText().indexOf("%%", startIndex + 2);
		// A lone %% with no partner also gives an empty result, not the template text.
		if (endIndex == -1)
			return "";
		// Keeps the text before the opening mark and after the closing one. substring(0, 6) is
		// "Saved ", substring(19) is " now", and with value "a.txt" the result is "Saved a.txt
		// now". Only the first pair is replaced; a second %%...%% later in the template stays as
		// written.
		return new StringBuffer().append(template.getText().substring(0, startIndex)).append(label).append(template.getText().substring(endIndex + 2)).toString();
	}

	public static String format(StringKey key, String label1, String value1) {
		// Wraps the single pair in one-element arrays and goes through format(StringKey, String[],
		// String[]), which replaces every occurrence of %%label1%%, not just the first.
		return format(key, new String[] { label1 }, new String[] { value1 });
	}

	/**
	 * The arguments come in label and value pairs: label1 goes with message1, label2 with message2.
	 */
	public static String format(StringKey key, String label1, String message1, String label2, String message2) {
		// The arrays are built in argument order, so label2 lines up with message2 at index 1, and
		// the pairs are processed in that order.
		return format(key, new String[] { label1, label2 }, new String[] { message1, message2 });
	}

	/**
	 * This overload takes three label and value pairs, in argument order.
	 */
	public static String format(StringKey key, String label1, String message1, String label2, String message2, String label3, String message3) {
		// Three pairs become two three-element arrays at matching indexes.
		return format(key, new String[] { label1, label2, label3 }, new String[] { message1, message2, message3 });
	}

	/**
	 * Four pairs, collected into parallel arrays at matching indexes.
	 */
	public static String format(StringKey key, String label1, String message1, String label2, String message2, String label3, String message3, String label4,
			String message4) {
		return format(key, new String[] { label1, label2, label3, label4 }, new String[] { message1, message2, message3, message4 });
	}

	/**
	 * Six pairs, thirteen arguments including the key. Java chooses among these overloads by
	 * argument count and the type of the first argument, so a thirteen-argument call with a
	 * StringKey lands here.
	 */
	public static String format(StringKey key, String label1, String message1, String label2, String message2, String label3, String message3, String label4,
			String message4, String label5, String message5, String label6, String message6) {
		return format(key, new String[] { label1, label2, label3, label4, label5, label6 }, new String[] { message1, message2, message3, message4,
				message5, message6 });
	}

	/**
	 * Five pairs, eleven arguments including the key. The five-pair overload with a String first
	 * argument has the same count and is chosen only when the first argument is a String.
	 */
	public static String format(StringKey key, String label1, String message1, String label2, String message2, String label3, String message3, String label4,
			String message4, String label5, String message5) {
		return format(key, new String[] { label1, label2, label3, label4, label5 }, new String[] { message1, message2, message3, message4, message5 });
	}

	// for templates not stored in the resource bundle
	public static String format(String key, String label1, String value1) {
		// The overloads with a String first argument treat it as the template itself and never
		// consult the bundle. They work before init(), because nothing on their path reads
		// instance.
		return format(key, new String[] { label1 }, new String[] { value1 });
	}

	/**
	 * Here the labels are the second and fourth arguments, and the values are the third and fifth.
	 * The first argument is the template text itself, not a bundle key.
	 */
	public static String format(String key, String label1, String message1, String label2, String message2) {
		return format(key, new String[] { label1, label2 }, new String[] { message1, message2 });
	}

	/**
	 * The parameter names describe message, button and title values, but this is a plain
	 * three-pair format: each label is wrapped in %% and replaced by the value at the same
	 * position.
	 */
	public static String format(String key, String messageLabel, String message, String buttonLabel, String button, String titleLabel, String title) {
		return format(key, new String[] { messageLabel, buttonLabel, titleLabel }, new String[] { message, button, title });
	}

	/**
	 * Four pairs in font, number, key, value order. Any labels work; the parameter names only fix
	 * the order of the parallel arrays.
	 */
	public static String format(String key, String fontLabel, String fontName, String numberLabel, String number, String keyLabel, String keyName,
			String valueLabel, String value) {
		return format(key, new String[] { fontLabel, numberLabel, keyLabel, valueLabel }, new String[] { fontName, number, keyName, value });
	}

	/**
	 * This has the same argument count as the five-pair StringKey overload. The compile-time type
	 * of the first argument decides whether the template is looked up or used directly.
	 */
	public static String format(String key, String label1, String value1, String label2, String value2, String label3, String value3,
			String label4, String value4, String label5, String value5) {
		return format(key, new String[] { label1, label2, label3, label4, label5 }, new String[] { value1, value2, value3, value4, value5 });
	}

	/**
	 * Looks up the template with get() and passes its getText() to the String-array overload. All
	 * the lookup errors of get() apply here, including NullPointerException before init().
	 */
	public static String format(StringKey key, String valueLabels[], String values[]) {
		return format(get(key).getText(), valueLabels, values);
	}

	// replaces every %%label%% with its value
	public static String format(String template, String valueLabels[], String values[]) {
		// The StringBuffer is built from the template text, so replace() can change its length in
		// place as values longer or shorter than their placeholders go in, while the caller's
		// template string stays as it was.
		StringBuffer buffer = new StringBuffer(template);
		// The loop runs over valueLabels only. values must have at least as many elements, or
		// values[i] throws ArrayIndexOutOfBoundsException; any extra values are ignored.
		for (int i = 0; i < valueLabels.length; i++) {
			String valueLabel = valueLabels[i];
			// A null value causes a NullPointerException only when its placeholder is found, since
			// StringBuffer.replace needs the string's length.
			String value = values[i];
			// A null label is appended as the text null, so the search is then for %%null%%.
			String searchLabel = new StringBuffer().append("%%").append(valueLabel).append("%%").toString();
			int labelLength = searchLabel.length();
			// Each pass restarts the search at index 0 and replaces one occurrence, so all
			// occurrences are replaced before the next label. For "%%COUNT%% of %%COUNT%%" with
			// value "3", the first pass gives "3 of %%COUNT%%" and the second "3 of 3".
			do {
				int labelStart = buffer.indexOf(searchLabel);
				// A label with no placeholder in the template is skipped without error.
				// Placeholders whose labels are not passed stay in the output unchanged.
				if (labelStart == -1)
					break;
				// Labels are handled in array order, so if a value inserted for an earlier label
				// contains %%LATER%% text, it is replaced when that later label's turn comes.
				buffer.replace(labelStart, labelStart + labelLength, value);
			} while (true);
		}

		return buffer.toString();
	}

	/**
	 * Wraps the text in an HTML tag pair. Swing text components treat text beginning with <html>,
	 * in any letter case, as HTML. The text is not escaped, so any < or & inside it is read as
	 * markup.
	 */
	public static String html(String text) {
		// For "Line" this returns "<HTML>Line</HTML>". There is no null check, so null text gives
		// "<HTML>null</HTML>".
		return new StringBuffer().append("<HTML>").append(text).append("</HTML>").toString();
	}
}
