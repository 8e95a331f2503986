/*
 * Draws each GroupNode in a list as a new antialiased label with the node icon and its name. A
 * selected row gets white text on the theme background; other rows get black text with no
 * background.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class NodeCellRenderer implements ListCellRenderer {
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
    if ( value instanceof GroupNode ) {
      GroupNode item = (GroupNode) value;
      AntialiasedLabel label = new AntialiasedLabel(new ResolvedName(item.getName()), UiTheme.fontSlot4);
      label.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot23 ) );
      label.setIcon( Icons.getIcon( Icons.nodeIcon ) );
      if ( isSelected ) {
        label.setForeground( Color.white );
        label.setOpaque( true );
      }
      else {
        label.setForeground( Color.black );
        label.setOpaque( false );
      }
      return label;
    }
    // Values that are not GroupNode get no component.
    return null;
  }
}
