/*
 * Shows a modal dialog with a device's name, plus the file path for drives and folders, and writes
 * name or priority edits back onto the device. editDeviceMode looks the device up again in the
 * session by id, builds the dialog with createDialog and blocks in show() until the dialog is
 * disposed. The OK path runs save, which copies changed values into the device through
 * applyChanges; the caller then commits the session journal if hasChanges reports a difference.
 * The original name and priority captured in initialize are the baseline for every change check.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.TheApp;

public class DeviceEditDialog extends JDialog implements WindowListener, ActionListener {
   private ShareItem device;
   /**
    * Starts true, so a dialog closed by Escape, the close box or Cancel counts as cancelled; only
    * save sets it to false.
    */
   private boolean cancelled = true;
   private JPanel contentPanel;
   private GridBagLayout gridLayout;
   private RoundedBorderPanel innerPanel;
   private AntialiasedLabel deviceLabel;
   private AntialiasedLabel nameLabel;
   private AntialiasedLabel priorityLabel;
   private JComboBox priorityCombo;
   private CustomButton cancelButton;
   private CustomButton okButton;
   private JTextField nameField;
   private JTextField serialField;
   /**
    * originalPriority and originalName are read from the device in initialize, and
    * getSelectedPriority and isNameChanged compare against them.
    */
   private int originalPriority;
   private String originalName;
   /**
    * This is the mode passed by the caller: 4 turns off editing in initialize, and editDevice
    * passes 0.
    */
   private int dialogMode;

   /**
    * Shows the properties dialog for the device and processes the changes made in it.
    */
   public static boolean editDevice(Frame frame, ShareItem device) {
      return editDeviceMode(frame, device, 0);
   }
   
   /**
    * Returns true when the dialog was cancelled or nothing changed, and otherwise returns the
    * result of the journal commit. The argument supplies only the id; the dialog edits the
    * instance found under that id in the session's device map.
    */
   public static boolean editDeviceMode(Frame frame, ShareItem device, int mode) {
      boolean success = true;
      DeviceManager manager = DeviceManager.getUserSession();
      ShareItem deviceNow = manager.getDevices().get(device.getId());
      DeviceEditDialog dialog = DeviceEditDialog.createDialog(frame, deviceNow, mode);

      // The dialog is modal, so show() returns only after cancel, save or Escape has disposed it.
      dialog.show();
      if (!dialog.isCancelled()) {
         // hasChanges is read after dispose, and the fields it compares are still set, so it sees
         // the edits that save already copied into the device.
         if (dialog.hasChanges()) {
            success = manager.getJournal().commit(true);
            System.out.println("Process Transaction successful: " + success);
         } else {
            System.out.println("No changes to be processed");
         }
      }
      return success;
   }

   /**
    * Creates a dialog for editing priority and name of a device
    */
   public static DeviceEditDialog createDialog(Frame parent, ShareItem device, int mode) {
      // Both factory methods resolve the same title and share initialize; they differ only in the
      // kind of owner window.
      String title = UiStrings.getString(UiStrings.dialogPropertiesTitle).getValue();
      DeviceEditDialog dialog = new DeviceEditDialog(parent, title);
      dialog.initialize(device, mode);
      return dialog;
   }
   
   /**
    * Creates a dialog for editing priority and name of a device
    */
   public static DeviceEditDialog createDialog(Dialog parent, ShareItem device, int mode) {
      String title = UiStrings.getString(UiStrings.dialogPropertiesTitle).getValue();
      DeviceEditDialog dialog = new DeviceEditDialog(parent, title);
      dialog.initialize(device, mode);
      return dialog;
   }

   /**
    * Builds a two-column grid. Row 0 holds the header across both columns and row 1 the name. Row
    * 2 holds the read-only location, only for drives and folders when editing is allowed, and row
    * 3 holds the buttons. prioritize decides whether anything can be edited.
    */
   private void initialize(ShareItem device, int mode) {
      this.dialogMode = mode;
      this.device = device;
      gridLayout = new GridBagLayout();
      innerPanel = new RoundedBorderPanel(gridLayout, 20);
      innerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));
      GridBagLayout mainLayout = new GridBagLayout();
      contentPanel = new JPanel(mainLayout);
      contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
      contentPanel.add(innerPanel);
      GridConstraints constraints = new GridConstraints(
            0, 0,  // x,y
            1, 1,      // width, height
            100, 100,  // weight x,y
            new Insets(5, 5, 5, 5),
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH);
      mainLayout.setConstraints(innerPanel, constraints);
      setContentPane(contentPanel);

      int iconId = Icons.getDeviceIcon(device.getType());

      // The header text is formatted from the properties-header string with "DEVICE" and the
      // device's current name.
      String deviceLabelText = UiStrings.getFormattedString(UiStrings.dialogPropertiesHeader, "DEVICE", device.getName());
      deviceLabel = new AntialiasedLabel(iconId,
            new ResolvedName(deviceLabelText),
            UiTheme.fontSlot4,
            SwingConstants.LEFT);
      nameLabel = new AntialiasedLabel(UiStrings.dialogPropertiesName,
            UiTheme.fontSlot4,
            SwingConstants.LEFT);
      priorityLabel = new AntialiasedLabel(UiStrings.dialogPropertiesPriority,
            UiTheme.fontSlot4,
            SwingConstants.LEFT);
      cancelButton = new CustomButton(UiStrings.dialogPropertiesCancel,
            UiTheme.fontSlot4,
            Icons.cancelIcon);
      okButton = new CustomButton(UiStrings.dialogPropertiesOk,
            UiTheme.fontSlot4,
            Icons.okIcon);

      originalName = device.getName();
      nameField = new JTextField(originalName);
      nameField.setFont(UiTheme.deriveFont(UiTheme.getFont(UiTheme.fontSlot4), UiTheme.getLocale()));

      // Drives and folders keep their name: the field is read-only and Cancel is hidden, which
      // leaves OK and the window close box.
      boolean shouldDisableName = (device.getType() == DeviceTable.TYPE_DRIVE) || (device.getType() == DeviceTable.TYPE_FOLDER);
      
      if (shouldDisableName) {
         nameField.setEditable(false);
         nameField.setCursor(null);
         cancelButton.setVisible(false);
      }

      originalPriority = device.getPriority();

      priorityCombo = new JComboBox(PriorityLevels.getLabels());
      // A priority outside 100/50/0 gives index -1. JComboBox accepts -1 and clears the selection,
      // and getSelectedPriority then returns the original priority, so it does not count as changed.
      priorityCombo.setSelectedIndex(PriorityLevels.indexOfValue(originalPriority));

      // ComponentPanel places OK before Cancel with a 15-pixel gap.
      JComponent buttons = new ComponentPanel(okButton, cancelButton, 15);
      buttons.setOpaque(false);

      innerPanel.add(deviceLabel);
      innerPanel.add(nameLabel);

      innerPanel.add(nameField);

      gridLayout.setConstraints(deviceLabel, new GridConstraints(
            0, 0, // x, y
            2, 1, // w, h
            0, 0, // wx, wy
            new Insets(10, 10, 0, 10),
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL));
      gridLayout.setConstraints(nameLabel, new GridConstraints(
            0, 1, // x, y
            1, 1, // w, h
            0, 0, // wx, wy
            new Insets(10, 10, 0, 0),
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL));
      gridLayout.setConstraints(nameField, new GridConstraints(
            1, 1, // x, y
            1, 1, // w, h
            100, 0, // wx, wy
            new Insets(10, 10, 0, 10),
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL));
      
      // is this the owner or an admin?
      boolean isOwner = device.getParent().getOwner().equals(DeviceManager.getCurrentUser());
      // Editing is allowed for the owner of the device's parent, or for a user holding right 1 on
      // the device according to PermissionList.
      boolean prioritize = isOwner || PermissionList.hasPermission(DeviceManager.getCurrentUser(), 
            device, 1);
      
      // mode 4 opens the dialog without editing
      if (dialogMode == 4) {
         prioritize = false;
      }

      // The location row appears only when the name is locked and editing is allowed. For example,
      // a folder opened in mode 4 shows no path.
      if (shouldDisableName && prioritize) {

         AntialiasedLabel locationLabel = new AntialiasedLabel(UiStrings.dialogPropertiesLocation,
               UiTheme.fontSlot4,
               SwingConstants.LEFT);
         serialField = new JTextField(device.getFilePath());
         serialField.setFont(UiTheme.deriveFont(UiTheme.getFont(UiTheme.fontSlot4), UiTheme.getLocale()));
         serialField.setEditable(false);
         serialField.setCursor(null);
         serialField.setToolTipText(device.getFilePath());
         innerPanel.add(locationLabel);
         innerPanel.add(serialField);

         gridLayout.setConstraints(locationLabel, new GridConstraints(0, 2,
               1, 1,
               0, 0,
               new Insets(10, 10, 0, 0),
               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
         gridLayout.setConstraints(serialField, new GridConstraints(1, 2, 1, 1,
               100, 0,
               new Insets(10, 10, 0, 10),
               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
      }

      innerPanel.add(buttons);

      // The buttons take weight 100 in both directions and anchor south-east, so the spare height
      // of the fixed window size goes above them.
      gridLayout.setConstraints(buttons, new GridConstraints(
            0, 3,
            2, 1,
            100, 100,
            new Insets(0, 0, 10, 10),
            GridBagConstraints.SOUTHEAST,
            GridBagConstraints.HORIZONTAL));

      addWindowListener(this);
      cancelButton.addActionListener(this);
      okButton.addActionListener(this);

      // The priority label and combo are hidden and never added to innerPanel. The combo therefore
      // keeps the selection set from originalPriority.
      priorityLabel.setVisible(false);
      priorityCombo.setVisible(false);

      // Without edit rights the name field is read-only and Cancel is hidden, so the dialog only
      // displays values.
      if (!prioritize) {
         nameField.setEditable(false);
         cancelButton.setVisible(false);
      }

      pack();
      UiStyles.centerWindow(this);
      // The size is set after pack and centerWindow: 320 by 180 with the location row, 320 by 150
      // without it.
      if (shouldDisableName && prioritize) {
         setSize(320, 180);
      } else {
         setSize(320, 150);
      }
      setResizable(false);

      bindHelpKey();
      bindCancelKey();
      // Enter triggers OK through the root pane's default button.
      getRootPane().setDefaultButton(okButton);
   }

   private DeviceEditDialog(Frame parent, String title) {
      super(parent, title, true);
   }
   private DeviceEditDialog(Dialog parent, String title) {
      super(parent, title, true);
   }

   /**
    * Escape calls dispose directly rather than cancel. cancelled still holds its initial true, so
    * the caller treats the close as a cancel.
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
    * F1 anywhere in the window opens the application help.
    */
   public void bindHelpKey() {
      String actionKey = "HELP_ACTION_KEY";
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionKey);
      AbstractAction helpAction = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            TheApp.getTheAppUser().openHelp();
         }
      };
      getRootPane().getActionMap().put(actionKey, helpAction);
   }
   
   public boolean isCancelled() {
      return cancelled;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      cancel();
   }

   /**
    * Both buttons share this listener, and the event source picks which path runs.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      // cancel
      if (source == cancelButton) {
         cancel();
      }
      // save
      if (source == okButton) {
         save();
      }
   }

   private void cancel() {
      cancelled = true;
      dispose();
   }

   /**
    * cancelled is cleared before dispose because editDeviceMode checks it as soon as show()
    * returns.
    */
   private void save() {
      cancelled = false;
      if (hasChanges()) {
         applyChanges();
      }
      dispose();
   }

   /**
    * Maps the combo index through PriorityLevels; for example, index 1 gives 50.
    */
   public int getSelectedPriority() {
      // Returns the original priority when the combo has no selection.
      int index = priorityCombo.getSelectedIndex();
      if (index < 0) {
         return originalPriority;
      }
      return PriorityLevels.valueAt(index);
   }

   public boolean isPriorityChanged() {
      return getSelectedPriority() != originalPriority;
   }

   /**
    * Any difference in the text counts, including added spaces, and the comparison is
    * case-sensitive.
    */
   public boolean isNameChanged() {
      String currentName = nameField.getText();
      return !currentName.equals(originalName);
   }

   public boolean hasChanges() {
      return isPriorityChanged() || isNameChanged();
   }

   /**
    * This method only writes to the device object; the journal commit happens afterwards in
    * editDeviceMode.
    */
   private void applyChanges() {
      // set the priority value in the device
      if (isPriorityChanged()) {
         System.out.println("Adding priority change to transaction");
         device.setPriority(getSelectedPriority());
      }
      if (isNameChanged()) {
         System.out.println("Adding name change to transaction");
         device.setName(nameField.getText());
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
}
