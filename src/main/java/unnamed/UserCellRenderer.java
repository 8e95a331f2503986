/*
 * Draws each row of the user list with this one panel, which holds an icon label that is set up
 * again for every row from its UserEntry. A disabled entry gets a greyed label and an HTML tooltip
 * saying the device is already shared with that person. A selected row is made opaque so the
 * palette background shows behind white text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Displays a cell in a list.
 */
public class UserCellRenderer extends JPanel implements ListCellRenderer {

    // **********************************************************************
    // instance variables
    // **********************************************************************
    
    public AntialiasedLabel label;

    // **********************************************************************
    // construction
    // **********************************************************************
    
    public UserCellRenderer() {
        super( new FlowLayout( FlowLayout.LEFT, 0, 0));
        setOpaque( false);
        // The background shows only while the panel is opaque, which is set for each row.
        setBackground( UiTheme.paletteColor( UiTheme.paletteSlot23));

        label = new AntialiasedLabel( UiTheme.fontSlot4);
        label.setHorizontalAlignment( SwingConstants.LEFT);
        label.setIcon( Icons.getIcon( Icons.userIconId));
        add( label);
    }


    // **********************************************************************
    // ListCellRenderer methods
    // **********************************************************************

    public Component getListCellRendererComponent( JList list,
                                                   Object object,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus) {
        UserEntry ue;

        // The same panel is returned for every row, so the text, enabled state, tooltip, colour
        // and opacity are all reset on each call; leaving any of them out would carry the previous
        // row's value over.
        if ( object instanceof UserEntry) {
            ue = (UserEntry)object;
            
            label.setText( ue.name);
            label.setEnabled( ue.enabled);

            if ( ue.enabled == true) {
                setToolTipText( null);
            }
            else {
                // The non-breaking spaces pad the tooltip text on both sides.
                setToolTipText( "<HTML>&nbsp; " + UiStrings.getFormattedString( UiStrings.userListRendererAlreadySharing, "PERSON", ue.name).toString() + "&nbsp; </HTML>");
            }
            
            if ( isSelected) {
                label.setForeground( Color.white);
                setOpaque( true);
            }
            else {
                label.setForeground( Color.black);
                setOpaque( false);
            }
            return this;
        }
        else {
            // A value that is not a UserEntry gets null instead of a component.
            return null;
        }
    }
}
