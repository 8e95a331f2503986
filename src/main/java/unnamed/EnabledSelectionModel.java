/*
 * Filters selection requests for the user list so that rows whose UserEntry is disabled are never
 * selected, and records the last row index each request touched. Add and set requests are both
 * reduced to their end index, so a range gesture selects at most one row. AssignUsersDialog reads
 * getLastIndex after a click to detect a click on a disabled row.
 */
package unnamed;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;

/**
 * This only allows enabled items to be selected.
 */
public class EnabledSelectionModel extends DefaultListSelectionModel {

    /* Properties */
    private JList list = null;

    /**
     * Stays 0 until the first request arrives.
     */
    private int lastIndex = 0;

    
    public EnabledSelectionModel( JList list) {
        this.list = list;
    }


    public void addSelectionInterval( int index0, int index1) {
        // Only index1 counts: a request for rows 2 to 5 adds row 5 if it is enabled and sets
        // lastIndex to 5 either way; a row without a UserEntry is ignored and lastIndex is left as
        // it was.
        Object obj = list.getModel().getElementAt( index1);

        if ( obj != null && obj instanceof UserEntry) {
            UserEntry ue = (UserEntry) obj;

            if ( ue.enabled == true) {
                super.addSelectionInterval( index1, index1);
            }
            lastIndex = index1;
        }
    }
    
    public void removeSelectionInterval( int index0, int index1) {
        // Removals also move lastIndex, so a deselection counts as the last touch.
        lastIndex = index1;
        super.removeSelectionInterval( index0, index1);
    }
    
    public void setSelectionInterval( int index0, int index1) {
        Object obj = list.getModel().getElementAt( index1);

        if ( obj != null && obj instanceof UserEntry) {
            UserEntry ue = (UserEntry) obj;

            if ( ue.enabled == true) {
                super.setSelectionInterval( index1, index1);
            }
            lastIndex = index1;
        }
    }

    /**
     * Returns the index of the entry last clicked or changed, whether or not it is enabled.
     */
    public int getLastIndex() {
        return lastIndex;
    }
}
