/*
 * Holds one table cell's label, tooltip, optional row index and a bitmask of display flags, linked
 * back to the row set that owns it. The is... methods test single bits and the set... methods set
 * or clear one bit each. setText and setValues replace the whole mask, which is how the owning set
 * pushes its recomputed state code into its cells.
 */
package unnamed;

public class DeviceHtmlRow {

    public static final int NONE = -1;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SELECTED = 1;
    public static final int FLAG_DISABLED = 2;
    public static final int FLAG_LOCKED = 4;
    public static final int FLAG_READ_ONLY = 8;
    public static final int FLAG_HIDDEN = 16;

    private int flags;
    private int rowIndex;
    private String tooltip;
    private String label;
    /**
     * Public so the selection model can read owner.enabled when deciding whether this row may be
     * selected.
     */
    public DeviceHtmlRowSet owner;

    public DeviceHtmlRow(DeviceHtmlRowSet set, String theLabel
                         , int theFlags) {
        super();
        owner    = set;
        flags    = theFlags;
        // Rows built without an index report -1, the same value as NONE.
        rowIndex = -1;
        tooltip  = "";
        label    = theLabel;
    }

    public DeviceHtmlRow(DeviceHtmlRowSet set, int theIndex
                         , String theLabel, int theFlags) {
        super();
        owner    = set;
        flags    = theFlags;
        rowIndex = theIndex;
        tooltip  = "";
        label    = theLabel;
    }

    public DeviceHtmlRow(DeviceHtmlRowSet set
                         , String theTooltip, String theLabel, int theFlags) {
        super();
        owner    = set;
        flags    = theFlags;
        rowIndex = -1;
        tooltip  = theTooltip;
        label    = theLabel;
    }

    /**
     * Overwrites the whole mask, so bits toggled earlier through setSelected or setLocked do not
     * survive.
     */
    public void setValues(String theToolTip, String theLabel, int theFlags) {
        flags   = theFlags;
        tooltip = theToolTip;
        label   = theLabel;
    }

    public void setText(String theLabel, int theFlags) {
        flags = theFlags;
        label = theLabel;
    }

    public int getRowIndex() {
        return rowIndex;
    }


    public String getTooltip() {
        return tooltip;
    }


    public int getFlags() {
        return flags;
    }

    public boolean isEnabled() {
        // Enabled means the DISABLED bit is clear: flags 2 or 3 give false, while flags 0 or 4
        // give true. The owning set passes its state code as flags, so state 2 reads as disabled
        // here.
        return ( ( flags & FLAG_DISABLED ) == FLAG_NONE );
    }

    public boolean isLocked() {
        return ( ( flags & FLAG_LOCKED ) == FLAG_LOCKED );
    }

    public boolean isSelected() {
        return ( ( flags & FLAG_SELECTED ) == FLAG_SELECTED );
    }

    public boolean isReadOnly() {
        return ( ( flags & FLAG_READ_ONLY ) == FLAG_READ_ONLY );
    }

    public String getLabel() {
        return label;
    }


    public void setDisabled(boolean val) {
        // The bit is added or subtracted only after testing it, which acts like a bitwise set or
        // clear, so repeated calls change nothing. For example, setDisabled(true) on flags 5 gives
        // 7, and a second call leaves 7.
        if (val) {
            if ( ( flags & FLAG_DISABLED ) == FLAG_NONE ) {
                flags += FLAG_DISABLED;
            }
        }
        else {
            if ( ( flags & FLAG_DISABLED ) == FLAG_DISABLED ) {
                flags -= FLAG_DISABLED;
            }
        }
    }

    public void setSelected(boolean val) {
        if (val) {
            if ( ( flags & FLAG_SELECTED ) == FLAG_NONE ) {
                // Incrementing by one is the same as adding FLAG_SELECTED, which is 1.
                flags++;
            }
        }
        else {
            if ( ( flags & FLAG_SELECTED ) == FLAG_SELECTED ) {
                flags--;
            }
        }
    }

    public void setLocked(boolean val) {
        if (val) {
            if ( ( flags & FLAG_LOCKED ) == FLAG_NONE ) {
                flags += FLAG_LOCKED;
            }
        }
        else {
            if ( ( flags & FLAG_LOCKED ) == FLAG_LOCKED ) {
                flags -= FLAG_LOCKED;
            }
        }
    }

    public void setReadOnly(boolean val) {
        if (val) {
            if ( ( flags & FLAG_READ_ONLY ) == FLAG_NONE ) {
                flags += FLAG_READ_ONLY;
            }
        }
        else {
            if ( ( flags & FLAG_READ_ONLY ) == FLAG_READ_ONLY ) {
                flags -= FLAG_READ_ONLY;
            }
        }
    }


}
