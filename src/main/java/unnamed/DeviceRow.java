/*
 * Holds one table cell's label, tooltip, optional row index and a bitmask of display flags, linked
 * to the DeviceRowSet that owns it. The is... methods test single bits and the set... methods set
 * or clear one bit each. setText and setValues replace the whole mask, which is how the owning set
 * pushes its recomputed state code into its cells.
 */
package unnamed;

public class DeviceRow {

    public static final int NONE          = -1;
    public static final int FLAG_NONE     = 0;
    public static final int FLAG_SELECTED = 1;
    public static final int FLAG_DISABLED = 2;
    public static final int FLAG_LOCKED   = 4;
    public static final int FLAG_READ_ONLY= 8;
    public static final int FLAG_HIDDEN   = 16;


    private int flags;
    private int rowIndex;
    private String tooltip;
    private String label;
    /**
     * Public so DeviceRowSelectionModel can read owner.enabled.
     */
    public DeviceRowSet owner;

    public DeviceRow(DeviceRowSet set, String theLabel, int theFlags) {
      super();
      owner = set;
      flags = theFlags;
      // -1 marks a row built without an index, matching NONE.
      rowIndex  = -1;
      tooltip = "";
      label = theLabel;
    }

    public DeviceRow(DeviceRowSet set, int theIndex, String theLabel, int theFlags) {
      super();
      owner = set;
      flags = theFlags;
      rowIndex  = theIndex;
      tooltip = "";
      label = theLabel;
    }

    public DeviceRow(DeviceRowSet set, String theTooltip, String theLabel, int theFlags) {
      super();
      owner = set;
      flags = theFlags;
      rowIndex  = -1;
      tooltip = theTooltip;
      label = theLabel;
    }

    /**
     * Replaces every flag bit, so bits toggled earlier through the setters do not survive a
     * refresh.
     */
    public void setValues(String theToolTip, String theLabel, int theFlags) {
        flags = theFlags;
        tooltip = theToolTip;
        label = theLabel;
    }

    public void setText(String theLabel, int theFlags) {
        flags = theFlags;
        label = theLabel;
    }

    public int getFlags() {
      return flags;
    }

    public boolean isHidden() {
      // The owning set passes its state code as flags, so state 16 sets this bit and state 4 sets
      // FLAG_LOCKED.
      return ( (flags & FLAG_HIDDEN) == FLAG_HIDDEN );
    }

    public boolean isEnabled() {
      return ( (flags & FLAG_DISABLED) == FLAG_NONE);
    }

     public boolean isLocked() {
      return ( (flags & FLAG_LOCKED) == FLAG_LOCKED );
    }

    public boolean isSelected() {
      return ( (flags & FLAG_SELECTED) == FLAG_SELECTED );
    }

    public boolean isReadOnly() {
      return ( (flags & FLAG_READ_ONLY) == FLAG_READ_ONLY );
    }

    public int getIndex() {
      return rowIndex;
    }

    public String getTooltip() {
      return tooltip;
    }

    public String getLabel() {
      return label;
    }

    public void setHidden(boolean val) {
      // The bit is added or subtracted only after testing it, which acts like a bitwise set or
      // clear. For example, setHidden(true) on flags 2 gives 18, and calling it again leaves 18.
      if (val) {
        if ( (flags & FLAG_HIDDEN) == FLAG_NONE ) flags +=FLAG_HIDDEN;
       }
      else {
        if ( (flags & FLAG_HIDDEN) == FLAG_HIDDEN ) flags -=FLAG_HIDDEN;
      }
    }


     public void setDisabled(boolean val) {
      if (val) {
        if ( (flags & FLAG_DISABLED) == FLAG_NONE ) flags +=FLAG_DISABLED;
       }
      else {
        if ( (flags & FLAG_DISABLED) == FLAG_DISABLED ) flags -= FLAG_DISABLED;
      }
    }

     public void setSelected(boolean val) {
      if (val) {
        if ( (flags & FLAG_SELECTED) == FLAG_NONE ) flags += FLAG_SELECTED;
       }
      else {
        if ( (flags & FLAG_SELECTED) == FLAG_SELECTED ) flags -= FLAG_SELECTED;
      }
    }

     public void setLocked(boolean val) {
      if (val) {
        if ( (flags & FLAG_LOCKED) == FLAG_NONE ) flags+= FLAG_LOCKED;
       }
      else {
        if ( (flags & FLAG_LOCKED) == FLAG_LOCKED ) flags -= FLAG_LOCKED;
      }
    }

     public void setReadOnly(boolean val) {
      if (val) {
        if ( (flags & FLAG_READ_ONLY) == FLAG_NONE ) flags += FLAG_READ_ONLY;
       }
      else {
        if ( (flags & FLAG_READ_ONLY) == FLAG_READ_ONLY ) flags -= FLAG_READ_ONLY;
      }
    }



}
