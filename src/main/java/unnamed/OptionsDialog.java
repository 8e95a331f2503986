/*
 * Modal dialog that edits a check-box setting and a path string, showing itself from the
 * constructor so the constructor returns only after the user closes it; the caller then reads
 * getPath and isChecked. OK just closes and keeps the live values. Cancel and Escape go through
 * discardChanges, which puts back the path passed in and makes isChecked report the check-box
 * value passed in. Browse opens a text input dialog seeded with the current path and stores
 * whatever it returns.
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

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.TheApp;

public class OptionsDialog extends JDialog implements ActionListener {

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
     * Initial check-box value, returned by isChecked only after a cancel.
     */
    private boolean            checked;
    private String             path;
    /**
     * Path passed in, kept so a cancel can restore it after Browse has replaced path.
     */
    private String             originalPath;
    /**
     * Set only by discardChanges and never cleared; once true, isChecked returns the stored value
     * instead of the live check box.
     */
    private boolean            cancelled;

    public OptionsDialog(JFrame parent, boolean checked, String path) {
        // The true argument makes the dialog modal, which is what lets initialize block in show
        // until dispose.
        super(parent, true);
        initialize(checked, path);
    }

    public OptionsDialog(JDialog parent, boolean checked, String path) {
        super(parent, true);
        initialize(checked, path);
    }

    private void initialize(boolean checked, String path) {
        setTitle(UiStrings.getString(UiStrings.dialogShareAdvancedTitle).getText());
        this.checked = checked;
        // These fields must be set before buildMainPanel, because the check box is created from
        // checked.
        this.path = path;
        this.originalPath = path;
        buildMainPanel();
        setResizable(false);
        bindHelpKey();
        bindCancelKey();
        // pack sizes the window from the built panels before it is centred, so centring uses the
        // final size.
        pack();
        UiStyles.centerWindow(OptionsDialog.this);
        setResizable(false);
        // On a modal dialog show blocks the calling thread until the dialog is disposed, so code
        // after the constructor sees the user's final choices.
        show();
    }

    public void bindHelpKey() {
        final String HELP_ACTION_KEY = "HELP_ACTION_KEY";
        KeyStroke askHelpKey = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
        // WHEN_IN_FOCUSED_WINDOW makes F1 work whichever child of the dialog has focus; false in
        // getKeyStroke binds the key press, not the release.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(askHelpKey, HELP_ACTION_KEY);

        AbstractAction helpAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TheApp.getTheAppUser().openHelp();
            }
        };
        getRootPane().getActionMap().put(HELP_ACTION_KEY, helpAction);
    }

    /**
     * Escape disposes the dialog the same way Cancel does. Both restore the values passed in.
     */
    public void bindCancelKey() {
        final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
        KeyStroke cancelKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(cancelKey, CANCEL_ACTION_KEY);

        AbstractAction cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // discardChanges runs first so the restored path and the cancelled flag are set
                // before the dialog goes away.
                discardChanges();
                dispose();
            }
        };
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
    }

    private void buildMainPanel() {
        mainLayout = new GridBagLayout();
        mainPanel = new RoundedBorderPanel(mainLayout, 20);
        mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));

        GridBagLayout panelLayout = new GridBagLayout();
        panel = new JPanel(panelLayout);
        panel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
        panel.add(mainPanel);
        panelLayout.setConstraints(mainPanel, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        // The outer panel, holding mainPanel, replaces the content pane, so everything the dialog
        // shows hangs off it.
        setContentPane(panel);

        buildOptionsPanel();
        buildButtonPanel();
    }

    private void buildOptionsPanel() {
        GridBagLayout innerLayout = new GridBagLayout();
        innerPanel = new RoundedBorderPanel(innerLayout, 20);
        innerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot43));
        innerPanel.setBorderStyle(Color.gray, 1);

        // The checkbox starts from the value passed in. After that, isChecked reads the live
        // checkbox state, unless the dialog was cancelled.
        checkBox = new HtmlCheckBox(UiStrings.dialogShareAdvancedCheckboxLabel, UiTheme.fontSlot4, checked);
        hintLabel = new AntialiasedLabel(UiStrings.dialogShareAdvancedAdminInfo, UiTheme.fontSlot4, SwingConstants.LEFT);
        browseButton = new CustomButton(UiStrings.dialogShareAdvancedMessageButton, UiTheme.fontSlot4, Icons.browseIcon);
        descriptionLabel = new AntialiasedLabel(UiStrings.dialogShareAdvancedMessageInfo, UiTheme.fontSlot4, SwingConstants.LEFT);

        checkBox.setOpaque(false);
        // Only the browse button gets a listener; the check box needs none because isChecked reads
        // its state on demand.
        browseButton.addActionListener(this);

        innerPanel.add(checkBox);
        innerPanel.add(hintLabel);
        innerPanel.add(browseButton);
        innerPanel.add(descriptionLabel);

        innerLayout.setConstraints(checkBox, new GridConstraints(0, 0, 1, 1, 100, 0,
                new Insets(5, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.NONE));

        innerLayout.setConstraints(hintLabel, new GridConstraints(0, 1, 1, 1, 100, 0,
                new Insets(5, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

        // The browse button's top inset of 25 pixels, against 5 for its neighbours, adds extra
        // space above it.
        innerLayout.setConstraints(browseButton, new GridConstraints(0, 2, 1, 1, 100, 0,
                new Insets(25, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.NONE));

        innerLayout.setConstraints(descriptionLabel, new GridConstraints(0, 3, 1, 1, 100, 0,
                new Insets(5, 5, 10, 5), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

        mainPanel.add(innerPanel);
        mainLayout.setConstraints(innerPanel, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(5, 5, 0, 5), GridBagConstraints.WEST, GridBagConstraints.BOTH));
    }

    private void buildButtonPanel() {
        // A right-aligned flow with a 5-pixel horizontal gap and no vertical gap keeps OK and
        // Cancel together at the panel's right edge.
        FlowLayout buttonLayout = new FlowLayout(FlowLayout.RIGHT, 5, 0);
        buttonPanel = new JPanel(buttonLayout);
        buttonPanel.setOpaque(false);

        // create buttons

        okButton = new CustomButton(UiStrings.dialogSharePermissionsOk, UiTheme.fontSlot4, Icons.okIcon);
        cancelButton = new CustomButton(UiStrings.dialogSharePermissionsCancel, UiTheme.fontSlot4, Icons.cancelIcon);

        // Both buttons report to actionPerformed, which tells them apart by event source.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel);

        mainLayout.setConstraints(buttonPanel, new GridConstraints(0, 1, 1, 1, 100, 0,
                new Insets(15, 5, 5, 5), GridBagConstraints.EAST, GridBagConstraints.NONE));
    }

    /**
     * OK keeps the changes and Cancel discards them; both close the dialog. Browse
     * replaces path with the result of the text dialog, and that result may be null.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == okButton) {
            // OK only disposes; path and the check box keep their current values for the caller to
            // read.
            dispose();
        } else if (event.getSource() == cancelButton) {
            discardChanges();
            dispose();
        } else if (event.getSource() == browseButton) {
            // The input dialog is seeded with the current path, so a second Browse starts from the
            // previous result.
            TextInputDialog newDialog = new TextInputDialog(this, path);
            this.path = newDialog.showAndGetResult();
        }
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        // Example: passed true, the user unticks and then cancels, so cancelled is true and this
        // returns true; had they pressed OK it would return false from the check box.
        return cancelled ? checked : checkBox.isSelected();
    }

    private void discardChanges() {
        // path goes back to the constructor's value even when Browse had set it to null.
        path = originalPath;
        cancelled = true;
    }

}
