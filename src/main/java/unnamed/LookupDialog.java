/*
 * Shows a modal Swing dialog where the user picks a username or e-mail search, types a value, runs
 * a lookup through UserDataFinder and accepts the first match. create builds the dialog, and
 * initialize lays out the components and registers the dialog itself as window, action and focus
 * listener, so all events arrive in windowClosing, actionPerformed and focusGained. A successful
 * lookup stores the first result in selectedPerson and enables OK. OK clears cancelled, while
 * Cancel, the close box and Escape leave it true. Because the dialog is modal, the caller's show
 * call returns after dispose, and the caller then reads isCancelled and getSelectedPerson.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Modal dialog for finding a user by username or e-mail address.
 */
public class LookupDialog extends JDialog
     implements WindowListener, ActionListener, FocusListener  {

    /**
     * Handed to every new UserDataFinder that lookup creates; main supplies null.
     */
    private DeviceManager session;
    /**
     * Starts true and is cleared only by confirm, so any way of closing other than OK reports a
     * cancel.
     */
    private boolean cancelled = true;
    /**
     * Set by a lookup that finds at least one match and kept when a later lookup finds nobody; OK
     * is disabled in that case, so the stale value cannot be confirmed.
     */
    private Person selectedPerson;

    private JPanel mainPanel;
    private GridBagLayout layout;
    private RoundedBorderPanel contentPanel;

    // Buttons and other UI components
    private AntialiasedLabel promptLabel;
    private StyledRadioButton usernameRadio;
    private StyledRadioButton emailRadio;
    private CustomButton searchButton;
    private CustomButton cancelButton;
    private CustomButton okButton;
    private AntialiasedLabel statusLabel;
    private JTextField usernameField;
    private JTextField emailField;

    /**
     *  Creates and initializes the dialog.
     */
    public static LookupDialog create(JDialog owner, DeviceManager session) {
        String title = UiStrings.getString(UiStrings.dialogUserFindTitle).getText();
        LookupDialog dialog = new LookupDialog(owner, title);
        // The private constructor has already made the dialog modal; initialize must run before
        // show because it adds the components, packs and centers the window.
        dialog.initialize(session);
        return dialog;
    }
    private void initialize(DeviceManager session) {
        this.session = session;
        layout = new GridBagLayout();
        contentPanel = new RoundedBorderPanel(layout, 20);
        contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));
        // Installing contentPanel first makes getContentPane return it, so region below is
        // contentPanel itself; it is then nested inside mainPanel with a 5 pixel inset on each
        // side, and mainPanel becomes the real content pane.
        this.setContentPane(contentPanel);
        // Wrap the content panel in another panel
        Container region = getContentPane();
        GridBagLayout layout2 = new GridBagLayout();
        mainPanel = new JPanel(layout2);
        mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
        mainPanel.add(region);
        layout2.setConstraints(region,
                new GridConstraints(0, 0, 1, 1, 100, 100,
                        new Insets(5, 5, 5, 5), 10, GridBagConstraints.BOTH));
        this.setContentPane(mainPanel);
        // All later grid placement inside region goes through this new GridBagLayout, not the one
        // the panel was constructed with.
        region.setLayout(new GridBagLayout());
        GridBagConstraints gbc = GridBagUtils.createDefaultConstraints();

        // Create buttons and other UI components
        emailField = new JTextField();
        usernameField = new JTextField();

        emailField.setFont(UiTheme.getFont(UiTheme.fontSlot4));
        usernameField.setFont(UiTheme.getFont(UiTheme.fontSlot4));
        // The shared ButtonGroup keeps one search mode selected at a time, and username is the
        // starting mode.
        ButtonGroup rbgroup = new ButtonGroup();
        emailRadio = new StyledRadioButton(rbgroup, UiStrings.dialogUserFindEmail, UiTheme.fontSlot4, false);
        usernameRadio = new StyledRadioButton(rbgroup, UiStrings.dialogUserFindUsername, UiTheme.fontSlot4, true);
        usernameRadio.setSelected(true);
        promptLabel = new AntialiasedLabel(UiStrings.getString(UiStrings.dialogUserFindHeader),
                UiTheme.fontSlot31, 2);
        // Status label
        statusLabel = new AntialiasedLabel(UiStrings.getString(UiStrings.dialogUserFindResultNoSearch),
                UiTheme.fontSlot4, 0);
        statusLabel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.black));

        // Buttons
        searchButton = new CustomButton(UiStrings.getString(UiStrings.dialogUserFindFindButton),
                UiTheme.fontSlot4, Icons.searchIcon);
        cancelButton = new CustomButton(UiStrings.getString(UiStrings.dialogUserFindCancel),
                UiTheme.fontSlot4, Icons.cancelIcon);
        okButton = new CustomButton(UiStrings.getString(UiStrings.dialogUserFindOk),
                UiTheme.fontSlot4, Icons.okIcon);
        // OK stays disabled until lookup finds at least one person, so neither the button nor
        // Enter as default button can confirm without a selection.
        okButton.setEnabled(false);

        // Make the OK button activate on ENTER
        getRootPane().setDefaultButton(okButton);

        // Create Group Panels
        final JPanel group2Panel = new JPanel();
        final JPanel group3Panel = new JPanel();
        group2Panel.setOpaque(false);
        group3Panel.setOpaque(false);
        group2Panel.setLayout(new GridBagLayout());
        group3Panel.setLayout(new GridBagLayout());

        // Add group panels to the content panel
        GridBagUtils.addComponent(group2Panel, region, gbc, 0, 0, 1, 1);
        GridBagUtils.addComponent(group3Panel, region, gbc, 0, 1, 1, 1);

        // Prompt label, radio buttons and text fields
        GridBagUtils.addComponent(promptLabel, group2Panel, gbc, 0, 0, 2, 1);
        GridBagUtils.addComponent(usernameRadio, group2Panel, gbc, 0, 1, 2, 1);
        GridBagUtils.addComponent(usernameField, group2Panel, gbc, 1, 2, 1, 1);
        GridBagUtils.addComponent(emailRadio, group2Panel, gbc, 0, 3, 2, 1);
        GridBagUtils.addComponent(emailField, group2Panel, gbc, 1, 4, 1, 1);
        GridBagUtils.setColumnWeight(group2Panel, 1, 1.0);
        GridBagUtils.setColumnWidth(group2Panel, 0, 20);

        GridBagUtils.addComponent(searchButton, group3Panel, gbc, 0, 0, 1, 1);
        GridBagUtils.addComponent(statusLabel, group3Panel, gbc, 0, 1, 3, 1);
        GridBagUtils.setColumnWeight(group3Panel, 1, 1.0);
        GridBagUtils.setRowWeight(group3Panel, 1, 1.0);
        GridBagUtils.setRowHeight(group3Panel, 1, 50);

        ComponentPanel group5Panel = new ComponentPanel(okButton, cancelButton, 15);
        group5Panel.setOpaque(false);
        GridBagUtils.addComponent(group5Panel, region, gbc, 0, 2, 1, 1);

        GridBagUtils.setColumnWeight(group5Panel, 0, 1.0);
        GridBagUtils.setColumnWeight(region, 0, 1.0);
        GridBagUtils.setRowWeight(region, 1, 1.0);


        // Every button, field and radio reports to this dialog's actionPerformed, which tells them
        // apart by comparing the event source.
        addWindowListener(this);
        searchButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
        // Because the fields have action listeners, Enter typed in a field fires that field's
        // action and runs a lookup rather than pressing the default OK button.
        emailField.addActionListener(this);
        usernameField.addActionListener(this);
        emailRadio.addActionListener(this);
        usernameRadio.addActionListener(this);

        // Radios cannot take focus, so clicking one leaves focus to actionPerformed, which moves
        // it into the matching text field.
        emailRadio.setFocusable(false);
        usernameRadio.setFocusable(false);
        // Entering a field by mouse or Tab selects its radio, so the mode that lookup reads
        // follows the field last entered.
        emailField.addFocusListener(this);
        usernameField.addFocusListener(this);
        bindHelpKey();
        bindCancelKey();
        // pack must follow every addComponent call so the dialog is sized for the complete layout.
        pack();
        UiStyles.centerWindow(this);
        setResizable(false);
    }

    /** Binds F1 to opening the help. */
    public void bindHelpKey() {
        String HELP_ACTION_KEY = "HELP_ACTION_KEY";
        // With onKeyRelease false the binding fires on key press; the WHEN_IN_FOCUSED_WINDOW map
        // makes it work whichever component in the dialog has focus.
        KeyStroke helpKS = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(helpKS, HELP_ACTION_KEY);

        AbstractAction helpAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                TheApp.getTheAppUser().openHelp();
            }
        };
        getRootPane().getActionMap().put(HELP_ACTION_KEY,
                helpAction);
    }
    /** Binds ESCAPE to closing the dialog. */
    public void bindCancelKey() {
        String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
        KeyStroke cancelKS = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(cancelKS, CANCEL_ACTION_KEY);

        AbstractAction cancelAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Disposes directly instead of calling cancel, leaving cancelled as it is; it is
                // still true here because confirm, the only place that clears it, also disposes
                // the dialog.
                dispose();
            }
        };
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY,
                cancelAction);
    }
    public void focusGained(FocusEvent e) {
        if (e.getSource() == emailField) {
            emailRadio.setSelected(true);
        }
        if (e.getSource() == usernameField) {
            usernameRadio.setSelected(true);
        }
    }
    public void focusLost(FocusEvent e) {
    }

    private LookupDialog(JDialog owner, String title) {
        super(owner, title, true);
    }


    /**
     * Also true while the dialog is still open, since only OK clears the flag.
     */
    public boolean isCancelled() {
        return (cancelled);
    }


    /**
     *  Returns the person found, or null if the dialog was cancelled.
     */
    public Person getSelectedPerson() {
        // A person found by a lookup is withheld unless OK closed the dialog.
        if (cancelled) {
            return null;
        }
        return (selectedPerson);
    }


    /**
     * Closing from the title bar goes through cancel, so it counts the same as the Cancel button.
     */
    public void windowClosing(WindowEvent e) {
        cancel();
    }


    /**
     * The sources are distinct objects, so at most one branch matches per event. The Find button
     * and Enter in either field all run the same lookup, which reads the selected radio rather
     * than the field that fired.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == cancelButton) {
            cancel();
        }
        if (source == okButton) {
            confirm();
        }
        if (source == searchButton) {
            lookup();
        }
        if (source == emailField) {
            lookup();
        }
        if (source == usernameField) {
            lookup();
        }
        if (source == emailRadio) {
            emailField.requestFocus();
        }
        if (source == usernameRadio) {
            usernameField.requestFocus();
        }
    }


    /**
     * Runs the search on the calling thread and returns only after the finder is done. The email
     * text is used when emailRadio is selected, otherwise the username text, passed exactly as
     * typed, empty text included. With several matches only element 0 of the results is kept, so
     * three matches still show and select just the first person.
     */
    private void lookup() {
        // Find is re-enabled only at the end, so if the finder throws, the button stays disabled.
        searchButton.setEnabled(false);
        statusLabel.setText(UiStrings.getString(UiStrings.dialogUserFindResultSearching).getText());
        UserDataFinder finder = new UserDataFinder(session);
        if (emailRadio.isSelected()) {
            // then lookup by email
            String email = emailField.getText();
            System.out.println("Doing lookup on email: " + email);
            finder.findByEmail(email);
            System.out.println("Lookup done");
        } else {
            // then lookup by name
            String username = usernameField.getText();
            System.out.println("Doing lookup on username: " + username);
            finder.findByName(username);
            System.out.println("Lookup done");
        }
        // Assess results
        int resultCount = finder.getResultCount();
        if (resultCount == 0) {
            System.out.println("Found nobody");
            statusLabel.setText(UiStrings.getString(UiStrings.dialogUserFindResultNobodyFound).getText());
            // Disabling OK here keeps a person from an earlier successful search from being
            // confirmed after a failed one.
            okButton.setEnabled(false);
        } else {
            System.out.println("Found " + resultCount + " person(s)");
            selectedPerson = (Person) finder.getResults().elementAt(0);
            String username = selectedPerson.getDisplayName();
            // The display name is supplied as the value for the PERSON key of the result message.
            String message =
                    UiStrings.getFormattedString(UiStrings.dialogUserFindResultFound,
                    "PERSON", username);
            statusLabel.setText(message);
            okButton.setEnabled(true);
        }
        searchButton.setEnabled(true);
    }


    private void cancel() {
        cancelled = true;
        dispose();
    }


    /**
     * Both cancel and confirm dispose, which lets the caller's blocking show return so it can read
     * the outcome.
     */
    private void confirm() {
        cancelled = false;
        dispose();
    }


    /**
     * Only windowClosing does work; the other WindowListener callbacks are left empty.
     */
    public void windowClosed(WindowEvent e) { }


    public void windowOpened(WindowEvent e) { }


    public void windowIconified(WindowEvent e) { }


    public void windowDeiconified(WindowEvent e) { }


    public void windowActivated(WindowEvent e) { }


    public void windowDeactivated(WindowEvent e) { }


    /**
     *  Executable method for testing this window
     *
     * @param args
     */
    public static void main(String[] args) {
        // Opens the dialog with an ownerless parent and a null session; show blocks until the
        // dialog is disposed because it is modal.
        JDialog frame = new JDialog();
        LookupDialog dialog = LookupDialog.create(frame, null);

        dialog.show();
    }
}
