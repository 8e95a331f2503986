/*
 * Dialog that lists the current user's groups and deletes the one the user picks. The constructor
 * builds an info text, a scrolling list and OK/Cancel buttons into one GridBagLayout panel, fills
 * the list, then packs and shows itself. OK and a left double-click both run deleteSelected. That
 * method has confirmDelete check ownership and state, ask the user, and delete; it then executes
 * the session's journal. The dialog closes only when every step reports success. OK stays disabled
 * until a row is selected.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeleteNodeDialog extends BaseDialog
                                implements ActionListener, MouseListener,
                                           ListSelectionListener {
  public static final int MODE_NONE = 0;
  public static final int MODE_READ = 1;
  public static final int MODE_WRITE = 2;
  public static final int MODE_ALL = 4;
  private JList   list;
  private JPanel contentPanel;
  private GridBagLayout gridLayout;
  private HtmlTextPane  infoLabel;
  private JScrollPane listScroll;
  private JPanel buttonPanel;
  private FlowLayout buttonLayout;
  private CustomButton okButton;
  private CustomButton cancelButton;
  /**
   * Session from DeviceManager.getUserSession; used only to reach its journal after a confirmed
   * deletion.
   */
  private DeviceManager session;

  public DeleteNodeDialog(Frame frame) {
    // An empty title goes to BaseDialog, and setDialogTitle replaces it with the remover title
    // right after.
    super( frame, UiStrings.getString(UiStrings.empty).toString(), true, new Dimension(200, 200), UserPreferences.DEVICE_PICKER_DIALOG );

    setDialogTitle();

    session = DeviceManager.getUserSession();
    // buildLayout must come before loadItems, because loadItems adds to the model of the list that
    // buildListPanel creates.
    buildLayout();
    loadItems();

    pack();
    setVisible(true);
  }

  private void setDialogTitle() {
    this.setTitle(UiStrings.getString(UiStrings.computerRemoverDialogTitle).getValue());
  }

//-------------------------------------------------------------------------------

  private void buildLayout() {
    gridLayout = new GridBagLayout();
    contentPanel = new JPanel( gridLayout );
    contentPanel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot42 ) );

    // Each builder adds its component to contentPanel and sets its constraints on the shared
    // gridLayout. The info text, the list and the buttons stack top to bottom.
    buildInfoPanel();
    buildListPanel();
    buildButtons();

    setContentPane( contentPanel );
  }

  //-------------------------------------------------------------------------------
  //-------------------------------------------------------------------------------

  private void buildInfoPanel() {
    infoLabel = new HtmlTextPane();
    infoLabel.setOpaque( false );
    infoLabel.setFont( UiTheme.getFont( UiTheme.fontSlot13 ) );
    infoLabel.setEditable( false );
    infoLabel.setText(UiStrings.getString(UiStrings.computerRemoverDialogBlurb).getValue());
    // A null cursor makes the pane inherit its parent's cursor instead of showing a text cursor
    // over the read-only blurb.
    infoLabel.setCursor(null);

    contentPanel.add( infoLabel );
    gridLayout.setConstraints(infoLabel,
      new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(5, 7, 5, 7), GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
  }

  private void buildListPanel() {
    DefaultListModel model = new DefaultListModel();
    NodeCellRenderer renderer = new NodeCellRenderer();
    list = new JList( model );
    list.setCellRenderer( renderer );
    list.addListSelectionListener( this );
    list.addMouseListener(this);
    list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    // A fixed height lets JList size every row without asking the renderer to measure each one.
    list.setFixedCellHeight( 18 );
    list.setDragEnabled( false );

    GridBagLayout layout = new GridBagLayout();
    ScrollablePanel panel = new ScrollablePanel( layout );
    panel.add( list );
    layout.setConstraints(list, new GridConstraints(0, 0, 1, 1, 100, 100,
      new Insets(2, 2, 2, 2), GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));

    // The vertical bar is always shown; the horizontal bar appears only when a name is wider than
    // the view.
    listScroll = new JScrollPane( panel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    listScroll.getViewport().setBackground( UiTheme.paletteColor( UiTheme.paletteSlot10 ) );

    listScroll.setVerticalScrollBar(new AutoScrollBar(JScrollBar.VERTICAL));
    listScroll.setHorizontalScrollBar(new AutoScrollBar(JScrollBar.HORIZONTAL));

    listScroll.setBorder(BorderFactory.createLoweredBevelBorder());

    panel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot10 ) );
    contentPanel.add( listScroll );
    gridLayout.setConstraints(listScroll,
      new GridConstraints(0, 1, 1, 1, 100, 100, new Insets(5, 7, 5, 7), GridBagConstraints.SOUTH, GridBagConstraints.BOTH));
  }

  private void buildButtons() {
    buttonLayout = new FlowLayout( FlowLayout.RIGHT, 8, 5 );
    buttonPanel = new JPanel( buttonLayout );
    buttonPanel.setOpaque( false );

    okButton = new CustomButton( UiStrings.ok, UiTheme.fontSlot4, Icons.okIcon, this, buttonPanel );
    cancelButton = new CustomButton( UiStrings.cancel, UiTheme.fontSlot4, Icons.cancelIcon, this, buttonPanel );

    // OK starts disabled; valueChanged turns it on once a row is selected.
    okButton.setEnabled( false );
    contentPanel.add( buttonPanel );
    gridLayout.setConstraints(buttonPanel,
      new GridConstraints(0, 2, 1, 1, 100, 0, null, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL));
  }

  /**
   * Adds each group from the current user's getGroups to the list model in the order given. With
   * no groups the list stays empty, and OK can never be enabled.
   */
  private Vector loadItems() {
    Vector nodes = new Vector( 0, 1 );
    Vector myNodes = DeviceManager.getCurrentUser().getGroups();
    for (int i = 0; i < myNodes.size(); i++) {
      GroupNode node = (GroupNode) myNodes.elementAt(i);
      nodes.addElement( node );
      ((DefaultListModel) list.getModel()).addElement(node);
    }
    return nodes;
  }

//-------------------------------------------------------------------------------

  public void actionPerformed(ActionEvent event ) {
    // Sources are compared by identity with the two button references.
    if ( event.getSource() == okButton ) {
      boolean succ = deleteSelected();
      // On refusal or failure the dialog stays open, so the user can pick another row or cancel.
      if ( succ ) dispose();
    }
    else if ( event.getSource() == cancelButton ) {
      dispose();
    }
  }

  private boolean deleteSelected() {
    boolean succ = false;
    // getSelectedValue is null when nothing is selected. The method then returns false without any
    // message, so confirmDelete's own null warning is not reached from here.
    GroupNode node = (GroupNode) list.getSelectedValue();
    if ( node != null ) {
      succ = confirmDelete( node );
      if ( succ ) {
        // The journal runs only after confirmDelete reports that the node was deleted. Its result
        // decides whether the dialog closes.
        TransactionRequest journal = session.getJournal();
        succ = journal.execute( true );
      }
    }
    return succ;
  }

  public void mouseClicked(MouseEvent event ) {
    // Only a left-button double-click deletes; a single click just selects and goes through
    // valueChanged.
    if ( event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
      boolean succ = deleteSelected();
      if ( succ ) dispose();
    }
  }

  public void mousePressed(MouseEvent event ) {
  }

  public void mouseEntered(MouseEvent event ) {
  }

  public void mouseExited(MouseEvent event ) {
  }

  public void mouseReleased(MouseEvent event ) {
  }

  /**
    We only allow a single selection at this time.
  */
  public void valueChanged(ListSelectionEvent event ) {
    // OK is enabled exactly while a row is selected; clearing the selection disables it again.
    if ( list.getSelectedValue() == null ) {
      okButton.setEnabled( false );
    }
    else {
      okButton.setEnabled( true );
    }
  }

  /**
   * The checks run in order, and the first one that fails shows its warning and returns false
   * before the user is asked anything. The delete request is sent only after a Yes answer.
   */
  private boolean confirmDelete(GroupNode node ) {
    if ( node == null ) {
      Dialogs.showKeyedMessage(this, UiStrings.firstSelectARow, UiStrings.unableToDelete, JOptionPane.WARNING_MESSAGE );
      return false;
    }
    // Refuses a node whose owner has a different user id than the current user.
    if ( node.getOwner().getUserId() !=  DeviceManager.getCurrentUser().getUserId()) {
      // The template fills COMPUTER with the node's name, USERNAME with the current user's type
      // and USERNAME2 with the owner's type.
      String message = UiStrings.getFormattedString(UiStrings.onlyTheOwner, "COMPUTER", node.getName(), "USERNAME", 
                                   DeviceManager.getCurrentUser().getType(), "USERNAME2", node.getOwner().getType()).toString();
      Dialogs.showTitledMessage(this, new ResolvedName(message), UiStrings.unableToDelete, JOptionPane.WARNING_MESSAGE );
      return false;
    } else if ( node.getNodeId() == DeviceManager.getNodeId() ) {
      Dialogs.showKeyedMessage(this, UiStrings.cannotDeleteComputerYouAreUsing, UiStrings.unableToDelete, JOptionPane.WARNING_MESSAGE );
      return false;
    } else if ( node.isEditable()) {
      Dialogs.showKeyedMessage(this, UiStrings.cannotDeleteRunningComputer, UiStrings.unableToDelete, JOptionPane.WARNING_MESSAGE );
      return false;
    } else if ( DeviceManager.getUserId() != node.getOwner().getUserId() ) {
      Dialogs.showKeyedMessage(this, UiStrings.cannotDeleteNotOwner, UiStrings.unableToDelete, JOptionPane.WARNING_MESSAGE );
      return false;
    }
    // The name is read before the request so that both result messages can still show it.
    String name = node.getName();
    // Any answer other than YES_OPTION aborts, prints a line to standard output and returns false.
    int selection = Dialogs.showYesNo(this, UiStrings.sureYouWantToDelete, UiStrings.confirmDelete, JOptionPane.YES_NO_OPTION );
    if ( selection == JOptionPane.YES_OPTION ) {
      // The node is deleted once the user says yes; the server's answer tells whether it was.
      boolean deleted = TransactionRequest.deleteNode(node.getNodeId());
      if ( deleted ) {
        String m = UiStrings.getFormattedString(UiStrings.hasBeenSuccessfullyDeleted, "COMPUTER",  name).toString();
        Dialogs.showTitledMessage(this, new ResolvedName(m), UiStrings.successfullyDeleted, JOptionPane.WARNING_MESSAGE );
      }
      else {
        String m = UiStrings.getFormattedString(UiStrings.couldNotBeDeleted, "COMPUTER",  name).toString() ;
        Dialogs.showTitledMessage(this, new ResolvedName(m), UiStrings.unableToDelete, JOptionPane.WARNING_MESSAGE );
      }
      return deleted;
    } else {
      System.out.println( "Delete Node aborted" );
      return false;
    }
  }
}
