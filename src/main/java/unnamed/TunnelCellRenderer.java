package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TunnelCellRenderer extends AntialiasedLabel implements TableCellRenderer {

  /**
   * Create a label.
   */
  public TunnelCellRenderer() {
    super(UiTheme.fontSlot20);
    setOpaque(true);
  }

  /**
   * Get the table cell renderer component for this cell.
   *
   * @param table the <code>JTable</code>
   * @param value the value of the cell
   * @param isSelected <code>true</code> if the cell is selected
   * @param hasFocus <code>true</code> if the cell has the focus
   * @param row the row of the cell to render
   * @param column the column of the cell to render
   */
  public Component getTableCellRendererComponent(JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column)
  {
    if(value instanceof DeviceHtmlRow) {
      DeviceHtmlRow tm = (DeviceHtmlRow)value;
      // Flag values 1, 2 and 8 disable the label; 0, 4 and 16 enable it; any other value leaves
      // the enabled state from the previous cell.
      switch(tm.getFlags()) {
        case 0: setEnabled(true); break;
        case 1: setEnabled(false); break;
        case 2: setEnabled(false); break;
        case 4: setEnabled(true); break;
        case 8: setEnabled(false); break;
        case 16: setEnabled(true); break;
      }
      // Rows without an icon have an index of -1.
      if(tm.getRowIndex() == -1) {
        setIcon(null);
        // A 2-pixel left inset stands in for the missing icon.
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
      } else {
        setIcon(Icons.getIcon(tm.getRowIndex()));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Rows that have an icon also disable flag 16, unlike rows without one.
        switch(tm.getFlags()) {
          case 1: setEnabled(false); break;
          case 2: setEnabled(false); break;
          case 4: setEnabled(true); break;
          case 8: setEnabled(false); break;
          case 16: setEnabled(false); break;
        }
      }
      // The visible text comes from getTooltip and the tooltip from getLabel.
      setText(tm.getTooltip());
      setToolTipText(tm.getLabel());
      if(isSelected) {
        setOpaque(true);
        setForeground(Color.white);
        // Flag 16 gets its own palette colour whenever the owner is available.
        if(tm.owner.enabled) {
          if(tm.getFlags() == 16) {
            setBackground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          } else {
            setForeground(Color.white);
            setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
          }
        } else {
          // Indicate that the other device is unavailable.
          setBackground(UiTheme.paletteColor(UiTheme.paletteSlot24));
        }
      } else {
        // The renderer is shared by all cells, so the unselected branch must undo the opaque
        // background set for a selected row.
        setOpaque(false);
        setBackground(Color.white);
        if(tm.owner.enabled) {
          if(tm.getFlags() == 16) {
            setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          } else {
            setForeground(Color.black);
          }
        } else {
          setForeground(Color.gray);
        }
      }
    } else if(value instanceof String) {
      setText((String)value);
    }
    return this;
  }

}

/* end of source file */
