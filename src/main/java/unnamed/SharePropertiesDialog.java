/*
 * Modal dialog over a PermissionDialog that edits the parent's administrator setting and its
 * transaction name. The constructor does not show it, so the caller must make it visible after
 * construction. The check box starts from the parent's isAdministrator, and only OK writes
 * anything back: first the administrator change, with a confirmation before clearing it, then the
 * path if Browse produced one. Cancel, Escape and the window's close button all dispose without
 * writing anything.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.TheApp;

public class SharePropertiesDialog extends JDialog implements ActionListener, WindowListener
{

private JPanel             panel;
private RoundedBorderPanel mainPanel;
private GridBagLayout      mainLayout;
private RoundedBorderPanel innerPanel;
private HtmlCheckBox       checkBox;
private AntialiasedLabel   hintLabel;
private CustomButton       browseButton;
private AntialiasedLabel   descriptionLabel;
private JPanel             buttonPanel;
private CustomButton       okButton;
private CustomButton       cancelButton;

/**
 * The parent, read for its starting values and its read-only state, and written on OK.
 */
private PermissionDialog   settings;
/**
 * Stays null until Browse returns a value; while it is null, OK leaves the transaction name
 * unchanged.
 */
private String 	          path = null;

public SharePropertiesDialog (PermissionDialog parent)
  {
   super (parent, true);
   setTitle (UiStrings.getString (UiStrings.dialogShareAdvancedTitle).getText());
   settings = parent;
   initialize();
  }

private void initialize()
  {
   getContentPane().setLayout (new GridBagLayout());

   buildMainPanel();

   // In read-only mode the check box and Browse are disabled but OK still works; with an unchanged
   // box and a null path it writes nothing.
   if (settings.isReadOnly())
     {
      checkBox.setEnabled (false);
      browseButton.setEnabled (false);
     }

   // The listener routes the title-bar close to windowClosing, which disposes.
   addWindowListener (this);
   bindHelpKey();
   bindCancelKey();
   // With OK as the default button, Enter in the dialog acts as OK and applies the changes.
   getRootPane().setDefaultButton (okButton);
   pack();
   UiStyles.centerWindow (SharePropertiesDialog.this);
   setResizable (false);
  }

public void bindHelpKey()
  {
   final String HELP_ACTION_KEY = "HELP_ACTION_KEY";
   KeyStroke   askHelpKey       = KeyStroke.getKeyStroke (KeyEvent.VK_F1, 0, false);
   InputMap    inputMap         = getRootPane().getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW);
   inputMap.put (askHelpKey, HELP_ACTION_KEY);

   AbstractAction helpAction = new AbstractAction()
     {public void actionPerformed (ActionEvent e)
   {
   TheApp.getTheAppUser().openHelp();
 }
     };
   getRootPane().getActionMap().put (HELP_ACTION_KEY, helpAction);
  }

public void bindCancelKey()
  {
   final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
   KeyStroke   cancelKey         = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0, false);
   InputMap    inputMap         = getRootPane().getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW);
   inputMap.put (cancelKey, CANCEL_ACTION_KEY);

   AbstractAction helpAction = new AbstractAction()
     {public void actionPerformed (ActionEvent e)
   {
   // Escape closes without touching settings, because changes are written only in the OK branch.
   dispose();
 }
     };
   getRootPane().getActionMap().put (CANCEL_ACTION_KEY, helpAction);
  }

private void buildMainPanel()
  {
   mainLayout = new GridBagLayout();
   mainPanel = new RoundedBorderPanel (mainLayout, 20);
   mainPanel.setBackground (UiTheme.paletteColor (UiTheme.paletteSlot42));

   GridBagLayout panelLayout = new GridBagLayout();
   panel = new JPanel (panelLayout);
   panel.setBackground (UiTheme.paletteColor (UiTheme.paletteSlot53));
   panel.add (mainPanel);
   panelLayout.setConstraints (mainPanel, new GridConstraints (0, 0, 1, 1, 100, 100,
                               new Insets (5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
   setContentPane (panel);

   buildOptionsPanel();
   buildButtonPanel();
  }

private void buildOptionsPanel()
  {
   GridBagLayout innerLayout = new GridBagLayout();
   innerPanel = new RoundedBorderPanel (innerLayout, 20);
   innerPanel.setBackground (UiTheme.paletteColor (UiTheme.paletteSlot43));
   innerPanel.setBorderStyle (Color.gray, 1);

   // The box starts from the parent's current administrator state, which the OK branch compares
   // against to decide whether anything changed.
   checkBox         = new HtmlCheckBox (UiStrings.dialogShareAdvancedCheckboxLabel, UiTheme.fontSlot4, settings.isAdministrator());
   hintLabel        = new AntialiasedLabel (UiStrings.dialogShareAdvancedAdminInfo, UiTheme.fontSlot4, SwingConstants.LEFT);
   browseButton     = new CustomButton (UiStrings.dialogShareAdvancedMessageButton, UiTheme.fontSlot4, Icons.browseIcon);
   descriptionLabel = new AntialiasedLabel (UiStrings.dialogShareAdvancedMessageInfo, UiTheme.fontSlot4, SwingConstants.LEFT);

   checkBox.setOpaque (false);
   browseButton.addActionListener (this);

   innerPanel.add (checkBox);
   innerPanel.add (hintLabel);
   innerPanel.add (browseButton);
   innerPanel.add (descriptionLabel);

   innerLayout.setConstraints (checkBox, new GridConstraints (0, 0, 1, 1, 100, 0,
                               new Insets (5, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.NONE));

   innerLayout.setConstraints (hintLabel, new GridConstraints (0, 1, 1, 1, 100, 0,
                               new Insets (5, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

   innerLayout.setConstraints (browseButton, new GridConstraints (0, 2, 1, 1, 100, 0,
                               new Insets (25, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.NONE));

   innerLayout.setConstraints (descriptionLabel, new GridConstraints (0, 3, 1, 1, 100, 0,
                               new Insets (5, 5, 10, 5), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

   mainPanel.add (innerPanel);
   mainLayout.setConstraints (innerPanel, new GridConstraints (0, 0, 1, 1, 100, 100,
                              new Insets (5, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.BOTH));
  }

private void buildButtonPanel()
  {
   FlowLayout buttonLayout = new FlowLayout (FlowLayout.RIGHT, 5, 0);
   buttonPanel = new JPanel (buttonLayout);
   buttonPanel.setOpaque (false);

   // create buttons

   okButton = new CustomButton (UiStrings.dialogSharePermissionsOk, UiTheme.fontSlot4, Icons.okIcon);
   cancelButton = new CustomButton (UiStrings.dialogSharePermissionsCancel, UiTheme.fontSlot4, Icons.cancelIcon);

   okButton.addActionListener (this);
   cancelButton.addActionListener (this);

   buttonPanel.add (okButton);
   buttonPanel.add (cancelButton);
   mainPanel.add (buttonPanel);

   mainLayout.setConstraints (buttonPanel, new GridConstraints (0, 1, 1, 1, 100, 0,
                              new Insets (15, 5, 5, 5), GridBagConstraints.EAST, GridBagConstraints.NONE));
  }

public void windowClosing (WindowEvent e)
  {
   // dispose runs directly here, so closing the window applies nothing, just like Cancel.
   dispose();
  }

public void windowClosed (WindowEvent e)
  {
  }

public void windowOpened (WindowEvent e)
  {
  }

public void windowIconified (WindowEvent e)
  {
  }

public void windowDeiconified (WindowEvent e)
  {
  }

public void windowActivated (WindowEvent e)
  {
  }

public void windowDeactivated (WindowEvent e)
  {
  }

public void actionPerformed (ActionEvent event)
  {
   Object eventSource = event.getSource();

   if (eventSource == okButton)
     {
      boolean checked = checkBox.isSelected();
      // A setter is called only when the box differs from the parent, so an unchanged box writes
      // nothing.
      if (checked != settings.isAdministrator())
        {
         if (checked == false)
           {
            // Example: the parent was administrator and the user unticks; on Yes
            // setAdministrator(false) runs, on No the parent stays true, and in both cases the
            // dialog still closes below.
            if (Dialogs.showYesNo (this, UiStrings.dialogShareAdminConfirmQuestion, UiStrings.dialogShareAdminConfirmTitle, 0) == JOptionPane.YES_OPTION)
              settings.setAdministrator (false);
           }
         else
           {
            // Granting administrator needs no confirmation, unlike removing it.
            settings.setAdministrator (true);
           }
        }

      // A null path, from no Browse or from a Browse that returned null, leaves the parent's
      // transaction name unchanged.
      if (path != null)
        settings.setTransactionName (path);

      dispose();
     }

   // These are separate ifs, but an event source matches at most one button, so only one branch
   // runs.
   if (eventSource == cancelButton)
     dispose();

   if (eventSource == browseButton)
     {
    	 TextInputDialog newDialog;
    	 // A non-empty earlier result seeds the input dialog; a null or empty path opens it blank.
    	 if (path != null && path.length() > 0) {
         	newDialog = new TextInputDialog(this, path);
    	 } else {
        	newDialog = new TextInputDialog(this);
    	 }

         // The result replaces path even when it is null, which drops an earlier Browse result
         // before OK.
         path = newDialog.showAndGetResult();
     }
  }

} // SharePropertiesDialog
