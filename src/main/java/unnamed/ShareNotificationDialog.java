/*
 * Modal dialog that lists shares from the current user's memberships, with Manage and Open buttons
 * for each share. showDeferred and showDialog start it, and a static opening flag makes
 * overlapping calls return at once. The constructor keeps the dialog hidden and schedules a scan
 * behind a progress window. The scan builds one NotificationRow per matching share, closes the
 * progress window and calls layoutContent. layoutContent grids the rows, shows the dialog and
 * clears the flag once the modal dialog is dismissed.
 */
package unnamed;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ShareNotificationDialog extends JDialog
                                       implements ActionListener {
  private CustomButton okButton;
  private Vector rows = new Vector(10);
  private AntialiasedLabel headerLabel, emptyLabel;

  /**
   * Set by showDeferred and read back by its callback through getDeferredOwner.
   */
  private static JFrame owner = null;

  //--------------------------------------------------------------------------

  private Container contentPane = getContentPane();
  private GridBagConstraints constraints;
  /**
   * While true, both show methods return at once. It is cleared just before the deferred callback
   * calls showDialog, and again at the end of layoutContent.
   */
  private static boolean opening = false;
  /**
   * Replaced on each loadRows; the scan callback closes it when it finishes.
   */
  public static OperationLogger progressDialog;

  //--------------------------------------------------------------------------

  public static void showDeferred(JFrame frame) {
    // A second deferred request while one is pending is dropped.
    if (opening == true) return;
    opening = true;
    // The owner is kept statically because the scheduled callback runs later without arguments.
    owner = frame;

    // Clear the flag first, otherwise showDialog would return at once
    Runnable callback = new Runnable() {public void run() {opening = false; showDialog(getDeferredOwner());}};
    // TimerManager runs the callback later, not inside this call.
    TimerManager.getInstance().schedule(callback);
  }

  //--------------------------------------------------------------------------

  public static void showDialog(JFrame owner) {
    if (opening == true) return;
    opening = true;
    String title = UiStrings.getString(UiStrings.managedNasDialogTitle).toString();
    // The constructor drives the rest of the process; the instance is not kept here.
    new ShareNotificationDialog(owner, title);
  }

  //--------------------------------------------------------------------------

  private ShareNotificationDialog(JFrame owner, String title) {
    // Modal, so layoutContent's setVisible(true) blocks until the dialog is closed.
    super(owner, title, true);

    contentPane.setLayout(new GridBagLayout());
    constraints = GridBagUtils.createDefaultConstraints();

    headerLabel = new AntialiasedLabel(UiStrings.managedNasDialogCanOnlyManageOne, UiTheme.fontSlot4, JLabel.LEFT);
    emptyLabel = new AntialiasedLabel(UiStrings.managedNasDialogNoneRegistered,     UiTheme.fontSlot4, JLabel.LEFT);

    okButton = new CustomButton(UiStrings.closeButton, UiTheme.fontSlot4, Icons.cancelIcon);
    okButton.addActionListener(this);

    // Stays hidden until the scan has filled rows; layoutContent shows it.
    setVisible(false);
    loadRows();
  }

  //--------------------------------------------------------------------------

  private void loadRows() {
    // The progress window uses the busy title and message; the scan callback closes it.
    progressDialog = new OperationLogger(UiStrings.getString(UiStrings.managedNasDialogBusyFrameTitle).toString(),
                                         UiStrings.getString(UiStrings.managedNasDialogBusyFrameMessage).toString());

    Runnable callback = new Runnable() {
      public void run()  {
        Vector groupMemberships = DeviceManager.getCurrentUser().getMemberships();
        for (int i = 0; i < groupMemberships.size(); i++) {
          Attribute memberShip = (Attribute) groupMemberships.elementAt(i);
          ShareItem share = memberShip.getCategory();
          // Keeps only shares of type 14 whose parent node is hidden, and appends a
          // NotificationRow for each.
          if (share.getType() == 14
          &&  share.getParent().isHidden()) {
            getRows(ShareNotificationDialog.this).addElement(new NotificationRow(ShareNotificationDialog.this, share));
          }
        }
        // The progress window closes before the layout. layoutContent then opens the modal dialog,
        // which holds this callback until the dialog is dismissed.
        progressDialog.close();
        relayout(ShareNotificationDialog.this);
      }
    };

    TimerManager.getInstance().schedule(callback);
  }

//-------------------------------------------------------------------------------

  private void layoutContent() {
    int rowCount = rows.size();
    int rowAt = 0;

    // The header spans all three columns of the first grid row.
    GridBagUtils.addComponent(headerLabel,   contentPane, constraints,         0, rowAt++, 3, 1);

    // With no rows, the empty notice takes the next grid row. With two rows the grid is: header at
    // y 0, share rows at y 1 and 2, OK at y 3.
    if (rowCount == 0) {
      GridBagUtils.addComponent(emptyLabel,  contentPane, constraints,         0, rowAt++, 3, 1);
    }
    for (int i = 0; i < rowCount; i++) {
      NotificationRow row = (NotificationRow) rows.elementAt(i);

      // Each share row places its label, then Manage, then Open, in columns 0 to 2.
      GridBagUtils.addComponent(row.getLabel(),           contentPane, constraints, 0, rowAt, 1, 1);
      GridBagUtils.addComponent(row.getSecondaryButton(), contentPane, constraints, 1, rowAt, 1, 1);
      GridBagUtils.addComponent(row.getPrimaryButton(),   contentPane, constraints, 2, rowAt++, 1, 1);
    }

    // The shared constraints change only after the share rows are placed, so just the OK button
    // gets the VERTICAL fill and EAST anchor.
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.anchor = GridBagConstraints.EAST;
    GridBagUtils.addComponent(okButton, contentPane, constraints, 2, rowAt++, 1, 1);

    pack();

    UiStyles.centerWindow(this);
    setVisible(true);
    // Reached only after the modal dialog is dismissed, so show calls made while it is open are
    // ignored.
    opening = false;
  }

  //--------------------------------------------------------------------------

  public void actionPerformed(ActionEvent event ) {
    if ( event.getSource() == okButton ) {
      this.dispose();
    }
  }

  //--------------------------------------------------------------------------

  public static JFrame getDeferredOwner() {
    return owner;
  }

  //--------------------------------------------------------------------------

  public static Vector getRows(ShareNotificationDialog dialog) {
    // Static accessors let the scan's anonymous callback reach the instance's rows and layout.
    return dialog.rows;
  }

  //--------------------------------------------------------------------------

  public static void relayout(ShareNotificationDialog dialog) {
    dialog.layoutContent();
  }

  //--------------------------------------------------------------------------

  class NotificationRow implements ActionListener  {
    public   ShareItem node;
    public   GroupNode item;
    public   ShareNotificationDialog dialog;
    public   boolean editable = false;

    public   AntialiasedLabel label;
    public   CustomButton primaryButton, secondaryButton;

  //-----------------------------------

    public NotificationRow(ShareNotificationDialog dialog, ShareItem node) {
      this.node = node;
      this.dialog = dialog;
      this.item = node.getParent();
      // isAllowed on the parent node decides the label suffix, whether the buttons are enabled,
      // and what a click does.
      editable = NasDriveManager.isAllowed(item);

      // Label: own computer name or the owner's name, then the share name

      Person originator = item.getOwner();
      // If the current user owns the parent node, the label starts with that node's name;
      // otherwise it starts with the owner's display name. The result reads, for example,
      // "OwnerName - ShareName".
      String originatorName = DeviceManager.getCurrentUser().equals(originator) ? item.getName() : originator.getDisplayName();
      String folderName = originatorName + " - " + node.getName();
      if (!editable) {
        folderName = folderName + " " + UiStrings.getString(UiStrings.managedNasDialogNotLocal).toString();
      }

      label = new AntialiasedLabel(new ResolvedName(folderName), UiTheme.fontSlot4);
      primaryButton = new CustomButton(UiStrings.buttonOpen, UiTheme.fontSlot4);
      secondaryButton = new CustomButton(UiStrings.managedNasDialogManage, UiTheme.fontSlot4);

      primaryButton.addActionListener(this);
      secondaryButton.addActionListener(this);
  
      // The buttons are disabled here, but actionPerformed still checks editable and shows the
      // error instead of acting.
      if(!editable) {
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(false);
      }
    }


  //-----------------------------------

    public JLabel getLabel() { return label; }
    public JButton getPrimaryButton() { return primaryButton; }
    public JButton getSecondaryButton() { return secondaryButton; }

  //-----------------------------------

    private void showError() {
      Dialogs.showKeyedMessage(dialog, UiStrings.managedNasDialogStorageDeviceNotFoundInLocalNetworkMessage, UiStrings.managedNasDialogStorageDeviceNotFoundInLocalNetworkTitle, JOptionPane.ERROR_MESSAGE );
    }

  //-----------------------------------

    public void actionPerformed( ActionEvent e ) {
      Object source = e.getSource();
      
      // Open tries to open the device; Manage opens its web page. Both fall back to the
      // device-not-found error when not editable.
      if (source == primaryButton) {
        if (!editable) {
          showError();
        } else {
          acceptInvite();
        }
      }
      if (source == secondaryButton) {
        if (!editable) {
          showError();
        } else {
          openInBrowser();
        }
      }
    }

    private void acceptInvite() {
      // A false result from openDevice shows the device-not-found error.
      if (!NasDriveManager.openDevice(node)) {
        showError();
      }
    }

    private void openInBrowser() {
      String host = LanDetection.resolveHost(node.getParent());
      String addr = new StringBuffer("http://").append(host).toString();
      try {
        // Pass the address as one argument so the host cannot add arguments
        Runtime.getRuntime().exec(new String[] {"explorer", addr});
      } catch (Exception e) {
        // Any failure to start the process shows the same device-not-found error.
        showError();
      }
    }
  }
}
