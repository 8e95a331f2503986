/*
 * One list row: a display name and whether that row may be selected. refreshList sets enabled to
 * false for users who already have a grant for the device; EnabledSelectionModel refuses those
 * rows and UserCellRenderer greys them out.
 */
package unnamed;

public class UserEntry {

    // **********************************************************************
    // instance variables
    // **********************************************************************

    /* The item's name */
    public String name;

    public boolean enabled;
    

    // **********************************************************************
    // construction
    // **********************************************************************

    
    public UserEntry( String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
