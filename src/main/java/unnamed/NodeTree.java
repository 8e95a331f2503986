package unnamed;

import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
  A JTree whose update and paint only forward to JTree.
*/
public class NodeTree extends JTree {
  /**
   * Overriding update and paint adds no behaviour beyond JTree.
   */
  public NodeTree(TreeNode root) {
    super(root);
  }

  public void update(Graphics g) {
    super.update(g);
  }

  public void paint(Graphics g) {
    super.paint(g);
  }
}
