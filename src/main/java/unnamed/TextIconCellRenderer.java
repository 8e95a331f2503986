package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 *  Class that renders an Item object in a JList.
 */

public class TextIconCellRenderer extends JLabel implements ListCellRenderer {
    public TextIconCellRenderer () {
        // Needed so the selection background set below is actually painted.
        setOpaque (true);
    }

    public Component getListCellRendererComponent (
        JList list,              // the list
        Object value,            // value to display
        int index,               // cell index
        boolean isSelected,      // is the cell selected
        boolean cellHasFocus)    // does the cell have focus

    {
        // Values that are not IconItem get null, not a component.
        if (!(value instanceof IconItem))
            return null;

        IconItem item = (IconItem) value;
        // Selected cells show label and icon; other cells show text and rolloverIcon.
        if (isSelected) {
            setBackground (list.getSelectionBackground ());
            setForeground (list.getSelectionForeground ());
            setText(item.label);
            setIcon(item.icon);
        } else {
            setBackground (list.getBackground ());
            setForeground (list.getForeground ());
            setText(item.text);
            setIcon(item.rolloverIcon);
        }

        return this;
    }
}
