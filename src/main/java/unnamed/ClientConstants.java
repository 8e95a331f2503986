/*
 * Holds shared constant values and no behaviour. They are product codes, two file names, four
 * locales built from language and region codes, key and tag strings, HTML markers, registry-style
 * sub-paths, and names for parameters and settings.
 */
package unnamed;

import java.util.Locale;

public class ClientConstants 
{
        /**
         * Each product code equals the suffix of its constant name, and WEB_OTHER is the only
         * lower-case entry in this group.
         */
        public static final String PRODUCT_AP = "AP";
        public static final String PRODUCT_AP2 = "AP2";
        public static final String PRODUCT_A1 = "A1";
        public static final String PRODUCT_APW = "APW";
        public static final String PRODUCT_APUSB = "APUSB";
        public static final String PRODUCT_AD = "AD";
        public static final String PRODUCT_AG = "AG";
        public static final String PRODUCT_AS = "AS";
        public static final String PRODUCT_AWD = "AWD";
        public static final String PRODUCT_AWDI = "AWDI";
        public static final String PRODUCT_AWDNAS = "AWDNAS";
        public static final String PRODUCT_AWDDAS = "AWDDAS";
        public static final String PRODUCT_AWDMBOFFICE = "AWDMBOFFICE";
        public static final String PRODUCT_AWDPP3 = "AWDPP3";
        public static final String PRODUCT_ASD = "ASD";
        public static final String PRODUCT_ECSULA = "ECSULA";
        public static final String PRODUCT_ECSUSB = "ECSUSB";
        public static final String PRODUCT_EOSU = "EOSU";
        public static final String PRODUCT_AHCR = "AHCR";
        public static final String PRODUCT_AHCC = "AHCC";
        public static final String PRODUCT_ARE = "ARE";
        public static final String WEB_OTHER = "web_other";
        public static final String PRODUCT_IHCC = "IHCC";
        public static final String PRODUCT_IHCR = "IHCR";
        public static final String PROPERTIES_FILE = "MioNetProperties.prp";
        public static final String URLS_FILE = "MioNetURLs.xml";
        /**
         * Built with the three-argument constructor and an empty country and variant where none
         * applies, so only LOCALE_CHINESE_HK carries a region.
         */
        public static final java.util.Locale LOCALE_SPANISH = 
        new java.util.Locale("es", "", "");
        public static final java.util.Locale LOCALE_TURKISH = 
        new java.util.Locale("tr", "", "");
        public static final java.util.Locale LOCALE_DUTCH = 
        new java.util.Locale("nl", "", "");
        public static final java.util.Locale LOCALE_CHINESE_HK = 
        new java.util.Locale("zh", "HK", "");
        public static final String CONTENT_TYPE_HTML = "text/html";
        public static final String SERVICE_NAME = "MioNetService";
        /**
         * These two mode values are 0 and 1, while SignupServlet defines its own modes as 1 and 2,
         * so the two sets are not interchangeable.
         */
        public static final int MODE_FIRST = 0;
        public static final int MODE_SECOND = 1;
        /**
         * These key values are upper case, unlike the lower-case tag parts that follow, and string
         * comparison is case-sensitive.
         */
        public static final String URLS_KEY = "URLS";
        public static final String URL_KEY = "URL";
        public static final String DEFAULT_KEY = "DEFAULT";
        public static final String ALLIANCE_KEY = "ALLIANCE";

        // xml tag parts
        public static final String NAME_KEY = "name";
        public static final String ID_KEY = "id";
        public static final String LOCATION_KEY = "location";

        // for html manipulation
        public static final String HTML_EXTENSION = ".html";
        public static final String HTM_EXTENSION = ".htm";        
        public static final String SERVER_ADDRESS = "100.100.100.200";
        public static final String HTML_OPEN_TAG = "<HTML>";
        public static final String HTML_CLOSE_TAG = "</HTML>";
        /**
         * The doubled backslashes in source leave single backslashes in each value. Every sub-path
         * here ends with a separator except SHELL_FOLDERS_REG_PATH and LABEL_REG_KEY, so the
         * others can be concatenated in front of further parts.
         */
        public static final String LORLELIN_REG_PATH = "software\\senvid\\";
        public static final String NETWORK_REG_PATH = "Network\\";
        public static final String EXPLORER_REG_PATH = 
        "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\";
        public static final String SHELL_FOLDERS_REG_PATH = 
        "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
        public static final String MOUNT_POINTS_PATH = "MountPoints\\";
        public static final String MOUNT_POINTS2_PATH = "MountPoints2\\";
        public static final String DRIVE_C_PATH = "C\\";
        public static final String LABEL_DESKTOP_INI_PATH = 
        "_LabelFromDesktopINI\\";
        public static final String LABEL_REG_KEY = "_LabelFromReg";
        /**
         * Mixed-case values here and below must match exactly wherever they are compared, since
         * String equality is case-sensitive.
         */
        public static final String ALLIANCE_PARAM = "alliance";
        public static final String INSTALL_FLOW_PARAM = "installFlow";
        public static final String REBOOT_INFO_SHOWN_KEY = "hasRebootInfoBeenShown";
        public static final String REBOOT_AFTER_INSTALL_KEY = "rebootAfterInstall";
        public static final String COMPUTER_NAME_KEY = "computerName";
        /**
         * The only key in this group whose value contains spaces.
         */
        public static final String LOGON_USER_NAME_KEY = "Logon User Name";
        public static final String BASE_CLASS_KEY = "BaseClass";
        public static final String VERSION_KEY = "Version";
        public static final String LAST_UPDATE_KEY = "LastUpdate";
        public static final String CACHE_KEY = "Cache";
        public static final String REMOTE_PATH_KEY = "RemotePath";
        public static final String PERSONAL_KEY = "Personal";
        public static final String DESKTOP_KEY = "Desktop";
}
