package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node wrapper allows us to use conventional Swing tree cells
 * on top of a tree node.
 */
public class TreeNodeWrapper extends DefaultMutableTreeNode {

  private TreeNode2 data;

  /**
   * Create a <code>TreeNodeWrapper</code> for a given tree node.
   *
   * @param data the tree node to encapsulate.
   */
  public TreeNodeWrapper(TreeNode2 data) {
    super(data.getDisplayName());
    this.data = data;
    // Only nodes that are already loaded get their children wrapped here; the rest are filled
    // lazily by isLeaf or getChildCount.
    if(data.isLoaded()) { loadChildren(); }
  }

  /**
   * Get the underlying data object.
   *
   * @return the underlying data object.
   */
  public TreeNode2 getData() {
    return data;
  }

  public boolean isLeaf() {
    if(!data.isLoaded()) {
      // Calling getChildCount on the data is expected to load it; its return value is not used.
      data.getChildCount();
      loadChildren();
    }
    // A leaf is decided by the data being empty, not by how many wrapper children exist.
    return data.isEmpty();
  }

  public synchronized int getChildCount() {
    if(!data.isLoaded()) {
      data.getChildCount();
      loadChildren();
    }
    return super.getChildCount();
  }

  private void loadChildren() {
    TreeNode2[] children = data.getChildren();
    // A null child array counts as no children.
    int len = (children == null) ? 0 : children.length;
    TreeNode2 child = null;
    for(int i = 0; i < len; i++) {
      child = children[i];
      add(new TreeNodeWrapper(child));
    }
  }

  public String toString() {
    return data.toString();
  }

}

/* end of source file */
