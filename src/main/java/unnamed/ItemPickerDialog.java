/*
 * Lets the user pick one device of a single type from the devices in the current user's groups,
 * then runs the user-assignment step on it. The constructor fixes the type, builds the message,
 * list and buttons, fills the list and shows itself. The list's selection decides whether OK is
 * enabled. Confirming by the OK button or a left double-click goes through confirmSelection, which
 * commits the session journal only when the assignment reports changes. Callers then read
 * getResult, getSelectedItem and getSelectedItems.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lorlelin.webTop.client.apps.TheApp;

public class ItemPickerDialog
  extends BaseDialog
  implements ActionListener, MouseListener, ListSelectionListener
{
  public static final int KIND_NONE=0;
  public static final int KIND_ALT=1;
  public static final int KIND_EXTRA=2;
  public static final int KIND_WIDE=4;

  public static final int RESULT_CANCEL=0;
  public static final int RESULT_OK=1;
  public static final int RESULT_INVALID=-1;

  private JList itemList;
  private int dialogType;
  private JPanel contentPanel;
  private RoundedBorderPanel mainPanel;
  private GridBagLayout mainLayout;
  private HtmlTextPane messageField;
  private JScrollPane listScroll;
  private JPanel buttonPanel;
  private FlowLayout buttonLayout;
  private CustomButton okButton;
  private CustomButton cancelButton;
  private DeviceManager appSession;
  /**
   * Starts as RESULT_CANCEL (0); only a confirm attempt changes it, to RESULT_OK or
   * RESULT_INVALID.
   */
  private int result=0;
  /**
   * Both are filled from the assignment state during confirmSelection and reset to null when the
   * confirm attempt fails.
   */
  private ShareItem selectedItem=null;
  private Vector selectedItems=null;

  public ItemPickerDialog(Frame aParent,int aKind) {
    super(aParent
        ,UiStrings.getString(UiStrings.empty).toString()
        ,true
        ,new Dimension(300,200)
        ,UserPreferences.DEVICE_PICKER_DIALOG);
    // dialogType must be set before updateTitle and buildLayout, which both switch on it to pick
    // the title, blurb and select icon.
    dialogType=aKind;
    updateTitle();
    appSession=DeviceManager.getUserSession();
    buildLayout();
    // buildLayout has to run first because loadItems adds to itemList's model, which buildItemList
    // creates; the returned vector is not kept.
    loadItems(dialogType);
    // Selecting the first row fires valueChanged, which enables OK; an empty list leaves OK
    // disabled as buildButtons set it.
    if (itemList.getModel().getSize()>0) itemList.setSelectedIndex(0);
    pack();
    setVisible(true);
  }

  private void updateTitle() {
    // Types 10, 12 and 14 get their own title; any other value keeps the empty title passed to the
    // superclass.
    switch (dialogType) {
      case 10:
        setTitle(UiStrings.getString(UiStrings.devicePickerTitleForDesktop).toString());
        break;
      case 12:
        setTitle(UiStrings.getString(UiStrings.devicePickerTitleForVideo).toString());
        break;
      case 14:
        setTitle(UiStrings.getString(UiStrings.devicePickerTitleForDrive).toString());
        break;
    }
    return;
  }

  private void buildLayout() {
    mainLayout=new GridBagLayout();
    mainPanel=new RoundedBorderPanel(mainLayout,20);
    mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));

    // Auch wenn es nicht so aussieht, aber das ist der ContentPane
    GridBagLayout l=new GridBagLayout();
    contentPanel=new JPanel(l);
    contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));

    contentPanel.add(mainPanel);
    l.setConstraints(mainPanel,new GridConstraints(0,0,1,1,100,100
        ,new Insets(5,5,5,5),GridBagConstraints.CENTER
        ,GridBagConstraints.BOTH));
    this.setContentPane(contentPanel);
    // The three builders add into mainPanel through mainLayout, so they need both from the lines
    // above.
    buildMessage();
    buildItemList();
    buildButtons();

    return;
  }

  private void buildMessage() {
    messageField=new HtmlTextPane();
    messageField.setFont(UiTheme.getFont(UiTheme.fontSlot13));
    switch (dialogType) {
      case 12:
        messageField.setText(UiStrings.getString(UiStrings.videoPickerDialogBlurb)
            .getValue());
        break;
      case 14:
        messageField.setText(UiStrings.getString(UiStrings.drivePickerDialogBlurb)
            .getValue());
        break;
      case 10:
        messageField.setText(UiStrings.getString(UiStrings.desktopPickerDialogBlurb)
            .getValue());
        break;
    }
    messageField.setEditable(false);
    messageField.setOpaque(false);
    // A null cursor makes the pane inherit its parent's cursor instead of showing a text cursor
    // over the read-only blurb.
    messageField.setCursor(null);

    mainPanel.add(messageField);
    mainLayout.setConstraints(messageField,new GridConstraints(0,0,1,1
        ,100,0,new Insets(5,7,5,7)
        ,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL));

    return;
  }

  private void buildItemList() {
    DefaultListModel m=new DefaultListModel();
    ItemCellRenderer r=new ItemCellRenderer();
    itemList=new JList(m);
    itemList.setCellRenderer(r);
    itemList.addListSelectionListener(this);
    itemList.addMouseListener(this);
    itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A fixed height lets the list size its rows without asking the renderer for each cell's
    // preferred size.
    itemList.setFixedCellHeight(18);
    itemList.setDragEnabled(false);

    GridBagLayout vl=new GridBagLayout();
    ScrollablePanel listPanel=new ScrollablePanel(vl);
    listPanel.add(itemList);
    vl.setConstraints(itemList,new GridConstraints(0,0,1,1
        ,100,100,new Insets(2,2,2,2)
        ,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH));

    listScroll=new JScrollPane(listPanel
        ,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
        ,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    listScroll.getViewport().setBackground(UiTheme.paletteColor(UiTheme.paletteSlot10));
    // Replacing the bars keeps the scrollbar policies given to the constructor, since those belong
    // to the scroll pane.
    listScroll.setVerticalScrollBar(new AutoScrollBar(SwingConstants.VERTICAL));
    listScroll.setHorizontalScrollBar(new AutoScrollBar(SwingConstants.HORIZONTAL));
    listPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot10));
    listScroll.setBorder(BorderFactory.createLoweredBevelBorder());

    mainPanel.add(listScroll);
    mainLayout.setConstraints(listScroll,new GridConstraints(0,1,1,1,100,100
        ,new Insets(5,7,5,7),GridBagConstraints.SOUTH
        ,GridBagConstraints.BOTH));

    return;
  }

  private void buildButtons() {
    buttonLayout=new FlowLayout(FlowLayout.RIGHT,8,5);
    buttonPanel=new JPanel(buttonLayout);
    buttonPanel.setOpaque(false);
    switch (dialogType) {
      case 12:
        okButton=new CustomButton(UiStrings.buttonSelect
            ,UiTheme.fontSlot4,Icons.videoSelectIcon,this,buttonPanel);
        break;
      case 14:
        okButton=new CustomButton(UiStrings.buttonSelect
            ,UiTheme.fontSlot4,Icons.driveSelectIcon,this,buttonPanel);
        break;
      case 10:
        okButton=new CustomButton(UiStrings.buttonSelect
            ,UiTheme.fontSlot4,Icons.desktopSelectIcon,this,buttonPanel);
        break;
    }
    cancelButton=new CustomButton(UiStrings.cancel
        ,UiTheme.fontSlot4,Icons.cancelIcon,this,buttonPanel);
    // OK stays disabled until valueChanged sees a selection.
    okButton.setEnabled(false);

    mainPanel.add(buttonPanel);
    mainLayout.setConstraints(buttonPanel,new GridConstraints(0,2,1,1
        ,100,0,new Insets(5,5,5,5)
        ,GridBagConstraints.SOUTHEAST,GridBagConstraints.HORIZONTAL));

    return;
  }

  private Vector loadItems(int aType) {
    // Capacity starts at zero and grows by one element per addition.
    Vector items=new Vector(0,1);
    Person loggedInUser=DeviceManager.getCurrentUser();
    Vector deviceList=appSession.getDevices()
    .getDevicesInGroups(loggedInUser.getGroups());
    for (int i=0;i<deviceList.size();i++) {
      ShareItem item=(ShareItem)deviceList.elementAt(i);
      // Only devices whose type equals aType are kept; each goes into both the returned vector and
      // the visible list, in the order getDevicesInGroups returned them.
      if (item.getType()==aType) {
        items.addElement(item);
        ((DefaultListModel)itemList.getModel()).addElement(item);
      }
    }
    return items;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==okButton) {
      // A failed confirm still closes the dialog, but reports RESULT_INVALID and drops any item
      // the assignment recorded.
      if (confirmSelection()) {
        result=RESULT_OK;
        this.dispose();
      } else {
        result=RESULT_INVALID;
        selectedItem=null;
        selectedItems=null;
        this.dispose();
      }
    } else if (e.getSource()==cancelButton) {
      // Cancel disposes without touching result, leaving RESULT_CANCEL.
      this.dispose();
    }

    return;
  }

  private boolean confirmSelection() {
    boolean applied=false;
    Object item=itemList.getSelectedValue();
    // With no selection nothing runs and false is returned, which the callers treat as invalid.
    if (item!=null) {
      ShareItem selItem=(ShareItem)item;
      // The assignment dialog is parented to the application's top-level frame, not to this
      // dialog.
      TransferState state=AssignUsersDialog.runAssignment(TheApp.getTheAppUser().getTopLevelFrame()
          ,selItem,appSession);
      // Only an assignment that reports changes triggers a journal commit. The commit's outcome
      // becomes the return value, and device and history are recorded even when the commit fails,
      // though both callers then clear them.
      if ((state!=null) && state.dirty) {
        applied=appSession.getJournal().commit(true);
        selectedItem=state.device;
        selectedItems=state.history;
      } else {
        applied=false;
      }
    }
    return applied;
  }

  public void mouseClicked(MouseEvent e) {
    // Only a left-button double-click confirms; single clicks are left to the list's own selection
    // handling. A double-click on an empty list finds no selection and ends as RESULT_INVALID.
    if ((e.getButton()==MouseEvent.BUTTON1)
        && (e.getClickCount()==2)) {
      if (confirmSelection()) {
        result=RESULT_OK;
        this.dispose();
      } else {
        result=RESULT_INVALID;
        selectedItem=null;
        selectedItems=null;
        this.dispose();
      }
    }
    return;
  }

  public void mousePressed(MouseEvent e) {
    return;
  }

  public void mouseReleased(MouseEvent e) {
    return;
  }

  public void mouseEntered(MouseEvent e) {
    return;
  }

  public void mouseExited(MouseEvent e) {
    return;
  }

  public void valueChanged(ListSelectionEvent e) {
    // OK is enabled exactly while a row is selected.
    if (itemList.getSelectedValue()==null) {
      okButton.setEnabled(false);
    } else {
      okButton.setEnabled(true);
    }
    return;
  }

  public int getResult() {
    return result;
  }

  /**
   * Non-null only after a confirm where the assignment reported changes and the commit succeeded,
   * provided that state carried a device.
   */
  public ShareItem getSelectedItem() {
    return selectedItem;
  }
  
  public Vector getSelectedItems() {
    return selectedItems;
  }
}
