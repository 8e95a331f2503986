/*
 * Renders a table cell as a bordered panel of three labels. The first label shows a sort arrow
 * when the column is the sort column of the given DeviceTablePanel. The second shows an icon
 * looked up by number for columns 0 and 1, and the third shows plain text for every other column.
 * The same panel is returned for every cell, so each call resets the labels' icons, text and grid
 * constraints for its column kind before painting.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableCellRenderer;

public class SortStatusCellRenderer extends JPanel implements TableCellRenderer
{
    private GridBagLayout layout;
    private JLabel stateLabel;
    private JLabel iconLabel;
    private JLabel textLabel;
    /**
     * Queried on every call for the current sort column and direction, so the arrow follows sort
     * changes without rebuilding the renderer.
     */
    private DeviceTablePanel status;
    
    public SortStatusCellRenderer(DeviceTablePanel status)
    {
        super(new GridBagLayout());

        // Kept so getTableCellRendererComponent can swap each label's constraints per cell.
        layout = (GridBagLayout)getLayout();
        
        // set the border
        setBorder(createBorder());
        
        // remember reference to the source of the sort state
        this.status = status;
        
        // create components
        stateLabel = new JLabel();
        iconLabel = new JLabel();
        // Only the text label is antialiased; the other two are only ever given icons.
        textLabel = new AntialiasedLabel(UiTheme.fontSlot4);
        
        // set text positioning
        stateLabel.setHorizontalAlignment(SwingConstants.LEFT);
        iconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        textLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // set everything non-opaque
        stateLabel.setOpaque(false);
        iconLabel.setOpaque(false);
        textLabel.setOpaque(false);
        
        // remove labels' borders
        stateLabel.setBorder(null);
        iconLabel.setBorder(null);
        textLabel.setBorder(null);

        // add labels to cell
        add(stateLabel);
        add(iconLabel);
        add(textLabel);
        
        // set layout constraints
        layout.setConstraints(stateLabel,
                new GridConstraints(1, 0, 1, 1, 100, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        layout.setConstraints(iconLabel,
                new GridConstraints(0, 0, 1, 1, 0, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        layout.setConstraints(textLabel,
                new GridConstraints(0, 0, 1, 1, 0, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
    }
    
    /**
     * The first border argument is outermost: a 3-pixel gray-beige bottom line, inside it a
     * 1-pixel light-beige right line, and innermost a 1-pixel linen left line.
     */
    public CompoundBorder createBorder()
    {
        return BorderFactory.createCompoundBorder(
               BorderFactory.createCompoundBorder(
               BorderFactory.createMatteBorder(0, 0, 3, 0, UiTheme.grayBeigeColor),
               BorderFactory.createMatteBorder(0, 0, 0, 1, UiTheme.lightBeigeColor)),
               BorderFactory.createMatteBorder(0, 1, 0, 0, UiTheme.linenColor));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {
       		// set sort indicator icon based on the sort state
       		if(column == status.getSortColumn())
       			switch(status.getSortDirection())
       			{
       			// Direction -1 shows the ascending icon and 1 the descending one. Any other value
       			// on the sort column leaves whatever arrow the previous cell had.
       			case -1:
       				stateLabel.setIcon(Icons.getIcon(Icons.SORT_ASCENDING));
       				break;
       			case 1:
       				stateLabel.setIcon(Icons.getIcon(Icons.SORT_DESCENDING));
       				break;
       			default:
       				break;
       			}
       		else
       			stateLabel.setIcon(null);
       		
       		// Columns 0 and 1 must hold a String of a decimal integer that selects the icon. A
       		// non-numeric string throws NumberFormatException, and a value that is not a String
       		// throws ClassCastException.
       		if(column == 0 || column == 1)
       		{
           		String str = (String)value;
           		int cellDepth = Integer.valueOf(str).intValue();
           		
           		// set icon from the cell value
           		iconLabel.setIcon(Icons.getIcon(cellDepth));
           		// Cleared because the shared text label may still hold the text of an earlier
           		// text-column cell.
           		textLabel.setText("");

           		// set layout constraints
                layout.setConstraints(stateLabel,
                        new GridConstraints(1, 0, 1, 1, 50, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
                layout.setConstraints(iconLabel,
                        new GridConstraints(0, 0, 1, 1, 50, 0, null, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
                layout.setConstraints(textLabel,
                        new GridConstraints(0, 0, 1, 1, 50, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
       		}
       		else
       		{
       		    // Text columns must also hold Strings; a null value leaves the text label empty.
       		    String str = (String)value;

           		
           		// no icon for text columns
           		iconLabel.setIcon(null);
           		
           		// set text from the cell value
           		textLabel.setText(str);
           		
       		    // set layout constraints
                layout.setConstraints(stateLabel,
                        new GridConstraints(1, 0, 1, 1, 100, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
                layout.setConstraints(iconLabel,
                        new GridConstraints(0, 0, 1, 1, 0, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
                layout.setConstraints(textLabel,
                        new GridConstraints(0, 0, 1, 1, 0, 0, null, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
       		}
       		
        return this;
    }
}
