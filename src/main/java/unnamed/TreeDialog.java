/*
 * Shows a folder picker: a rounded content panel that holds a message, a tree of nodes in a scroll
 * pane, and Select and Cancel buttons. The constructor builds the layout, then packs and shows the
 * dialog. Select reads the selected node and accepts only four folder kinds. It runs the
 * assignment dialog and processes the journal transaction, stores the outcome for getResult, and
 * disposes. Cancel disposes and leaves the result unchanged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import lorlelin.webTop.client.apps.TheApp;

public class TreeDialog extends BaseDialog
  implements MouseListener, ActionListener, TreeSelectionListener {

  private NodeTree2 tree = null;
  private ShareItem selection;

  private TransferState result = null;

  private JPanel mainPanel;
  private RoundedBorderPanel contentPanel;
  private GridBagLayout contentLayout;
  private JTextPane messageArea;
  private AutoSizePanel spacer;
  private GridBagLayout treeLayout;
  private JPanel treePanel;
  private JPanel buttonBar;
  private CustomButton okButton;
  private CustomButton cancelButton;

  public TreeDialog(Container owner) {
    super(TheApp.getTheAppUser().getTopLevelFrame(),
      UiStrings.getString(UiStrings.selectFolderDialogTitle).toString(),
      true,
      new Dimension(300, 300),
      UserPreferences.SELECT_FOLDER_DIALOG);
    initLayout();
    pack();
    show();
  }

  private void initLayout() {
    contentLayout = new GridBagLayout();
    contentPanel = new RoundedBorderPanel(contentLayout, 20);
    contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));
    GridBagLayout dialogLayout = new GridBagLayout();
    mainPanel = new JPanel(dialogLayout);
    mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
    mainPanel.add(contentPanel);
    dialogLayout.setConstraints(contentPanel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
    setContentPane(mainPanel);

    // These builders add to contentPanel and contentLayout, so they must run after both are
    // created above.
    initMessage();
    initSpacer();
    initTree();
    initButtons();

  }

  private void initMessage() {
    messageArea = new HtmlTextPane();
    messageArea.setOpaque(false);
    messageArea.setFont(UiTheme.getFont(UiTheme.fontSlot13));
    messageArea.setEditable(false);
    messageArea.setText(UiStrings.getString(UiStrings.selectFolderDialogBlurb).getText());
    // A null cursor makes the pane inherit its parent's cursor instead of keeping its own.
    messageArea.setCursor(null);
    messageArea.setOpaque(false);
    contentPanel.add(messageArea);
    contentLayout.setConstraints(messageArea, new GridConstraints(0, 0, 2, 1, 100, 0, new Insets(10, 5, 5, 10), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
  }

  private void initSpacer() {
    spacer = new AutoSizePanel(FlowLayout.LEFT, 0, 5);
    contentPanel.add(spacer);
    contentLayout.setConstraints(spacer, new GridConstraints(0,1));
  }

  private void initTree() {

    treeLayout = new GridBagLayout();
    treePanel = new JPanel(treeLayout);
    // createTree clears NodeDirectoryCache, so each dialog builds its tree after that cache is
    // emptied.
    tree = NodeTree2.createTree();
    tree.addMouseListener(this);
    tree.addTreeSelectionListener(this);
    // The tree and treePanel are transparent so the white viewport background set below shows
    // behind the rows.
    tree.setOpaque(false);
    tree.setCellRenderer(new TreeNodeRenderer2());
    treePanel.add(tree);
    treeLayout.setConstraints(tree, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), GridBagConstraints.EAST, GridBagConstraints.BOTH));
    treePanel.setOpaque(false);
    JScrollPane scrollPane =
      new JScrollPane(treePanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Both custom scroll bars replace the defaults. The vertical one moves 5 pixels per unit step
    // and 150 per block step.
    scrollPane.setVerticalScrollBar(new AutoScrollBar(JScrollBar.VERTICAL));
    scrollPane.setHorizontalScrollBar(new AutoScrollBar(JScrollBar.HORIZONTAL));
    scrollPane.getViewport().setBackground(Color.white);
    scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    scrollPane.getVerticalScrollBar().setUnitIncrement(5);
    scrollPane.getVerticalScrollBar().setBlockIncrement(150);
    contentPanel.add(scrollPane);
    contentLayout.setConstraints(scrollPane, new GridConstraints(1, 1, 1, 1, 100, 100, new Insets(5, 10, 5, 10), GridBagConstraints.EAST, GridBagConstraints.BOTH));

  }

  private void initButtons() {
    buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    buttonBar.setOpaque(false);
    okButton = new CustomButton(UiStrings.buttonSelect, UiTheme.fontSlot4, Icons.selectButtonIcon);
    cancelButton = new CustomButton(UiStrings.buttonCancel, UiTheme.fontSlot4, Icons.cancelButtonIcon);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    buttonBar.add(okButton);
    buttonBar.add(cancelButton);
    contentPanel.add(buttonBar);
    contentLayout.setConstraints(buttonBar, new GridConstraints(0, 2, 2, 1, 100, 0, new Insets(5, 5, 5, 5), GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
  }

  public void mouseClicked(MouseEvent event) {
    TreePath my_path = tree.getPathForLocation(event.getPoint().x, event.getPoint().y);
  }

  /**
   * Returns null in four cases: the node is null, the assignment dialog returns null, its result
   * is not dirty, or processing the journal transaction fails. Only a dirty result whose
   * transaction succeeds is returned.
   */
  private TransferState processSelection(TreeNode2 my_node) {
    if(my_node == null) { return null; }
    DeviceManager manager = DeviceManager.getUserSession();
    ShareItem share = my_node.findShare(manager);
    ShareUtil.searchAndReport(this, share);

    // The field is set here too, but actionPerformed overwrites it with this method's return
    // value, so a failed transaction leaves getResult returning null.
    result = AssignUsersDialog.runAssignment(this, share, manager);
    if(result != null && result.dirty) {
      boolean success = manager.getJournal().processTransaction(true);
      System.out.println("Process Transaction successful: " + success);
      if(!success) { return null; }
      return result;
    }
    return null;
  }

  public TransferState getResult() {
    return result;
  }

  public ShareItem getSelection() {
    return selection;
  }

  public void actionPerformed(ActionEvent event) {
    // Cancel leaves result as it was, which is null unless a selection was processed earlier.
    if(event.getSource() == cancelButton) {
      dispose();
    } else if(event.getSource() == okButton) {
      // With no selection, Select does nothing and the dialog stays open.
      TreePath path = tree.getSelectionModel().getSelectionPath();
      if(path != null) {
        // The cast holds because the tree model is built only from TreeNodeWrapper nodes, starting
        // at the root made in createTree.
        TreeNode2 node = ((TreeNodeWrapper)path.getLastPathComponent()).getData();
        // Any other kind leaves the dialog open with no feedback.
        if(node != null && (node.getKind() == TreeNode2.SUBFOLDER || node.getKind() == TreeNode2.NAS_FOLDER ||
         node.getKind() == TreeNode2.DESKTOP || node.getKind() == TreeNode2.PERSONAL)) {
          // The returned value is kept for callers, which read it through getResult after the
          // dialog closes.
          result = processSelection(node);
          // Disposal happens whether or not processing succeeded, and the caller tells the cases
          // apart through getResult.
          dispose();
        }
      }
    }
  }

  public void mouseEntered(MouseEvent event) {}

  public void mouseExited(MouseEvent event) {}

  public void mouseReleased(MouseEvent event) {}

  public void mousePressed(MouseEvent event) {}

  public void valueChanged(TreeSelectionEvent event) {
  }

}

/* end of source file */
