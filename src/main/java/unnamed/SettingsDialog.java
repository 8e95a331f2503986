/*
 * Modal preferences dialog. The constructor seeds four checkboxes, one from the main app's
 * LoginSettings and three from UserPreferences, and lays them out with a profile button in a
 * bordered inner panel above an OK button. It then packs, centers and shows itself. OK writes all
 * four values back and asks the HomeFrameControl to refresh only when the tree-folding choice
 * changed. The profile button opens the profile-edit page through the app. Escape, the window's
 * close box and OK all end in close(), which disposes the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.main.MainUserApp;

public class SettingsDialog extends JDialog
                                   implements WindowListener, ActionListener {
  /**
   * hideTipsBox holds "show help at startup", which is the inverse of the stored
   * intro-screen-hidden flag.
   */
  private HtmlCheckBox hideTipsBox, showStatusBox, showIconsBox, showTreeBox;
  private CustomButton profileButton, helpButton, okButton;
  private JPanel topSeparator, bottomSeparator;
  private GridBagLayout outerLayout;
  private JPanel outerPanel;
  private GridBagLayout innerLayout;
  private JPanel innerPanel;
  /**
   * Receives handleAction only when the tree-folding preference changes on OK.
   */
  private HomeFrameControl refresher;

  //-------------------------------------------------------------------------------

  public SettingsDialog( Frame frame, HomeFrameControl refresher ) {
    // Modal, so the setVisible(true) at the end of this constructor blocks until the dialog is
    // closed.
    super( frame, true );
    this.refresher = refresher;

    outerLayout = new GridBagLayout();
    outerPanel = new JPanel( outerLayout );
    outerPanel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot42 ) );
    setContentPane( outerPanel );

    innerLayout = new GridBagLayout();
    innerPanel = new JPanel( innerLayout );
    innerPanel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot43 ) );
    innerPanel.setBorder( BorderFactory.createLineBorder( Color.gray ) );
    outerPanel.add( innerPanel );

    setTitle( UiStrings.getString(UiStrings.preferencesFrameTitle).getValue() );
    setResizable( false );

    // Value defaults to true
    boolean hideTips = true;
    LoginSettings settings = MainUserApp.getSingleton().getUserProperties();
    if (settings != null) {
      hideTips = !settings.isIntroScreenHidden();
    }
    hideTipsBox = new HtmlCheckBox( UiStrings.preferencesFrameShowHelpAtStartup, UiTheme.fontSlot4, hideTips );

    // Each of the other three boxes starts from the stored boolean under the same key that
    // actionPerformed writes back.
    boolean getPwHint = UserPreferences.getInstance().getBoolean(UserPreferences.PREFERENCES_FRAME_LOGOFF_AT_SCREENSAVER);
    showStatusBox = new HtmlCheckBox( UiStrings.preferencesFrameLogoffOnScreensaver, UiTheme.fontSlot4,
                                      getPwHint );

    boolean getIconsNotification = UserPreferences.getInstance().getBoolean(UserPreferences.PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION);
    showIconsBox = new HtmlCheckBox( UiStrings.preferencesFrameShowFileTransferNotification, UiTheme.fontSlot4,
                                      getIconsNotification );

    boolean getTreeStatus = UserPreferences.getInstance().getBoolean(UserPreferences.PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING);
    showTreeBox = new HtmlCheckBox( UiStrings.preferencesFrameAllowShareWithOthersTreeFolding, UiTheme.fontSlot4,
                                      getTreeStatus );

    // The two 1-pixel-high panels with a light gray line border serve as horizontal rules. Their
    // HORIZONTAL fill stretches them across the inner panel.
    topSeparator = new JPanel();
    topSeparator.setOpaque( true );
    topSeparator.setBorder( BorderFactory.createLineBorder( Color.lightGray ) );
    topSeparator.setPreferredSize( new Dimension( 90, 1 ) );
    bottomSeparator = new JPanel();
    bottomSeparator.setOpaque( true );
    bottomSeparator.setBorder( BorderFactory.createLineBorder( Color.lightGray ) );
    bottomSeparator.setPreferredSize( new Dimension( 90, 1 ) );

    profileButton = new CustomButton( UiStrings.preferencesFrameEditUserProfile, UiTheme.fontSlot4, Icons.editIcon );
    helpButton = new CustomButton( UiStrings.preferencesFrameSetNoStandby, UiStrings.preferencesFrameSetNoStandbyTooltip,
        UiTheme.fontSlot4, Icons.editIcon );

    okButton = new CustomButton( UiStrings.ok, UiTheme.fontSlot4, Icons.okIcon );

    innerPanel.add( hideTipsBox );
    innerPanel.add( showStatusBox );
    innerPanel.add( showIconsBox );
    innerPanel.add( showTreeBox );
    innerPanel.add( topSeparator );
    innerPanel.add( profileButton );
    innerPanel.add( bottomSeparator );
    // OK lives in the outer panel, below the bordered inner panel and anchored east.
    outerPanel.add( okButton );

    innerLayout.setConstraints( hideTipsBox, new GridConstraints( 0, 0, 1, 1, 100, 0, new Insets( 5, 5, 0, 5 ), GridBagConstraints.WEST, GridBagConstraints.NONE) );
    innerLayout.setConstraints( showStatusBox, new GridConstraints( 0, 1, 1, 1, 100, 0, new Insets( 0, 5, 0, 5 ), GridBagConstraints.WEST, GridBagConstraints.NONE) );
    innerLayout.setConstraints( showIconsBox, new GridConstraints( 0, 2, 1, 1, 100, 0, new Insets( 0, 5, 0, 5 ), GridBagConstraints.WEST, GridBagConstraints.NONE) );
    innerLayout.setConstraints( showTreeBox, new GridConstraints( 0, 3, 1, 1, 100, 0, new Insets( 0, 5, 0, 5 ), GridBagConstraints.WEST, GridBagConstraints.NONE) );
    innerLayout.setConstraints( topSeparator, new GridConstraints( 0, 4, 1, 1, 100, 0, new Insets( 10, 15, 12, 15 ), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );
    innerLayout.setConstraints( profileButton, new GridConstraints( 0, 5, 1, 1, 100, 0, new Insets( 0, 7, 0, 7 ), GridBagConstraints.WEST, GridBagConstraints.NONE) );
    innerLayout.setConstraints( bottomSeparator, new GridConstraints( 0, 6, 1, 1, 100, 0, new Insets( 10, 15, 12, 15 ), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );

    outerLayout.setConstraints( innerPanel, new GridConstraints( 0, 0, 1, 1, 100, 100, new Insets( 10, 10, 0, 10 ), GridBagConstraints.CENTER, GridBagConstraints.BOTH) );
    outerLayout.setConstraints( okButton, new GridConstraints( 0, 1, 1, 1, 100, 0, new Insets( 10, 0, 5, 8 ), GridBagConstraints.EAST, GridBagConstraints.NONE) );

    // Packing before centerWindow lets the centering use the dialog's final size.
    pack();

    addWindowListener( this );
    profileButton.addActionListener( this );
    helpButton.addActionListener( this );
    okButton.addActionListener( this );

    bindEscapeKey();

    UiStyles.centerWindow( this );
    setVisible( true );
    toFront();
  }

  //-------------------------------------------------------------------------------

  public void bindEscapeKey() {
    // The root pane's WHEN_IN_FOCUSED_WINDOW map makes Escape work whichever child has focus. The
    // shared key name links the input-map entry to the action-map entry.
    String keyName = "CANCEL_ACTION_KEY";
    KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, keyName);

    AbstractAction action = new AbstractAction() {
      public void actionPerformed(ActionEvent event ) {
        requestClose( SettingsDialog.this );
      }
    };
    getRootPane().getActionMap().put( keyName, action );
  }

  private void close() {
    this.dispose();
  }

  /**
   * Only closing is handled; the other window events are ignored.
   */
  public void windowClosing(WindowEvent event ) {
    close();
  }

  public void windowOpened(WindowEvent event ) {}
  public void windowClosed(WindowEvent event ) {}
  public void windowIconified(WindowEvent event ) {}
  public void windowDeiconified(WindowEvent event ) {}
  public void windowActivated(WindowEvent event ) {}
  public void windowDeactivated(WindowEvent event ) {}

  public void actionPerformed(ActionEvent event ) {
    Object source = event.getSource();
    if ( source == okButton ) {
      // Save hide tips setting
      LoginSettings settings = MainUserApp.getSingleton().getUserProperties();
      if (settings != null) {
        settings.setIntroScreenHidden(!hideTipsBox.isSelected());
        settings.save();
      }

      // This must be computed before the tree-folding preference is overwritten below. It compares
      // the stored value with the box; after the write the two always match, and a change would go
      // unnoticed.
      boolean mustRefresh = showTreeBox.isSelected() != UserPreferences.getInstance().getBoolean(UserPreferences.PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING);

      UserPreferences.getInstance().setBoolean(UserPreferences.PREFERENCES_FRAME_LOGOFF_AT_SCREENSAVER.toString(),
          showStatusBox.isSelected(), true);

      UserPreferences.getInstance().setBoolean(UserPreferences.PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION.toString(),
          showIconsBox.isSelected(), true);

      UserPreferences.getInstance().setBoolean(UserPreferences.PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING.toString(),
          showTreeBox.isSelected(), true);

      // The refresh is requested only for a real change of the tree-folding choice.
      if (mustRefresh) refresher.handleAction(3);

      // Only OK saves. Escape and the close box dispose without writing the checkbox states.
      close();
    }
    else if ( source == profileButton ) {
      // The user id is encrypted by PropertyFile.encryptInt and hex-encoded. The result replaces
      // the placeholder in the URL_EDIT_PROFILE template, and the page opens while the dialog
      // stays up.
      byte[] encrypted = PropertyFile.encryptInt(DeviceManager.getUserId());
      String hex = PropertyFile.toHex(encrypted);
      String url = URLManager.substituteInUrl("URL_EDIT_PROFILE", "%%encryptedUserItemID%%", hex);
      TheApp.getTheAppUser().openURL( url, true);
    }
  }

  /**
   * Static route to close(), used by the Escape action.
   */
  public static void requestClose(SettingsDialog dialog) {
    dialog.close();
  }
}
