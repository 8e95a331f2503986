/*
 * Shows a modal dialog of check boxes for the sharing rights that one person holds on a device,
 * and turns the edits into binding changes plus a named grant or revoke. editPermissions looks the
 * share link up again by id, and createDialog and initialize build the panels. show() then blocks
 * until save or cancel disposes the dialog. While the dialog is open, itemStateChanged keeps the
 * boxes consistent by checking the rights a checked right implies and clearing the rights that
 * imply an unchecked one. On save, applyChanges compares each box with the exact rights captured
 * at build time and updates the session bindings. editPermissions then commits the journal.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.TheApp;

public class PermissionDialog extends BaseDialog implements WindowListener, ActionListener, ItemListener {
   private JPanel mainPanel;
   private RoundedBorderPanel outerPanel;
   private GridBagLayout outerLayout;
   private GridBagLayout innerLayout;
   private RoundedBorderPanel innerPanel;
   private JPanel infoPanel;
   private IconLabel deviceLabel;
   private IconLabel statusLabel;
   private IconLabel roleLabel;
   private AntialiasedLabel deviceIcon;
   private AntialiasedLabel roleValue;
   private JPanel permissionsPanel;
   private AntialiasedLabel headerLabel;
   /**
    * These are parallel arrays with matching indexes: permissionIds[i] is the right shown by
    * permissionBoxes[i], and originalPermissions[i] records whether that right was held exactly
    * when the dialog opened.
    */
   private HtmlCheckBox[] permissionBoxes;
   private int[] permissionIds;
   private CustomButton detailsButton;
   private JPanel buttonPanel;
   private CustomButton saveButton;
   private CustomButton cancelButton;
   private DeviceManager session;
   private Attribute transaction;
   private ShareItem device;
   private Person settings;
   private boolean cancelled = true;
   private boolean[] originalPermissions;
   /**
    * This is the name passed to the grant or revoke in editPermissions; within this class it is
    * assigned only by setTransactionName.
    */
   private String transactionName;
   /**
    * True when the person holds exactly right 0. Visible boxes are then disabled, and
    * editPermissions returns null without applying anything.
    */
   private boolean readOnly;

   /**
    * Shows the permission dialog for the given item and processes the changes made in it.
    */
   public static TransferState editPermissions(Frame owner, Attribute transaction) {
      int result = 1;
      DeviceManager manager = DeviceManager.getUserSession();
      Attribute item = manager.getLinks().get(transaction.getId());
      PermissionDialog dialog = PermissionDialog.createDialog(owner, item);

      // The dialog is modal, so this call returns only once the dialog is disposed.
      dialog.show();
      if (dialog.isCancelled()) {
         return null;
      }
      if (dialog.isReadOnly()) {
         return null;
      }
      if (dialog.hasChanges()) {
         // Counts every box except right 0, which applyChanges never counts either. A selected
         // hidden box for right 1 therefore keeps the grant path even when no visible box is checked.
         int count = dialog.countSelected();
         int zeroIndex = dialog.indexOfPermission(0);
         if (zeroIndex != -1 && dialog.isChecked(zeroIndex)) {
            count--;
         }
         // A positive count grants under transactionName and zero revokes. The commit then covers
         // this call together with the binding edits made by applyChanges.
         if (count > 0) {
            manager.getExtras().grantWithName(transaction, dialog.transactionName);
         } else {
            manager.getExtras().revokeWithName(transaction, dialog.transactionName);
         }
         boolean success = manager.getJournal().commit(true);
         System.out.println("Process Transaction successful: " + success);
      } else {
         System.out.println("No changes to be processed");
      }
      TransferState state = new TransferState();
      state.addItem(transaction);
      state.setDirty(true);
      return state;
   }

   /**
    * Creates a permission dialog for editing sharing permissions.
    */
   public static PermissionDialog createDialog(Frame parent, Attribute transaction) {
      String title = UiStrings.getString(UiStrings.dialogSharePermissionsTitle).getValue();
      PermissionDialog dialog = new PermissionDialog(parent, title);
      dialog.initialize(transaction);
      return dialog;
   }

   /**
    * Reads the device, person and session from the link before buildContent, because the panels
    * query all three.
    */
   private void initialize(Attribute transaction) {
      this.transaction = transaction;
      this.device = transaction.getCategory();
      this.settings = transaction.getOwner();
      this.session = transaction.getSession();
      buildContent();
      bindHelpKey();
      bindCancelKey();
      getRootPane().setDefaultButton(saveButton);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setResizable(false);
      pack();
      UiStyles.centerWindow(this);
   }

   public void bindHelpKey() {
      String actionKey = "HELP_ACTION_KEY";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionKey);
      AbstractAction helpAction = new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent e) {
            TheApp.getTheAppUser().openHelp();
         }
      };
      getRootPane().getActionMap().put(actionKey, helpAction);
   }

   /**
    * Escape disposes without calling cancel, and cancelled keeps its initial true, so
    * editPermissions returns null.
    */
   public void bindCancelKey() {
      String actionKey = "CANCEL_ACTION_KEY";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionKey);
      AbstractAction cancelAction = new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      };
      getRootPane().getActionMap().put(actionKey, cancelAction);
   }

   /**
    * innerPanel must exist before the permission and info panels, since both add to it. Their rows
    * come from gridy, so the info panel still sits above the permissions although it is built
    * later.
    */
   private void buildContent() {
      outerLayout = new GridBagLayout();
      outerPanel = new RoundedBorderPanel(outerLayout, 20);
      outerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));

      GridBagLayout mainLayout = new GridBagLayout();
      mainPanel = new JPanel(mainLayout);
      mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
      mainPanel.add(outerPanel);
      GridConstraints constraints = new GridConstraints(
            0, 0,  // x,y
            1, 1,      // width, height
            100, 100,  // weight x,y
            new Insets(5, 5, 5, 5),
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH);
      mainLayout.setConstraints(outerPanel, constraints);
      setContentPane(mainPanel);

      buildInnerPanel();
      buildButtonPanel();
      buildPermissionPanel();
      buildInfoPanel();
   }

   private void buildInnerPanel() {
      innerLayout = new GridBagLayout();
      innerPanel = new RoundedBorderPanel(innerLayout, 20);
      innerPanel.setGradientIds(8, UiTheme.paletteSlot44,
            4, UiTheme.paletteSlot45);
      innerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot43));
      innerPanel.setBorderStyle(Color.gray, 1);
      outerPanel.add(innerPanel);
      GridConstraints constraints = new GridConstraints(
            0, 0,  // x,y
            1, 1,      // width, height
            100, 100,  // weight x,y
            new Insets(10, 10, 0, 11),
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH);
      outerLayout.setConstraints(innerPanel, constraints);
   }

   /**
    * Lays out three cells in one row: the device icon over its name, a status icon that takes the
    * spare width, and the role icon over the role text.
    */
   private void buildInfoPanel() {
      GridBagLayout layout = new GridBagLayout();
      infoPanel = new JPanel(layout);
      infoPanel.setOpaque(false);
      infoPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));

      GridBagLayout deviceLayout = new GridBagLayout();
      JPanel deviceInfo = new JPanel(deviceLayout);
      deviceInfo.setOpaque(false);
      deviceLabel = new IconLabel(Icons.getDeviceIcon(device.getType()));
      deviceLabel.setHorizontalAlignment(SwingConstants.CENTER);
      ResolvedName deviceName = new ResolvedName(UiTheme.internationalizeTextAtSize(device.getName(), true, false, UiTheme.fontSlot6));
      deviceIcon = new AntialiasedLabel(deviceName, UiTheme.fontSlot6, SwingConstants.LEFT);
      deviceIcon.setHorizontalAlignment(SwingConstants.CENTER);
      deviceIcon.setVerticalAlignment(SwingConstants.TOP);
      deviceIcon.setToolTipText(device.getName());

      deviceInfo.add(deviceLabel);
      deviceInfo.add(deviceIcon);
      deviceLayout.setConstraints(deviceLabel, new GridConstraints(
            0, 0,
            1, 1,
            100, 0,
            new Insets(0, 0, 0, 0),
            GridBagConstraints.NORTH,
            GridBagConstraints.BOTH));
      deviceLayout.setConstraints(deviceIcon, new GridConstraints(
            0, 1,
            1, 1,
            100, 100,
            new Insets(0, 0, 0, 0),
            GridBagConstraints.NORTH,
            GridBagConstraints.BOTH));
      infoPanel.add(deviceInfo);

      statusLabel = new IconLabel(Icons.statusIcon);
      statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
      infoPanel.add(statusLabel);

      GridBagLayout statusLayout = new GridBagLayout();
      JPanel statusInfo = new JPanel(statusLayout);
      statusInfo.setOpaque(false);
      roleLabel = new IconLabel(Icons.roleIcon);
      roleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // An empty role is shown as a question mark, while the tooltip still carries the raw role.
      if (settings.getRole().length() == 0) {
         ResolvedName unknownRole = new ResolvedName(UiTheme.internationalizeTextAtSize("?", true, true, UiTheme.fontSlot6));
         roleValue = new AntialiasedLabel(unknownRole, UiTheme.fontSlot6, SwingConstants.LEFT);
      } else {
         ResolvedName roleName = new ResolvedName(UiTheme.internationalizeTextAtSize(settings.getRole(), true, true, UiTheme.fontSlot6));
         roleValue = new AntialiasedLabel(roleName, UiTheme.fontSlot6, SwingConstants.LEFT);
      }
      roleValue.setToolTipText(settings.getRole());
      roleValue.setHorizontalAlignment(SwingConstants.CENTER);
      statusInfo.add(roleLabel);
      statusInfo.add(roleValue);
      statusLayout.setConstraints(roleLabel, new GridConstraints(
            0, 0,
            1, 1,
            100, 0,
            new Insets(0, 0, 0, 0),
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL));
      statusLayout.setConstraints(roleValue, new GridConstraints(
            0, 1,
            1, 1,
            0, 0,
            new Insets(0, 0, 0, 0),
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL));
      infoPanel.add(statusInfo);

      layout.setConstraints(deviceInfo, new GridConstraints(
            0, 0,
            1, 1,
            0, 0,
            new Insets(0, 8, 0, 0),
            GridBagConstraints.CENTER,
            GridBagConstraints.NONE));
      layout.setConstraints(statusLabel, new GridConstraints(
            1, 0,
            1, 1,
            100, 0,
            new Insets(0, 10, 0, 10),
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL));
      layout.setConstraints(statusInfo, new GridConstraints(
            2, 0,
            1, 1,
            0, 0,
            new Insets(0, 0, 0, 8),
            GridBagConstraints.CENTER,
            GridBagConstraints.NONE));

      innerPanel.add(infoPanel);
      GridConstraints constraints = new GridConstraints(
            0, 0,
            1, 1,
            100, 0,
            new Insets(5, 5, 0, 5),
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL);
      innerLayout.setConstraints(infoPanel, constraints);
   }

   private void buildPermissionPanel() {
      GridBagLayout layout = new GridBagLayout();
      permissionsPanel = new JPanel(layout);
      permissionsPanel.setOpaque(false);
      headerLabel = new AntialiasedLabel(UiStrings.permissions, UiTheme.fontSlot4, SwingConstants.LEFT);
      headerLabel.setOpaque(false);
      permissionsPanel.add(headerLabel);
      GridConstraints constraints = new GridConstraints(
            0, 0,
            1, 1,
            100, 0,
            new Insets(5, 8, 0, 5),
            GridBagConstraints.WEST,
            GridBagConstraints.NONE);
      layout.setConstraints(headerLabel, constraints);
      int gridY;
      // Box state comes from hasRight, while the baseline comes from hasExactRight. A right held
      // only through another right therefore starts checked with a false baseline. It counts as
      // changed at once, and a save grants it explicitly.
      readOnly = SharePermissions.hasExactRight(settings, device, 0, this.session);
      permissionIds = SharePermissions.getRightsForType(device.getType());
      int count = permissionIds.length;
      permissionBoxes = new HtmlCheckBox[count];
      originalPermissions = new boolean[count];
      for (gridY = 0; gridY < count; gridY++) {
         int right = permissionIds[gridY];
         boolean shared = SharePermissions.hasRight(settings, device, right, this.session);
         HtmlCheckBox permissionBox = new HtmlCheckBox(new ResolvedName(SharePermissions.getRightName(right)), UiTheme.fontSlot4, shared);
         permissionBoxes[gridY] = permissionBox;
         permissionBox.addItemListener(this);
         boolean exactShared = SharePermissions.hasExactRight(settings, device, right, this.session);
         originalPermissions[gridY] = exactShared;
         // rights 0 and 1 get a check box that is not shown in the panel
         boolean skip = right == 0 || right == 1;
         if (skip) {
            continue;
         }
         // Boxes sit on row gridY + 1 below the header, and skipped rights leave empty rows with
         // no height. With four rights whose first two are 0 and 1, the boxes land on rows 3 and
         // 4.
         permissionsPanel.add(permissionBoxes[gridY]);
         constraints = new GridConstraints(
               0, gridY + 1,
               1, 1,
               100, 0,
               new Insets(0, 5, 0, 5),
               GridBagConstraints.WEST,
               GridBagConstraints.HORIZONTAL);
         layout.setConstraints(permissionBoxes[gridY], constraints);
         // Read-only mode disables only the visible boxes; the Save button stays active.
         if (this.readOnly) {
            permissionBox.setEnabled(false);
         }
      }
      // The loop ends with gridY equal to the number of rights, so the details button goes on the
      // row after the last box; in the four-right example that is row 5.
      detailsButton = new CustomButton(UiStrings.dialogSharePermissionsAdvanced, UiTheme.fontSlot4, Icons.advancedIcon);
      detailsButton.addActionListener(this);
      permissionsPanel.add(detailsButton);
      constraints = new GridConstraints(
            0, gridY + 1,
            1, 1,
            100, 0,
            new Insets(5, 5, 0, 5),
            GridBagConstraints.EAST,
            GridBagConstraints.NONE);
      layout.setConstraints(detailsButton, constraints);
      innerPanel.add(permissionsPanel);
      constraints = new GridConstraints(
            0, 1,
            1, 1,
            100, 0,
            new Insets(5, 5, 10, 5),
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL);
      innerLayout.setConstraints(permissionsPanel, constraints);
   }

   private void buildButtonPanel() {
      FlowLayout layout = new FlowLayout(FlowLayout.RIGHT, 5, 0);
      buttonPanel = new JPanel(layout);
      buttonPanel.setOpaque(false);
      saveButton = new CustomButton(UiStrings.dialogSharePermissionsOk, UiTheme.fontSlot4, Icons.okIcon);
      cancelButton = new CustomButton(UiStrings.dialogSharePermissionsCancel, UiTheme.fontSlot4, Icons.cancelIcon);
      saveButton.addActionListener(this);
      cancelButton.addActionListener(this);
      buttonPanel.add(saveButton);
      buttonPanel.add(cancelButton);
      outerPanel.add(buttonPanel);

      GridConstraints constraints = new GridConstraints(
            0, 1,  // x,y
            1, 1,      // width, height
            100, 0,    // weight x,y
            new Insets(10, 5, 5, 5),
            GridBagConstraints.EAST,
            GridBagConstraints.NONE);
      outerLayout.setConstraints(buttonPanel, constraints);
   }

   private PermissionDialog(Frame parent, String title) {
      super(parent, title, true, new Dimension(315, 300), UserPreferences.SHARE_PERMISSIONS_DIALOG);
   }

   private PermissionDialog(Dialog parent, String title) {
      super(parent, title, true, new Dimension(315, 300), UserPreferences.SHARE_PERMISSIONS_DIALOG);
   }

   public String getTransactionName() {
      return transactionName;
   }

   /**
    * Matches by identity and returns -1 when the box is not in the array.
    */
   private int indexOfBox(HtmlCheckBox checkBox) {
      for (int i = 0; i < permissionBoxes.length; i++) {
         if (permissionBoxes[i] == checkBox) {
            return i;
         }
      }
      return -1;
   }

   private int indexOfPermission(int rights) {
      for (int i = 0; i < permissionIds.length; i++) {
         if (rights == permissionIds[i]) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Clears every box whose right implies the unchecked one, skipping right 0. Each box that
    * actually changes fires itemStateChanged itself, so that box's own implying rights are cleared
    * in turn.
    */
   private void clearImpliedPermissions(int checkIndex) {
      int rights = permissionIds[checkIndex];
      int[] implying = SharePermissions.getRightsImplying(rights);
      for (int j = 0; j < implying.length; j++) {
         rights = implying[j];
         if (rights == 0) {
            continue;
         }
         int index = indexOfPermission(rights);
         if (index != -1) {
            AbstractButton box = permissionBoxes[index];
            if (box.isSelected()) {
               box.setSelected(false);
            }
         }
      }
   }

   /**
    * Checks every box for a right that the checked one implies, skipping rights this device type
    * does not list. Each newly checked box fires itemStateChanged, so the implications spread
    * transitively.
    */
   private void selectRequiredPermissions(int checkIndex) {
      int rights = permissionIds[checkIndex];
      int[] required = SharePermissions.getImpliedRights(rights);
      for (int j = 0; j < required.length; j++) {
         rights = required[j];
         int index = indexOfPermission(rights);
         if (index != -1) {
            AbstractButton box = permissionBoxes[index];
            if (!box.isSelected()) {
               box.setSelected(true);
            }
         }
      }
   }

   /**
    * Unchecking while the administrator box is checked asks first. Any answer other than Yes
    * rechecks the box, which fires this listener again as a selection and reselects its implied
    * rights.
    */
   @Override
   public void itemStateChanged(ItemEvent e) {
      Object source = e.getSource();
      if (source instanceof HtmlCheckBox) {
         HtmlCheckBox box = (HtmlCheckBox)source;
         boolean isSelected = box.isSelected();
         if (isSelected) {
            selectRequiredPermissions(indexOfBox(box));
         } else {
            boolean proceed = true;
            if (isAdministrator()) {
               int initialValue = Dialogs.showYesNo(this,
                     UiStrings.dialogShareAdminConfirmQuestion,
                     UiStrings.dialogShareAdminConfirmTitle,
                     JOptionPane.YES_NO_OPTION);

               if (initialValue != JOptionPane.YES_OPTION) {
                  proceed = false;
                  box.setSelected(true);
               }
            }
            if (proceed) {
               clearImpliedPermissions(indexOfBox(box));
            }
         }
      }
   }

   public boolean isCancelled() {
      return cancelled;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      cancel();
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      // cancel
      if (source == cancelButton) {
         cancel();
      }
      // save
      if (source == saveButton) {
         save();
      }
      // details
      if (source == detailsButton) {
         openDetails();
      }
   }

   /**
    * Opens SharePropertiesDialog with this dialog as its owner.
    */
   private void openDetails() {
      SharePropertiesDialog dialog = new SharePropertiesDialog(this);
      dialog.show();
   }

   private void cancel() {
      cancelled = true;
      dispose();
   }

   private void save() {
      // For a license-limited device, the pricing page is shown first when the feature gate is on;
      // the save continues either way.
      if (device.isLicenseLimited() && FeatureGate.isEnabled()) {
         PricingLinks.showPricing(5);
      }
      cancelled = false;
      if (hasChanges()) {
         applyChanges();
      }
      dispose();
   }

   public boolean isReadOnly() {
      return readOnly;
   }

   /**
    * Relies on right 1 being among the rights listed for this device type.
    */
   public boolean isAdministrator() {
      // right 1 is the administrator right
      int index = indexOfPermission(1);
      HtmlCheckBox cb = permissionBoxes[index];
      return cb.isSelected();
   }

   /**
    * Changing the box fires itemStateChanged as a click would, so implied rights are checked, or
    * implying ones cleared after the administrator prompt.
    */
   public void setAdministrator(boolean selected) {
      System.out.println("Setting administrator to " + selected);
      int index = indexOfPermission(1);
      HtmlCheckBox cb = permissionBoxes[index];
      cb.setSelected(selected);
   }

   public void setTransactionName(String name) {
      transactionName = name;
   }

   public boolean isChecked(int boxIndex) {
      return permissionBoxes[boxIndex].isSelected();
   }

   public boolean isChanged(int boxIndex) {
      boolean isSelected = isChecked(boxIndex);
      boolean wasSelected = originalPermissions[boxIndex];
      if (isSelected != wasSelected) {
         return true;
      }
      return false;
   }

   /**
    * Any box that differs from its baseline counts, the hidden boxes for rights 0 and 1 included.
    */
   public boolean hasChanges() {
      int count = permissionBoxes.length;
      for (int i = 0; i < count; i++) {
         if (isChanged(i)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Counts the hidden boxes too; editPermissions subtracts right 0 itself.
    */
   public int countSelected() {
      int result = 0;
      int count = permissionBoxes.length;
      for (int i = 0; i < count; i++) {
         if (isChecked(i)) {
            result++;
         }
      }
      return result;
   }

   /**
    * Right 0 is never granted, removed or counted. A newly checked right is granted on the link;
    * an unchecked right has its grant looked up and deleted if found. When no box other than right
    * 0 is checked, the link itself is deleted.
    */
   private void applyChanges() {
      int sourceRight;
      boolean selected;
      int grantedPermissions = 0;
      int total = permissionIds.length;
      for (int i = 0; i < total; i++) {
         sourceRight = permissionIds[i];
         if (sourceRight == 0) {
            continue;
         }
         selected = isChecked(i);
         boolean wasSelected = originalPermissions[i];
         if (selected) {
            grantedPermissions++;
         }
         if (selected != wasSelected) {
            if (selected) {
               System.out.println("Adding permission: " + SharePermissions.getRightName(sourceRight));
               session.getBindings().grantPermission(transaction, sourceRight);
            } else {
               System.out.println("Removing permission: " + SharePermissions.getRightName(sourceRight));
               AttributeValue permission = session.getBindings().findPermissionByGrant(transaction, sourceRight);
               if (permission != null) {
                  permission.delete();
               }
            }
         }
      }
      if (grantedPermissions == 0) {
         // delete the link
         transaction.delete();
      }
   }

   @Override
   public void windowClosed(WindowEvent e) {
      // do nothing
   }

   @Override
   public void windowOpened(WindowEvent e) {
      // do nothing
   }

   @Override
   public void windowIconified(WindowEvent e) {
      // do nothing
   }

   @Override
   public void windowDeiconified(WindowEvent e) {
      // do nothing
   }

   @Override
   public void windowActivated(WindowEvent e) {
      // do nothing
   }

   @Override
   public void windowDeactivated(WindowEvent e) {
      // do nothing
   }

   /**
    * Shows a yes/no confirmation and prints the choice. Closing the window returns CLOSED_OPTION
    * (-1), which matches none of the three branches, so only the final line prints.
    */
   public static void runConfirmDemo(String[] args) {
      int result = JOptionPane.showConfirmDialog(null, "Do you really want to?", "doublecheck", JOptionPane.YES_NO_OPTION);

      if (result == JOptionPane.NO_OPTION) {
         System.out.println("NO");
      }
      if (result == JOptionPane.YES_OPTION) {
         System.out.println("YES");
      }
      if (result == JOptionPane.CANCEL_OPTION) {
         System.out.println("CANCEL");
      }
      System.out.println("RESULT: " + result);
   }
}
