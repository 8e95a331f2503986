/*
 * Groups three DeviceHtmlRow cells for one shared device into a Vector, so a table row can show
 * them together with one shared state. The state code comes from the parent's online status, the
 * current user's grant, the mount tracker and canMove. That code becomes the cells' flags, picks
 * the status text and sets the public enabled flag that selection models read. refresh reruns the
 * derivation and rewrites the same three cell objects in place.
 */
package unnamed;

import java.util.Vector;

import lorlelin.webTop.client.apps.TheApp;

public class DeviceHtmlRowSet extends Vector {

    public static final int NONE = -1;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SELECTED = 1;
    public static final int FLAG_DISABLED = 2;
    public static final int NO_VALUE = -1;

    private int stateCode;
    private boolean highlighted;
    private ShareItem device;
    public boolean enabled;
    private int state;
    private static int instanceCount=0;

    private DeviceHtmlRow mainRow;
    private DeviceHtmlRow computerRow;
    private DeviceHtmlRow titleRow;
    private boolean oddRow = false;

    public DeviceHtmlRowSet(ShareItem device) {
        super();

        this.device = device;
        // Holds the device type read at construction; refresh never updates it, so getType keeps
        // returning this value.
        this.stateCode = this.device.getType();
        this.highlighted = false;
        instanceCount++;
        // instanceCount is shared by all instances, so sets built first, third, fifth and so on
        // get oddRow true.
        this.oddRow = ( instanceCount % 2 == 1 );

        // The state must be computed before buildTitle, which appends the label for it.
        this.state = computeState();
        this.enabled = stateEnabled(state);

        String html = buildHtmlTitle();
        String deviceTitle = buildTitle();

        mainRow = new DeviceHtmlRow(this, html, this.state);
        // The icon from Icons fills the tooltip position of the cell constructor, and the title
        // row carries the plain title as its tooltip.
        computerRow = new DeviceHtmlRow(this, Icons.getDeviceIcon(this.device.getType()), html, this.state);
        titleRow = new DeviceHtmlRow(this, deviceTitle, html, this.state);

        this.addElement(mainRow);
        this.addElement(computerRow);
        this.addElement(titleRow);
    }

    private String buildHtmlTitle() {
        Attribute attribute
                = device.getManager()
                .getLinks()
                .findGrant(DeviceManager.getCurrentUser(), device);

       StringBuffer buffer = new StringBuffer();
       buffer.append("<HTML>");
       buffer.append(
               UiStrings.formatString( UiStrings.permissionsFor
                                       , "DEVICE", device.getName()
                                       , "PERMISSIONS", SharePermissions.describeRights(attribute)) );
       // Odd-numbered sets get one extra space before the closing tag, so their text differs from
       // an even set's for the same device.
       if (oddRow) buffer.append(" ");
       buffer.append("</HTML>");

        return buffer.toString();
    }

    private String buildTitle() {
        String deviceState = device.getParent().getOwner().getDisplayName();
        deviceState += " - ";
        deviceState +=  device.getName();
        deviceState += stateLabel(state);
        return deviceState;
    }

    public void refresh() {
        state = computeState();
        enabled = stateEnabled(state);

        String html = buildHtmlTitle();
        String deviceTitle = buildTitle();
        mainRow.setText(html, state);
        computerRow.setText(html, state);
        titleRow.setValues(deviceTitle, html, state);
    }

    /**
     * State 0 gives the OK text without parentheses. States 1, 2, 4 and 8 give " (text)" to append
     * to a name. State 16 and any unknown code give an empty string.
     */
    public static String stateLabel(int callState) {
        switch (callState) {
            case 0:
                return UiStrings.getString(UiStrings.deviceStatusOk).toString();
            case 2:
                return " (" + UiStrings.getString(UiStrings.deviceStatusOffline).toString() + ")";
            case 1:
                return " (" + UiStrings.getString(UiStrings.deviceStatusConnecting).toString() + ")";
            case 8:
                return " (" + UiStrings.getString(UiStrings.deviceStatusFailedMount).toString() + ")";
            case 4:
                return " (" + UiStrings.getString(UiStrings.deviceStatusPending).toString() + ")";
            case 16:
                return "";
            default:
                return "";
        }
    }

    /**
     * States 0, 4 and 16 are selectable; 1, 2, 8 and any unknown code are not.
     */
    public static boolean stateEnabled(int callState) {
        switch (callState) {
            case 0:
                return true;
            case 2:
                return false;
            case 1:
                return false;
            case 8:
                return false;
            case 4:
                return true;
            case 16:
                return true;
            default:
                return false;
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Without a grant for the current user the result stays 0. An offline parent gives 2. An
     * online drive or folder in the user app gives 0 if it is on the current device; otherwise the
     * mount state maps 1 or 3 to 2, 2 to 0, 4 to 1, 5 to 8, and anything else to 0. Other online
     * items give 16 when movable. A locked grant then forces 4, and a movable item finally forces
     * 16, so an offline, locked, movable item ends at 16.
     */
    private synchronized int computeState() {
        boolean deviceReachable = ( device.getParent().isOnline() );
        int code = 0;
        Attribute attribute = device.getManager()
                .getLinks()
                .findGrant(DeviceManager.getCurrentUser(), device);
        if (attribute != null) {
            boolean unlocked = ( attribute.isUnlocked() );
            if (deviceReachable) {
                if (TheApp.isUserApp() && (device.getType() == DeviceTable.TYPE_DRIVE || device.getType() == DeviceTable.TYPE_FOLDER)) {
                    if (device.isOnCurrentDevice()) {
                        code = 0;
                    } else {
                        int mountState = DiskNameTracker.getInstance().getDriveStateFor(device);
                        // map the drive mount state to a row state
                        switch (mountState) {
                            case 1:
                            case 3:
                                code = 2;
                                break;
                            case 2:
                                code = 0;
                                break;
                            case 4:
                                code = 1;
                                break;
                            case 5:
                                code = 8;
                                break;
                        }
                    }
                } else {
                    if (device.canMove()) code = 16;
                }
            }
            else {
                code = 2;
            }
            if (!unlocked) code = 4;
            if (device.canMove()) code = 16;
        }
        return code;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public String getFullName() {
        return device.getParent().getOwner().getDisplayName()
                + device.getName();
    }

    public String getComputerName() {
        return device.getParent().getOwner().getDisplayName();
    }

    public int getType() {
        return stateCode;
    }

    public int getOrder() {
        return ( device.getPriority() );
    }

    public ShareItem getDevice() {
        return device;
    }
}
