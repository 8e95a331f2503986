/*
 * Builds a Swing tree whose model is a TreeNodeWrapper around a fresh TreeNode2 root, with the
 * root hidden and the initially visible rows expanded. createTree empties the NodeDirectoryCache
 * singleton before it creates that root. The private constructor registers the tree as its own
 * selection listener. showDemo and main both show a new tree in a 300 by 300 scrolling frame.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class NodeTree2 extends JTree implements TreeSelectionListener {

  public static void showDemo() {
    JComponent tree = createTree();
    JFrame frame = new JFrame("Demo");
    frame.setSize(300,300);
    tree.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    frame.getContentPane().add(new JScrollPane(tree));
    frame.show();
  }

  public static NodeTree2 createTree() {
    NodeDirectoryCache.getInstance().clearCache();
    TreeNode2 root = new TreeNode2(null, TreeNode2.ROOT, null, "ROOT");
    return (new NodeTree2(root));
  }

  private NodeTree2(TreeNode2 root) {
    super(new TreeNodeWrapper(root));
    setRootVisible(false);
    setShowsRootHandles(true);
    addTreeSelectionListener(this);
    // Going from the last row upward means each expansion inserts rows only below the current
    // index, so the indices still to visit stay valid. Rows revealed by these expansions are not
    // themselves expanded.
    for(int i = (getRowCount() - 1); i >= 0; i--) {
      expandRow(i);
    }
  }

  public static void main(String[] args) {
    String plaf = UIManager.getSystemLookAndFeelClassName();
    try {
      UIManager.setLookAndFeel(plaf);
    } catch(InstantiationException ex) {
    } catch(ClassNotFoundException ex) {
    } catch(UnsupportedLookAndFeelException ex) {
    } catch(IllegalAccessException ex) {
    }
    JComponent tree = createTree();
    JFrame frame = new JFrame("Demo");
    frame.setSize(300,300);
    tree.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    frame.getContentPane().add(new JScrollPane(tree));
    frame.show();
  }

  public void valueChanged(TreeSelectionEvent tse) {
    TreePath leadPath = tse.getNewLeadSelectionPath();
    // The lead path is null when the selection has been cleared.
    if(leadPath == null) {
      return;
    }
    Object endPoint = leadPath.getLastPathComponent();
    if(endPoint != null) {
      if(endPoint instanceof TreeNode2) {
        TreeNode2 tn = (TreeNode2)endPoint;
        if(tn.getKind() == TreeNode2.OFFLINE_NODE ||
          tn.getKind() == TreeNode2.ONLINE_NODE) {
          // getPaths holds every path the event changed, so removing them takes back the selection
          // just made.
          this.removeSelectionPaths(tse.getPaths());
        }
      }
    }
  }

}

/* end of source file */
