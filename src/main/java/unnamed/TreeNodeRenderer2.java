/*
 * Draws each tree cell with one reused antialiased label that shows a TreeNodeWrapper's display
 * name and an expanded or collapsed icon. Because the same label serves every row, each wrapper
 * cell sets its icon, enabled state, opacity and colours again rather than keeping the last row's
 * values.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * This is the cell renderer for the tree display.
 */
public class TreeNodeRenderer2 extends AntialiasedLabel
  implements TreeCellRenderer {

  /**
   * Create the tree cell renderer.
   */
  public TreeNodeRenderer2() {
    super(UiTheme.fontSlot4);
    setOpaque(true);
    setIcon(Icons.getIcon(Icons.collapsedNodeIcon));
  }

  public Component getTreeCellRendererComponent(JTree tree,
    Object value,
    boolean sel,
    boolean expanded,
    boolean leaf,
    int row,
    boolean hasFocus)
  {
    if(value instanceof TreeNodeWrapper) {
      TreeNode2 tn = ((TreeNodeWrapper)value).getData();
      setText(tn.getDisplayName());
      if(expanded) {
        setIcon(Icons.getIcon(Icons.expandedNodeIcon));
      } else {
        setIcon(Icons.getIcon(Icons.collapsedNodeIcon));
      }
      // Selected rows are opaque with white text, on palette slot 24 for OFFLINE_NODE and slot 23
      // otherwise. Unselected rows are transparent and use those same slots as the text colour.
      if(sel) {
        setOpaque(true);
        setForeground(Color.white);
        if(tn.getKind() == TreeNode2.OFFLINE_NODE) {
          this.setEnabled(false);
          setBackground(UiTheme.paletteColor(UiTheme.paletteSlot24));
        } else {
          this.setEnabled(true);
          setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
        }
      } else {
        if(tn.getKind() == TreeNode2.OFFLINE_NODE) {
          this.setEnabled(false);
          setForeground(UiTheme.paletteColor(UiTheme.paletteSlot24));
        } else {
          this.setEnabled(true);
          setForeground(UiTheme.paletteColor(UiTheme.paletteSlot23));
        }
        setOpaque(false);
      }
      return this;
    }
    return null;
  }

}

/* end of source file */
