/*
 * Builds the home frame's toggle toolbar and routes clicks on its buttons. init must run before
 * any other method because it creates every button; it adds items with trailing indices 0 to 8,
 * with the backup item and the logo depending on the theme's alliance value. Later calls enable,
 * disable or hide buttons according to the current user's flag set and whether the user has extras
 * entries. actionPerformed dispatches on the identity of the source button to dialogs, help, the
 * main window or the computer views, and icon swaps are queued on the event thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lorlelin.webTop.client.apps.TheApp;

public class ToolbarController implements ActionListener {

    private ToggleBarPanel toolbar;
    private JFrame frame;
    private HomeFrameControl handler;
    
    /**
     * The invite item; a click opens the invitation dialog over the frame.
     */
    private CustomButton settingsButton;
    /**
     * The backup item; created only for two alliance values and null otherwise, hence the null
     * checks wherever it is used.
     */
    private CustomButton credentialsButton;
    private CustomButton myComputerButton;
    private CustomButton remoteComputerButton;
    /**
     * The security item; its enabled state follows the current user's flag set, and a click shows
     * the main window.
     */
    private CustomButton connectButton;
    private CustomButton helpButton;
    /**
     * The alerts item; it is enabled only while the current user has extras entries, and a click
     * shows NotesTab.
     */
    private CustomButton loginButton;
    /**
     * The who-am-I item; a click opens a ProfileDialog.
     */
    private CustomButton addButton;

    public ToolbarController() {
    }

    public void init(HomeFrameControl handler, JFrame frame) {
        this.handler = handler;
        this.frame = frame;

        toolbar = new ToggleBarPanel(handler);
        toolbar.setOpaque(false);

        // The trailing integers run 0 to 8 in the order items are added, with 6 used by the logo
        // panel.
        settingsButton = toolbar.addItem(Icons.inviteIcon, UiStrings.homeframeButtonbarButtonInvite, UiStrings.homeframeButtonbarTipInvite, UiTheme.fontSlot4, ToggleBarPanel.EMPTY_TEXT, this, 0);

        loginButton = toolbar.addItem(Icons.alertsIcon, UiStrings.homeframeButtonbarButtonAlerts, UiStrings.homeframeButtonbarTipAlerts, UiTheme.fontSlot4, ToggleBarPanel.EMPTY_TEXT, this, 1);

        myComputerButton = toolbar.addItem(Icons.myComputerIcon, UiStrings.homeframeButtonbarButtonMyComp, UiStrings.homeframeButtonbarTipMyComp, UiTheme.fontSlot4, UserPreferences.HOMEFRAME_MENU_SHOW_MY_COMPUTER, this, 2);

        remoteComputerButton = toolbar.addItem(Icons.exploreMyComputerIcon, UiStrings.homeframeButtonbarButtonExploreMyComp, UiStrings.homeframeButtonbarTipExploreMyComp, UiTheme.fontSlot4, UserPreferences.HOMEFRAME_MENU_SHOW_EXPLORE_MY_COMPUTER, this, 3);

        connectButton = toolbar.addItem(Icons.securityIcon, UiStrings.homeframeButtonbarButtonSecurity, UiStrings.homeframeButtonbarTipSecurity, UiTheme.fontSlot4, UserPreferences.HOMEFRAME_MENU_SHOW_SECURITY_MANAGER, this, 4);

        // Two alliance values get a backup item at 5 plus their own logo; all others get no backup
        // item.
        if (UiTheme.getAlliance().equals("AWD")) {
            credentialsButton = toolbar.addItem(Icons.backupIcon, UiStrings.homeframeButtonbarButtonBackup, UiStrings.homeframeButtonbarTipBackup, UiTheme.fontSlot4, UserPreferences.HOMEFRAME_MENU_SHOW_BACKUP, this, 5);
            // Add the logo panel.            
            toolbar.addPanel(Icons.backupLogo, UiStrings.homeframeBrandingTooltip, 100, 6);
        } else if (UiTheme.getAlliance().equals("AWDNAS")) {
            credentialsButton = toolbar.addItem(Icons.backupIcon, UiStrings.homeframeButtonbarButtonBackup, UiStrings.homeframeButtonbarTipBackup, UiTheme.fontSlot4, UserPreferences.HOMEFRAME_MENU_SHOW_BACKUP, this, 5);
            // Add the logo panel.            
            toolbar.addPanel(Icons.networkStorageLogo, null, 100, 6);
        } else {
            // Two further alliance values get the partner logo without a tooltip; every other
            // value gets the default logo with the branding tooltip.
            if( UiTheme.getAlliance().equals("AHCC") || UiTheme.getAlliance().equals("AHCR") ) {
                toolbar.addPanel( Icons.partnerLogo, null, 100, 6);
            } else {
                toolbar.addPanel(Icons.defaultLogo, UiStrings.homeframeBrandingTooltip, 100, 6);
            }
        }

        addButton = toolbar.addItem(Icons.whoAmIIcon, UiStrings.homeframeButtonbarButtonWhoAmI, UiStrings.homeframeButtonbarTipWhoAmI, UiTheme.fontSlot4, UserPreferences.HOMEFRAME_MENU_SHOW_WHO_AM_I, this, 7);

        helpButton = toolbar.addItem(Icons.helpIcon, UiStrings.homeframeButtonbarButtonHelp, UiStrings.homeframeButtonbarTipHelp, UiTheme.fontSlot4, ToggleBarPanel.EMPTY_TEXT, this, 8);

        // A disabled alerts button shows its own disabled image instead of a greyed version of the
        // normal icon.
        loginButton.setDisabledIcon( Icons.getIcon( Icons.alertsDisabledIcon ) );
        loginButton.clearHelpText();

        // Initial enable state of the security item mirrors the user's flag set.
        if (DeviceManager.getCurrentUser().getFlagSet().isEnabled())
        {
            connectButton.setEnabled(true);
        }
        else
        {
            connectButton.setEnabled(false);
        }
    }

    public JPanel getPanel() {
        return toolbar;
    }

    public void updateDeviceButton(boolean notesOK) {
        // With no extras entries the alerts item is disabled and any NotesTab is disposed. Help
        // text is set only when notesOK is true, and the tooltip switches to the disabled wording.
        if ((DeviceManager.getUserInstance().getExtras().getEntriesFor(DeviceManager.getCurrentUser()).size()) < 1) {
            loginButton.setEnabled(false);
            NotesTab.disposeInstance();

            if (notesOK) {
                loginButton.setHelpText(UiStrings.getString(UiStrings.txHomeFrameReasonForNotesDisabled).toString());
            } else {
                loginButton.clearHelpText();
            }

            loginButton.setToolTipText(UiStrings.getString(UiStrings.homeframeButtonbarTipAlertsDisabled).toString());
        } else {
            // With entries present the button is enabled only when notesOK is true; otherwise its
            // enabled state is left as it was and only the help text is cleared.
            if (notesOK) {
                loginButton.setEnabled(true);
                loginButton.setHelpText(UiStrings.getString(UiStrings.txHomeFrameReasonForNotesDisabled).toString());
            } else {
                loginButton.clearHelpText();
            }
            loginButton.setToolTipText(UiStrings.getString(UiStrings.homeframeButtonbarTipAlerts).toString());
        }
    }

    public void setButtonsEnabled(boolean on) {
        if (on) {
            // Turning buttons back on does not force the security item on; it follows the flag set
            // again.
            boolean hasFlag = DeviceManager.getCurrentUser().getFlagSet().isEnabled();
            connectButton.setEnabled(hasFlag);
            settingsButton.setEnabled(true);
            addButton.setEnabled(true);
            helpButton.setEnabled(true);
            if (credentialsButton != null) {
                credentialsButton.setEnabled(true);
            }
            // The alerts item is re-enabled only when entries exist; otherwise it keeps its
            // current enabled state, gets the reason help text, and NotesTab is disposed.
            if ((DeviceManager.getUserInstance().getExtras().getEntriesFor(DeviceManager.getCurrentUser()).size()) > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setHelpText(UiStrings.getString(UiStrings.txHomeFrameReasonForNotesDisabled).toString());
                NotesTab.disposeInstance();
            }
        } else {
            connectButton.setEnabled(false);
            settingsButton.setEnabled(false);
            addButton.setEnabled(false);
            helpButton.setEnabled(false);
            if (credentialsButton != null) {
                credentialsButton.setEnabled(false);
            }
            loginButton.setEnabled(false);
            loginButton.clearHelpText();
        }
    }

    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        // Buttons are matched by reference against the stored fields.
        if (source == connectButton) {
            handler.showMainWindow();
        } else if (source == settingsButton) {
            InvitationDialog.inviteFromFrame(frame);
        } else if (source == addButton) {
            new ProfileDialog(frame);
            frame.validate();
        } else if (source == helpButton) {
            TheApp.getTheAppUser().openHelp();
        } else if (source == credentialsButton && credentialsButton != null) {
            Person currentUser = DeviceManager.getCurrentUser();
            StringBuffer usernameBuffer = new StringBuffer();
            // Username is the domain prefix followed by the share name for the current user.
            usernameBuffer.append(SmbCredentials.getDomainPrefix(currentUser));
            usernameBuffer.append(SmbCredentials.getShareNameForItem(currentUser));
            String username = usernameBuffer.toString();
            String password = SmbCredentials.getPassword(currentUser);
            String extraStuff = "";
            // With more than one enabled item, an addendum naming the share is added to the
            // message.
            if (SmbCredentials.countEnabledItems(currentUser) > 1) {
                extraStuff = UiStrings.getFormattedString(UiStrings.homeframeBackupInformationAddendumMessage, "USERNAME", SmbCredentials.getShareNameForItem(currentUser));
            }
            // Fills the USERNAME, PASSWORD and EXTRA_STUFF placeholders and shows the result as a
            // plain alert over the frame.
            String message = UiStrings.getFormattedString(UiStrings.homeframeBackupInformationMessage, "USERNAME", username, "PASSWORD", password, "EXTRA_STUFF", extraStuff).toString();
            String title = UiStrings.getString(UiStrings.homeframeBackupInformationTitle).toString();
            Dialogs.showAlert(frame, message, title, JOptionPane.PLAIN_MESSAGE);
        } else if (source == loginButton) {
            NotesTab.getInstance(frame).setVisible(true);
        } else if (source == myComputerButton) {
            TheApp.getTheAppUser().openMyComputer(false);
        } else if (source == remoteComputerButton) {
            TheApp.getTheAppUser().openMyComputer(true);
        }
    }

    public void checkPendingUpdate() {
        MountedDriveTracker tracker = MountedDriveTracker.getInstance();
        // The change flag is cleared right after queuing the refresh, so each recorded change
        // triggers one icon swap.
        if (tracker.hasChanged()) {
            refreshIconLater();
            tracker.clearChanged();
        }
    }

    public void refreshIconLater() {
        // Don't do this from our thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Flush the image from the icon.
                ((ImageIcon) loginButton.getIcon()).getImage().flush();

                // Display the updated icon in image.
                loginButton.setIcon(Icons.getIcon(Icons.alertsUpdatedIcon));
                // The rollover icon is replaced as well, so hovering keeps showing the updated
                // image.
                loginButton.setRolloverIcon(Icons.getIcon(Icons.alertsUpdatedIcon));
            }
        });
    }

    /**
     * Unlike setButtonsEnabled, applies the given value without consulting the user's flag set.
     */
    public void setConnectEnabled(boolean enabled) {
        connectButton.setEnabled(enabled);
    }

    public void setMyComputerVisible(boolean v) {
        myComputerButton.setVisible(v);
    }

    public void setRemoteComputerVisible(boolean v) {
        remoteComputerButton.setVisible(v);
    }

    public void setAddVisible(boolean v) {
        addButton.setVisible(v);
    }

    public void setConnectVisible(boolean v) {
        connectButton.setVisible(v);
    }

    public void clearIcon() {

        // Flush the image from the icon.
        ((ImageIcon) loginButton.getIcon()).getImage().flush();

        // Clear the icon.
        loginButton.setIcon(null);
    }
}
