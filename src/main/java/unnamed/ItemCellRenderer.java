/*
 * Builds a fresh label for each list row holding a device entry, picking its icon from the device
 * type code and its colours from the selection state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each device row as the owner's name, a dash, then the device name, with an icon chosen
 * by the device type.
 */
public class ItemCellRenderer
  implements ListCellRenderer
{
  public ItemCellRenderer() {
    return;
  }

  /**
   * Any value that is not a ShareItem yields null, so only ShareItem entries get a rendered row.
   */
  public Component getListCellRendererComponent(JList list,Object value
      ,int index,boolean isSelected,boolean cellHasFocus) {
    Component c=null;
    if (value instanceof ShareItem) {
      ShareItem device=(ShareItem)value;
      ResolvedName label=new ResolvedName(UiStrings.wrapHtml(
              (device.getParent().getType().getDisplayName())
              +" - "+device.getName()));
      AntialiasedLabel nameLabel=new AntialiasedLabel(label
          ,UiTheme.fontSlot4);
      nameLabel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
      // Type codes 10, 12 and 14 each select an icon; any other code leaves the label without one.
      switch (device.getType()) {
        case 10:
          nameLabel.setIcon(Icons.getIcon(Icons.desktopItemIcon));
          break;
        case 12:
          nameLabel.setIcon(Icons.getIcon(Icons.videoItemIcon));
          break;
        case 14:
          nameLabel.setIcon(Icons.getIcon(Icons.driveItemIcon));
          break;
      }
      // The palette background set above only paints when the label is opaque, so it fills only
      // the selected row.
      if (isSelected) {
        nameLabel.setForeground(Color.white);
        nameLabel.setOpaque(true);
      } else {
        nameLabel.setForeground(Color.black);
        nameLabel.setOpaque(false);
      }
      c=nameLabel;
    }
    return c;
  }
}
