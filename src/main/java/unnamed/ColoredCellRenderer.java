/*
 * Renders table cells as an antialiased label. A DeviceRow value sets the label's enabled state
 * from its flags, an icon from its index, its text and tooltip, and colors from the selection and
 * from whether the row's owner is highlighted. A String value only replaces the text. One label
 * instance is returned for every cell, so any property a call leaves alone keeps the value from
 * the cell painted before it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColoredCellRenderer extends AntialiasedLabel implements TableCellRenderer {

    public Color foregroundColor;
    public Color backgroundColor;

    public ColoredCellRenderer() {
        super(UiTheme.fontSlot19);

        // Unselected cells stay transparent so the table behind shows through; selected DeviceRow
        // cells switch opacity on further down.
        setOpaque(false);
    }

    public synchronized Component getTableCellRendererComponent(
    	JTable table,
	Object value,
	boolean isSelected, boolean hasFocus,
	int row, int column) {

	if (value instanceof DeviceRow) {
	    DeviceRow dr = (DeviceRow)value;

	    // Flag values other than 0, 1, 2, 4, 8 and 16 leave the enabled state as the previous cell
	    // left it.
	    switch (dr.getFlags())
	    {
	    case 0:
	 	      setEnabled ( true );
	 	      break;
	 
	    case 1:
	 	      setEnabled ( false );
	 	      break;
	 
	    case 2:
	 	      setEnabled ( false );
	 	      break;
	 
	    case 4:
	 	      setEnabled ( true );
	 	      break;
	 
	    case 8:
	 	      setEnabled ( false );
	 	      break;
	 
	    case 16:
	 	      setEnabled ( true );
	 	      break;
	    }
     

	    // An index of -1 drops the icon and indents the text by 2 pixels instead.
	    if (dr.getIndex() == -1) {
		setIcon(null);
		setBorder( BorderFactory.createEmptyBorder(0,2,0,0) );
	    }
	    else {
	    	setIcon( Icons.getIcon(dr.getIndex()) );
	        setBorder( BorderFactory.createEmptyBorder(0,0,0,0) );

		    // When an icon is shown this switch sets the enabled state again; it matches the first
		    // switch except that flag 16 disables the label here.
		    switch (dr.getFlags())
		 	   {
		 		    case 0:
		 		    	setEnabled ( true );
		 		      break;
		 
		 		    case 1:
		 		        setEnabled ( false );
		 		        break;
		 
		 		    case 2:
		 		    	setEnabled ( false );
		 		    	break;
		 
		 		    case 4:
		 		    	setEnabled ( true );
		 		    	break;
		 		     
		 		    case 8:
		 		    	setEnabled ( false );
		 		    	break;
		 		     
		 		    case 16:
		 		    	setEnabled ( false );
		 		      break;
		 		    }
	    
	    }
	    setText(dr.getTooltip());
	    setToolTipText(dr.getLabel());
	    if (isSelected) {
            setOpaque(true);
            setForeground(Color.white);
            if (dr.owner.isHighlighted())
            {
	            if(dr.getFlags() == 16)
	                setBackground(UiTheme.paletteColor(UiTheme.paletteSlot25));
	            else
	            {
		            setForeground(Color.white);
		            setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
	            }
            }
            else
            {
                setBackground(UiTheme.paletteColor(UiTheme.paletteSlot24));
            }
        }
        else {
            setOpaque(false);
            // The white background is not painted while the label is transparent, so only the
            // foreground marks the state here: the slot 25 color for flag 16 under a highlighted
            // owner, black for other flags, gray when the owner is not highlighted.
            setBackground(Color.white);
            
            if (dr.owner.isHighlighted())
            {
	            if(dr.getFlags() == 16)
	                setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
	            else
		            setForeground(Color.black);
            }
            else
            {
                setForeground(Color.gray);
            }
        }
	}
	else if (value instanceof String) {
	    // A String cell keeps the icon, colors, border and enabled state left by the previous
	    // cell.
	    setText((String)value);
	}

	return this;
    }
}
