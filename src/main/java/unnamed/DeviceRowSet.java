/*
 * Groups three DeviceRow cells for one shared device into a Vector so a table row can show them
 * together. A state code is derived from the parent's online status, the current user's grant, the
 * mount tracker and canMove. That code becomes the cells' flags, the status suffix of the title
 * and the public enabled flag that DeviceRowSelectionModel checks. refresh recomputes the code and
 * rewrites the same three cell objects in place.
 */
package unnamed;

import java.util.Vector;

import lorlelin.webTop.client.apps.TheApp;

public class DeviceRowSet extends Vector {

    public static final int NO_STATE      = -1;
    public static final int STATE_OK      = 0;
    public static final int STATE_ONE     = 1;
    public static final int STATE_TWO     = 2;
    public static final int NO_VALUE      = -1;

    private int stateCode;
    private int type;
    private boolean highlighted;
    private ShareItem device;

    public boolean enabled;

    private DeviceRow mainRow;
    private DeviceRow computerRow;
    private DeviceRow titleRow;

    public DeviceRowSet(ShareItem device) {
        super();
        this.device = device;
        this.type = this.device.getType();
        highlighted = false;

        // The code must exist before buildTitle runs, since the title ends with its status label.
        stateCode = computeState();
        enabled =  stateEnabled(stateCode);

        String deviceCaption    = buildName();
        String deviceTitle      = buildTitle();

        mainRow          = new DeviceRow(this, deviceCaption, stateCode);
        // The icon from Icons fills the tooltip position of the cell constructor; the title row
        // takes the full title as its tooltip.
        computerRow      = new DeviceRow(this, Icons.getDeviceIcon(this.device.getType()), deviceCaption, stateCode);
        titleRow         = new DeviceRow(this, deviceTitle, deviceCaption, stateCode);

        addElement(mainRow);
        addElement(computerRow);
        addElement(titleRow);
    }

    private String buildTitle() {
        String deviceState = stateLabel(stateCode);
        return ( device.getParent().getComputerName() + " - "
                 + device.getName() + deviceState );
    }

    private String buildName(){
        // Items with a location show their file path; others show their plain name.
        String entity = device.getLocation() == null?
                        device.getName(): device.getFilePath();

        return UiStrings.formatString(UiStrings.myStuffListItemOn
                    , "DEVICE", entity
                    , "COMPUTER", device.getParent().getComputerName() ).toString();
    }


    public void refresh() {

        stateCode = computeState();
        enabled = stateEnabled(stateCode);

        String deviceCaption    = buildName();
        String deviceTitle      = buildTitle();

        mainRow.setText(deviceCaption, stateCode);
        computerRow.setText(deviceCaption, stateCode);
        titleRow.setValues(deviceTitle, deviceCaption, stateCode);
    }

    /**
     * Code 0 gives the OK text with no parentheses. Codes 1, 2, 4 and 8 give " (text)" to append.
     * Code 16 and unknown codes give an empty string.
     */
    public static String stateLabel(int stateCode){
        switch (stateCode) {
            case STATE_OK: return (UiStrings.getString(UiStrings.deviceStatusOk)).toString();
            case STATE_TWO: return " (" + UiStrings.getString(UiStrings.deviceStatusOffline).toString() + ")";
            case STATE_ONE:  return " (" +UiStrings.getString(UiStrings.deviceStatusConnecting).toString() + ")";
            case 8: return " (" +UiStrings.getString(UiStrings.deviceStatusFailedMount).toString() + ")";
            case 4:return " (" +UiStrings.getString(UiStrings.deviceStatusPending).toString() + ")";
            case 16:return "";
            default: return "";
        }
    }

    /**
     * Codes 0, 4 and 16 are selectable; 1, 2, 8 and unknown codes are not.
     */
    public static boolean stateEnabled(int stateCode){
        switch (stateCode) {
            case STATE_OK: return true;
            case STATE_TWO: return false;
            case STATE_ONE:  return false;
            case 8: return false;
            case 4:return true;
            case 16:return true;
            default: return false;
        }
    }

    /**
     * No grant leaves 0, and an offline parent gives STATE_TWO. For an online drive or folder in
     * the user app, the current device gives 0 and a movable item gives 16; otherwise the mount
     * state maps 1 or 3 to 2, 2 to 0, 4 to 1, 5 to 8, and others to 0. Other online items give 16
     * when movable. A locked grant then overrides all of these with 4, so an offline locked item
     * gives 4 and stays enabled.
     */
    private synchronized int computeState(){
        boolean deviceReachable = ( device.getParent().isOnline() );
        int code = STATE_OK;
        Attribute attribute=device.getManager().getLinks().findGrant(DeviceManager.getCurrentUser(),device);
        if(attribute != null){
          boolean unlocked = ( attribute.isUnlocked() );
          if(deviceReachable) {
              if (TheApp.isUserApp() && (device.getType()==DeviceTable.TYPE_DRIVE||device.getType()==DeviceTable.TYPE_FOLDER)) {
                  if (device.isOnCurrentDevice()) code = STATE_OK;
                  else if (device.canMove()) code = 16;
                  else {
                     int mountState=DiskNameTracker.getInstance().getDriveStateFor(device);
                     // map the drive mount state to a row state
                     switch (mountState) {
                        case 1:
                        case 3: code = STATE_TWO; break;
                        case 2: code = STATE_OK; break;
                        case 4: code = STATE_ONE; break;
                        case 5: code = 8; break;
                     }
                  }
              } else {
                  if(device.canMove()) code = 16;
              }
          }
          else {
            code = STATE_TWO;
          }
          if ( !unlocked )   code=4;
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
        return device.getParent().getComputerName()
                          + device.getName();
    }

    public String getComputerName() {
        return device.getParent().getComputerName();
    }

    public int getType(){
        return type;
    }

    public int getOrder(){
        return ( device.getPriority() );
    }

    public ShareItem getDevice() {
      return device;
    }
}
