package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The client's images by id. Each id names a PNG under /images/ on the class path (the file is
 * the id's name); the icons are loaded once and kept.
 */
public class Icons {

    public static final int APP_ICON = 0;
    public static final int APUSB_BACKGROUND = 1;
    public static final int ARROW_CURSOR_ICON = 2;
    public static final int okIcon = 3;
    public static final int ARROW_LEFT = 4;
    public static final int ARROW_RIGHT = 5;
    public static final int ARROW_UP = 6;
    public static final int AUDIO_LARGE = 7;
    public static final int AUDIO_MEDIUM = 8;
    public static final int AUDIO_SMALL = 9;
    public static final int CSV_LARGE = 10;
    public static final int CSV_MEDIUM = 11;
    public static final int CSV_SMALL = 12;
    public static final int CURSOR = 13;
    public static final int CURSOR_ICON = 14;
    public static final int DEFAULT_BACKGROUND = 15;
    public static final int DEFAULT_ICON = 16;
    public static final int DEFAULT_LARGE = 17;
    public static final int DEFAULT_LARGE_ICON = 18;
    public static final int DEFAULT_MEDIUM = 19;
    public static final int DEFAULT_SMALL = 20;
    public static final int DEFAULT_SMALL_ICON = 21;
    public static final int DOC_LARGE = 22;
    public static final int DOC_MEDIUM = 23;
    public static final int DOC_SMALL = 24;
    public static final int HAND_CURSOR_ICON = 25;
    public static final int HTML_LARGE = 26;
    public static final int HTML_MEDIUM = 27;
    public static final int HTML_SMALL = 28;
    public static final int ICON_ACTIONS_LABEL = 29;
    public static final int ICON_COLOR_QUALITY_LABEL = 30;
    public static final int ICON_CONTROLLING_USER_LABEL = 31;
    public static final int ICON_CTRL_ALT_DEL = 32;
    public static final int ICON_MY_STUFF = 33;
    public static final int ICON_ROW0_COL0 = 34;
    public static final int ICON_ROW0_COL1 = 35;
    public static final int ICON_ROW0_COL2 = 36;
    public static final int ICON_ROW0_COL3 = 37;
    public static final int ICON_ROW1_COL0 = 38;
    public static final int ICON_ROW1_COL1 = 39;
    public static final int ICON_ROW1_COL2 = 40;
    public static final int ICON_ROW1_COL3 = 41;
    public static final int ICON_ROW2_COL0 = 42;
    public static final int ICON_ROW2_COL1 = 43;
    public static final int ICON_ROW2_COL2 = 44;
    public static final int ICON_ROW2_COL3 = 45;
    public static final int ICON_ROW3_COL0 = 46;
    public static final int ICON_ROW3_COL1 = 47;
    public static final int ICON_ROW3_COL2 = 48;
    public static final int ICON_ROW3_COL3 = 49;
    public static final int ICON_ROW4_COL0 = 50;
    public static final int ICON_ROW4_COL1 = 51;
    public static final int ICON_ROW4_COL2 = 52;
    public static final int ICON_ROW4_COL3 = 53;
    public static final int ICON_ROW5_COL0 = 54;
    public static final int ICON_ROW5_COL1 = 55;
    public static final int ICON_ROW5_COL2 = 56;
    public static final int ICON_ROW5_COL3 = 57;
    public static final int ICON_ROW6_COL0 = 58;
    public static final int ICON_ROW6_COL1 = 59;
    public static final int ICON_ROW6_COL2 = 60;
    public static final int ICON_ROW6_COL3 = 61;
    public static final int ICON_SCALING_LABEL = 62;
    public static final int ICON_SHARING = 63;
    public static final int ICON_SNAPSHOT = 64;
    public static final int ICON_THEIR_STUFF = 65;
    public static final int ICON_WATERMARK = 66;
    public static final int IMAGE_LARGE = 67;
    public static final int IMAGE_MEDIUM = 68;
    public static final int IMAGE_SMALL = 69;
    public static final int INSTALL_ICON = 70;
    public static final int JPEG_LARGE = 71;
    public static final int JPEG_MEDIUM = 72;
    public static final int JPEG_SMALL = 73;
    public static final int MDB_LARGE = 74;
    public static final int MDB_MEDIUM = 75;
    public static final int MDB_SMALL = 76;
    public static final int MSG_LARGE = 77;
    public static final int MSG_MEDIUM = 78;
    public static final int MSG_SMALL = 79;
    public static final int PDF_LARGE = 80;
    public static final int PDF_MEDIUM = 81;
    public static final int PDF_SMALL = 82;
    public static final int PPT_LARGE = 83;
    public static final int PPT_MEDIUM = 84;
    public static final int PPT_SMALL = 85;
    public static final int PSD_LARGE = 86;
    public static final int PSD_MEDIUM = 87;
    public static final int PSD_SMALL = 88;
    public static final int PST_LARGE = 89;
    public static final int PST_MEDIUM = 90;
    public static final int PST_SMALL = 91;
    public static final int PUB_LARGE = 92;
    public static final int PUB_MEDIUM = 93;
    public static final int PUB_SMALL = 94;
    public static final int ROLLOVER_ICON = 95;
    public static final int SORT_ASCENDING = 96;
    public static final int SORT_DESCENDING = 97;
    public static final int TEXT_LARGE = 98;
    public static final int TEXT_MEDIUM = 99;
    public static final int TEXT_SMALL = 100;
    public static final int VCF_LARGE = 101;
    public static final int VCF_MEDIUM = 102;
    public static final int VCF_SMALL = 103;
    public static final int VSD_LARGE = 104;
    public static final int VSD_MEDIUM = 105;
    public static final int VSD_SMALL = 106;
    public static final int XLS_LARGE = 107;
    public static final int XLS_MEDIUM = 108;
    public static final int XLS_SMALL = 109;
    public static final int ZIP_LARGE = 110;
    public static final int ZIP_MEDIUM = 111;
    public static final int ZIP_SMALL = 112;
    public static final int aboutBackground = 113;
    public static final int account = 114;
    public static final int addCameraIcon = 115;
    public static final int addDesktopIcon = 116;
    public static final int addFolderIcon = 117;
    public static final int advancedIcon = 118;
    public static final int affirmativeVariant = 119;
    public static final int alertsDisabledIcon = 120;
    public static final int alertsIcon = 121;
    public static final int alertsUpdatedIcon = 122;
    public static final int allianceFrameBackground = 123;
    public static final int allianceLogo = 124;
    public static final int arrowIcon = 125;
    public static final int backIcon = 126;
    public static final int backgroundIcon = 127;
    public static final int backgroundImage = 128;
    public static final int backupIcon = 129;
    public static final int backupLogo = 130;
    public static final int browseIcon = 131;
    public static final int busyIcon = 132;
    public static final int buttonCursor = 133;
    public static final int cancelButtonIcon = 134;
    public static final int cancelIcon = 135;
    public static final int checkedArmedIcon = 136;
    public static final int checkedIcon = 137;
    public static final int closeIcon = 138;
    public static final int collapsedNodeIcon = 139;
    public static final int computer = 140;
    public static final int computerIcon = 141;
    public static final int computerImage = 142;
    public static final int computerLarge = 143;
    public static final int computersIcon = 144;
    public static final int continueButtonIcon = 145;
    public static final int cursorIcon = 146;
    public static final int defaultIcon = 147;
    public static final int defaultLogo = 148;
    public static final int deleteFileIcon = 149;
    public static final int deleteFolderIcon = 150;
    public static final int desktopItemIcon = 151;
    public static final int desktopSelectIcon = 152;
    public static final int divider = 153;
    public static final int driveItemIcon = 154;
    public static final int driveSelectIcon = 155;
    public static final int editIcon = 156;
    public static final int errorIcon = 157;
    public static final int expandedNodeIcon = 158;
    public static final int exploreMyComputerIcon = 159;
    public static final int explorerIcon = 160;
    public static final int f0 = 161;
    public static final int f1 = 162;
    public static final int f2 = 163;
    public static final int f3 = 164;
    public static final int f4 = 165;
    public static final int f5 = 166;
    public static final int findButtonIcon = 167;
    public static final int frameBackground = 168;
    public static final int handCursorIcon = 169;
    public static final int headerIcon = 170;
    public static final int helpIcon = 171;
    public static final int hiddenColumnHeader = 172;
    public static final int homeIcon = 173;
    public static final int iconColumnHeader = 174;
    public static final int imageIcon1 = 175;
    public static final int imageIcon2 = 176;
    public static final int imageIcon3 = 177;
    public static final int includedImage = 178;
    public static final int infoIcon = 179;
    public static final int introBackground = 180;
    public static final int inviteButtonIcon = 181;
    public static final int inviteIcon = 182;
    public static final int largeIconState100 = 183;
    public static final int largeIconState1000 = 184;
    public static final int largeIconState101 = 185;
    public static final int largeIconState110 = 186;
    public static final int largeIconState120 = 187;
    public static final int listBulletIcon = 188;
    public static final int loginIcon = 189;
    public static final int logo = 190;
    public static final int modeOneIcon = 191;
    public static final int modeThreeIcon = 192;
    public static final int modeTwoIcon = 193;
    public static final int myComputerIcon = 194;
    public static final int myStuffIcon = 195;
    public static final int nasImage = 196;
    public static final int nasImageOffice = 197;
    public static final int nasImagePp3 = 198;
    public static final int negativeVariant = 199;
    public static final int networkStorageLogo = 200;
    public static final int newFolderIcon = 201;
    public static final int nextIcon = 202;
    public static final int nodeIcon = 203;
    public static final int ARROW_DOWN = 204;
    public static final int openButtonIcon = 205;
    public static final int openIcon = 206;
    public static final int partnerLogo = 207;
    public static final int pauseIcon = 208;
    public static final int pauseSelectedIcon = 209;
    public static final int permissionsIcon = 210;
    public static final int personIcon = 211;
    public static final int playIcon = 212;
    public static final int playSelectedIcon = 213;
    public static final int preferencesIcon = 214;
    public static final int pressedIcon = 215;
    public static final int profileHeader = 216;
    public static final int propertiesIcon = 217;
    public static final int questionIcon = 218;
    public static final int receivingIcon = 219;
    public static final int refreshIcon = 220;
    public static final int removeButtonIcon = 221;
    public static final int removeIcon = 222;
    public static final int renameIcon = 223;
    public static final int roleIcon = 224;
    public static final int rolloverIcon = 225;
    public static final int searchIcon = 226;
    public static final int securityIcon = 227;
    public static final int selectButtonIcon = 228;
    public static final int sendIcon = 229;
    public static final int sendingIcon = 230;
    public static final int shareWithIcon = 231;
    public static final int sharingIcon = 232;
    public static final int smallIconState100 = 233;
    public static final int smallIconState1000 = 234;
    public static final int smallIconState101 = 235;
    public static final int smallIconState110 = 236;
    public static final int smallIconState120 = 237;
    public static final int snapshotIcon = 238;
    public static final int statusIcon = 239;
    public static final int storageDevice = 240;
    public static final int tableBackground = 241;
    public static final int theirStuffIcon = 242;
    public static final int transferIcon = 243;
    public static final int uncheckedIcon = 244;
    public static final int upIcon = 245;
    public static final int upgradeButtonIcon = 246;
    public static final int userIcon = 247;
    public static final int userIconId = 248;
    public static final int videoItemIcon = 249;
    public static final int videoSelectIcon = 250;
    public static final int viewModeIcon = 251;
    public static final int whoAmIIcon = 252;
    public static final int windowCursor = 253;

    private static final String[] FILES = {
        "APP_ICON",
        "APUSB_BACKGROUND",
        "ARROW_CURSOR_ICON",
        "okIcon",
        "ARROW_LEFT",
        "ARROW_RIGHT",
        "ARROW_UP",
        "AUDIO_LARGE",
        "AUDIO_MEDIUM",
        "AUDIO_SMALL",
        "CSV_LARGE",
        "CSV_MEDIUM",
        "CSV_SMALL",
        "CURSOR",
        "CURSOR_ICON",
        "DEFAULT_BACKGROUND",
        "DEFAULT_ICON",
        "DEFAULT_LARGE",
        "DEFAULT_LARGE_ICON",
        "DEFAULT_MEDIUM",
        "DEFAULT_SMALL",
        "DEFAULT_SMALL_ICON",
        "DOC_LARGE",
        "DOC_MEDIUM",
        "DOC_SMALL",
        "HAND_CURSOR_ICON",
        "HTML_LARGE",
        "HTML_MEDIUM",
        "HTML_SMALL",
        "ICON_ACTIONS_LABEL",
        "ICON_COLOR_QUALITY_LABEL",
        "ICON_CONTROLLING_USER_LABEL",
        "ICON_CTRL_ALT_DEL",
        "ICON_MY_STUFF",
        "ICON_ROW0_COL0",
        "ICON_ROW0_COL1",
        "ICON_ROW0_COL2",
        "ICON_ROW0_COL3",
        "ICON_ROW1_COL0",
        "ICON_ROW1_COL1",
        "ICON_ROW1_COL2",
        "ICON_ROW1_COL3",
        "ICON_ROW2_COL0",
        "ICON_ROW2_COL1",
        "ICON_ROW2_COL2",
        "ICON_ROW2_COL3",
        "ICON_ROW3_COL0",
        "ICON_ROW3_COL1",
        "ICON_ROW3_COL2",
        "ICON_ROW3_COL3",
        "ICON_ROW4_COL0",
        "ICON_ROW4_COL1",
        "ICON_ROW4_COL2",
        "ICON_ROW4_COL3",
        "ICON_ROW5_COL0",
        "ICON_ROW5_COL1",
        "ICON_ROW5_COL2",
        "ICON_ROW5_COL3",
        "ICON_ROW6_COL0",
        "ICON_ROW6_COL1",
        "ICON_ROW6_COL2",
        "ICON_ROW6_COL3",
        "ICON_SCALING_LABEL",
        "ICON_SHARING",
        "ICON_SNAPSHOT",
        "ICON_THEIR_STUFF",
        "ICON_WATERMARK",
        "IMAGE_LARGE",
        "IMAGE_MEDIUM",
        "IMAGE_SMALL",
        "INSTALL_ICON",
        "JPEG_LARGE",
        "JPEG_MEDIUM",
        "JPEG_SMALL",
        "MDB_LARGE",
        "MDB_MEDIUM",
        "MDB_SMALL",
        "MSG_LARGE",
        "MSG_MEDIUM",
        "MSG_SMALL",
        "PDF_LARGE",
        "PDF_MEDIUM",
        "PDF_SMALL",
        "PPT_LARGE",
        "PPT_MEDIUM",
        "PPT_SMALL",
        "PSD_LARGE",
        "PSD_MEDIUM",
        "PSD_SMALL",
        "PST_LARGE",
        "PST_MEDIUM",
        "PST_SMALL",
        "PUB_LARGE",
        "PUB_MEDIUM",
        "PUB_SMALL",
        "ROLLOVER_ICON",
        "SORT_ASCENDING",
        "SORT_DESCENDING",
        "TEXT_LARGE",
        "TEXT_MEDIUM",
        "TEXT_SMALL",
        "VCF_LARGE",
        "VCF_MEDIUM",
        "VCF_SMALL",
        "VSD_LARGE",
        "VSD_MEDIUM",
        "VSD_SMALL",
        "XLS_LARGE",
        "XLS_MEDIUM",
        "XLS_SMALL",
        "ZIP_LARGE",
        "ZIP_MEDIUM",
        "ZIP_SMALL",
        "aboutBackground",
        "account",
        "addCameraIcon",
        "addDesktopIcon",
        "addFolderIcon",
        "advancedIcon",
        "affirmativeVariant",
        "alertsDisabledIcon",
        "alertsIcon",
        "alertsUpdatedIcon",
        "allianceFrameBackground",
        "allianceLogo",
        "arrowIcon",
        "backIcon",
        "backgroundIcon",
        "backgroundImage",
        "backupIcon",
        "backupLogo",
        "browseIcon",
        "busyIcon",
        "buttonCursor",
        "cancelButtonIcon",
        "cancelIcon",
        "checkedArmedIcon",
        "checkedIcon",
        "closeIcon",
        "collapsedNodeIcon",
        "computer",
        "computerIcon",
        "computerImage",
        "computerLarge",
        "computersIcon",
        "continueButtonIcon",
        "cursorIcon",
        "defaultIcon",
        "defaultLogo",
        "deleteFileIcon",
        "deleteFolderIcon",
        "desktopItemIcon",
        "desktopSelectIcon",
        "divider",
        "driveItemIcon",
        "driveSelectIcon",
        "editIcon",
        "errorIcon",
        "expandedNodeIcon",
        "exploreMyComputerIcon",
        "explorerIcon",
        "f0",
        "f1",
        "f2",
        "f3",
        "f4",
        "f5",
        "findButtonIcon",
        "frameBackground",
        "handCursorIcon",
        "headerIcon",
        "helpIcon",
        "hiddenColumnHeader",
        "homeIcon",
        "iconColumnHeader",
        "imageIcon1",
        "imageIcon2",
        "imageIcon3",
        "includedImage",
        "infoIcon",
        "introBackground",
        "inviteButtonIcon",
        "inviteIcon",
        "largeIconState100",
        "largeIconState1000",
        "largeIconState101",
        "largeIconState110",
        "largeIconState120",
        "listBulletIcon",
        "loginIcon",
        "logo",
        "modeOneIcon",
        "modeThreeIcon",
        "modeTwoIcon",
        "myComputerIcon",
        "myStuffIcon",
        "nasImage",
        "nasImageOffice",
        "nasImagePp3",
        "negativeVariant",
        "networkStorageLogo",
        "newFolderIcon",
        "nextIcon",
        "nodeIcon",
        "ARROW_DOWN",
        "openButtonIcon",
        "openIcon",
        "partnerLogo",
        "pauseIcon",
        "pauseSelectedIcon",
        "permissionsIcon",
        "personIcon",
        "playIcon",
        "playSelectedIcon",
        "preferencesIcon",
        "pressedIcon",
        "profileHeader",
        "propertiesIcon",
        "questionIcon",
        "receivingIcon",
        "refreshIcon",
        "removeButtonIcon",
        "removeIcon",
        "renameIcon",
        "roleIcon",
        "rolloverIcon",
        "searchIcon",
        "securityIcon",
        "selectButtonIcon",
        "sendIcon",
        "sendingIcon",
        "shareWithIcon",
        "sharingIcon",
        "smallIconState100",
        "smallIconState1000",
        "smallIconState101",
        "smallIconState110",
        "smallIconState120",
        "snapshotIcon",
        "statusIcon",
        "storageDevice",
        "tableBackground",
        "theirStuffIcon",
        "transferIcon",
        "uncheckedIcon",
        "upIcon",
        "upgradeButtonIcon",
        "userIcon",
        "userIconId",
        "videoItemIcon",
        "videoSelectIcon",
        "viewModeIcon",
        "whoAmIIcon",
        "windowCursor"
    };

    private static final ImageIcon[] cache = new ImageIcon[FILES.length];

    /**
     * Loads every image ahead of use.
     */
    public static void initialize() {
        for (int id = 0; id < FILES.length; id++) {
            getIcon(id);
        }
    }

    public static void load() {
        initialize();
    }

    /**
     * Icons are shown on the option panes.
     */
    public static boolean iconsEnabled() {
        return true;
    }

    public static URL getUrl(int id) {
        return Icons.class.getResource("/images/" + FILES[id] + ".png");
    }

    public static URL getImageUrl(int id) {
        return getUrl(id);
    }

    /**
     * The icon of the id, or null when its image is not on the class path.
     */
    public static synchronized ImageIcon getIcon(int id) {
        if (cache[id] == null) {
            URL url = getUrl(id);
            if (url == null) {
                System.out.println("image not found: " + FILES[id]);
                return null;
            }
            cache[id] = new ImageIcon(url);
        }
        return cache[id];
    }

    public static ImageIcon loadIcon(int id) {
        return getIcon(id);
    }

    public static ImageIcon load(int id) {
        return getIcon(id);
    }

    public static ImageIcon getImageIcon(int id) {
        return getIcon(id);
    }

    /**
     * The icon id of a share item's type: desktops (10), webcams (12), folders (11) and drives (14).
     */
    public static int getDeviceIcon(int deviceType) {
        switch (deviceType) {
            case 10:
                return desktopItemIcon;
            case 12:
                return videoItemIcon;
            case 11:
            case 14:
                return driveItemIcon;
            default:
                return defaultIcon;
        }
    }

    /**
     * Waits until the image has been loaded for the component.
     */
    public static void waitForImage(Image image, Component component) {
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        tracker.removeImage(image);
    }

    public static void ensureLoaded(Image image, Component component) {
        waitForImage(image, component);
    }

    public static void applyImage(Image image, Component component) {
        waitForImage(image, component);
    }
}
