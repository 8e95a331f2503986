package unnamed;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 *  Dialog box shown when the user's e-mail address has not been verified.
 */
public class EmailVerificationDialog
        extends JDialog
        implements ActionListener, java.awt.event.WindowListener, java.awt.event.MouseListener {

    //-------- Integer constants ----------------------------------------------
    /** OK button pressed. */
    public static final int RESULT_OK = 1;
    /** No button press recorded yet. */
    public static final int RESULT_NONE = 0;
    /** The dialog box's window was closed. */
    public static final int RESULT_CANCEL = 2;

    //-------- Public variables & methods -------------------------------------

    /** A public record of what the user did -- no action, cancelled, or pressed OK. */
    public int result;

    //-------- Main layout panel ----------------------------------------------

    /** Overall dialog panel. */
    private JPanel mainPanel;

    /** Layout manager for main panel. */
    private GridBagLayout mainLayout;

    //-------- Dialog box part 1 (message) --------------------------------------

    /** Panel for basic dialog information. */
    private JPanel messagePanel;

    /** Layout manager for dialog message. */
    private GridBagLayout messageLayout;

    /** The main message to explain what is going on. */
    private HtmlTextPane messageText;

    /** Link to resend e-mail verification request. */
    private LinkLabel resendLink;

    /** Link to let user change e-mail address. */
    private LinkLabel changeEmailLink;

    //-------- Dialog box part 2 (buttons) -----------------------------------

    /** Panel with the OK button. */
    private JPanel buttonPanel;

    /** OK button closes the dialog. */
    private CustomButton okButton;

    //-------- Other local objects ---------------------------------------------
    private RawName account;

    /* username and password we passed to authentication */
    private String userName;
    private String password;

    //-------- Public methods -------------------------------------------------

    /**
     * Constructs the dialog box.
     * @param parent window which owns this dialog
     */
    public EmailVerificationDialog(
            Frame parent,
            RawName phaccount,
            String theUserName,
            String thePassword) {
        super(parent, UiStrings.getString(UiStrings.emailAuthenticationFailed).toString(), true);

        // The constructor does not return until the user closes the dialog, because the modal
        // dialog is shown from initialize.
        initialize(phaccount, theUserName, thePassword);
    }

    /**
     * Sets up the dialog box.
     */
    private void initialize(RawName phaccount,
            String theUserName,
            String thePassword) {
        account = phaccount;
        userName = theUserName;
        password = thePassword;

        // The layout must be built before pack, and the links must exist before the position check
        // below reads them.
        buildLayout();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(this);

        // Set before show so that any way of closing other than the OK button leaves the result as
        // cancelled.
        result = RESULT_CANCEL;

        // pack gives the components their real locations, so the position check after it has
        // meaningful values.
        this.pack();

        // The messages sometimes are in incorrect locations.
        // Since we can't really back up the font to a slightly
        // smaller size, this will at leas print error messages out to the 
        // stdout in the event that the message text is incorrectly sized.
        // This will aid with future debugging.
        if (resendLink.getLocation().getY() <= messageText.getLocation().getY()) {
            System.out.println("E-mail verification text is munged.");
            System.out.println("dialogMessage.getLocation().getX(): " + messageText.getLocation().getX());
            System.out.println("dialogMessage.getLocation().getY(): " + messageText.getLocation().getY());
            System.out.println("GetNewVerificationEmailLink.getLocation().getX(): " + resendLink.getLocation().getX());
            System.out.println("GetNewVerificationEmailLink.getLocation().getY(): " + resendLink.getLocation().getY());
            System.out.println("ChangeMyEmailAddressLink.getLocation().getX(): " + changeEmailLink.getLocation().getX());
            System.out.println("ChangeMyEmailAddressLink.getLocation().getY(): " + changeEmailLink.getLocation().getY());
        }

        // Resizing is turned off after pack so the window keeps the packed size.
        this.setResizable(false);


        UiStyles.centerWindow(this);

        // The dialog is modal, so show blocks here until the dialog is disposed; everything the
        // caller needs must be set before this line.
        this.show();
    }

    /** Builds the UI. */
    private void buildLayout() {
        mainLayout = new GridBagLayout();
        mainPanel = new JPanel(mainLayout);

        buildMessagePanel();

        buildButtonPanel();

        this.setContentPane(mainPanel);
    }

    //-------- dialog box part 1 (message) -----------------------------------

    private void resendVerification() {
        // A null return is taken to mean the verification mail could not be requested, and the
        // user is told it can't be sent.
        String mailServer = Authentication.requestAllianceName(userName, password);
        if (mailServer != null) {
            Dialogs.showTitledMessage(this, new ResolvedName(UiStrings.getFormattedString(UiStrings.authenticationGuiVerificationWillBeSent, "EMAIL", mailServer).toString()),
                    UiStrings.authenticationGuiEmailVerification, 2);
        } else { // bad news!
            Dialogs.showKeyedMessage(this, UiStrings.authenticationGuiVerificationCantBeSent, UiStrings.authenticationGuiEmailVerification, 2);
        }
    }

    /** Builds dialog part 1 (message). */
    private void buildMessagePanel() {
        messageLayout = new GridBagLayout();
        messagePanel = new JPanel(messageLayout);
        messagePanel.setOpaque(false);

        // Have the central message show the e-mail account

        // Encrypt the user item id and put it into the edit profile link
        final String EDIT_PROFILE_URL = URLManager.substituteInUrl("URL_EDIT_PROFILE",
                "%%encryptedUserItemID%%", PropertyFile.toHex(PropertyFile.encryptInt(DeviceManager.getUserId())));

        messageText = new HtmlTextPane();

        // Starts as an empty string so the message still formats when no alliance name is known.
        String mailServer = "";
        if (Authentication.getAllianceName() != null) {
            mailServer = Authentication.getAllianceName();
        }

        messageText.setFont(UiTheme.getFont(UiTheme.fontSlot30));
        messageText.setText(UiStrings.getFormattedString(account, mailServer));
        messageText.setOpaque(false);
        messageText.setEditable(false);

        messagePanel.add(messageText);

        // Resend e-mail verification
        resendLink = new LinkLabel(
                UiStrings.emailAuthenticationFailedGetEmail,
                this,
                messagePanel,
                null);

        // Edit profile to change e-mail address
        changeEmailLink = new LinkLabel(new ResolvedName(
                UiStrings.emailAuthenticationFailedChangeEmail),
                new ResolvedName(EDIT_PROFILE_URL),
                messagePanel);

        // The message text is in row 0 and takes all spare space; the two links sit left-aligned
        // in rows 1 and 2 at their natural size.
        messageLayout.setConstraints(messageText,
                new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        messageLayout.setConstraints(resendLink,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        messageLayout.setConstraints(changeEmailLink,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));

        mainPanel.add(messagePanel);
        // The message panel takes all spare space in main row 0, leaving the button row in row 1
        // at its natural height.
        mainLayout.setConstraints(messagePanel,
                new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    //-------- dialog box part 2 (buttons) ----------------------------------

    /** Builds dialog part 2 (buttons). */
    private void buildButtonPanel() {
        // The OK button is right-aligned, with a 5 pixel horizontal gap and no vertical gap.
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,
                5, 0));
        buttonPanel.setOpaque(false);

        // OK button
        okButton = new CustomButton(UiStrings.ok, UiTheme.fontSlot4, Icons.okIcon);
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        mainPanel.add(buttonPanel);
        mainLayout.setConstraints(buttonPanel,
                new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    //-------- public methods -------------------------------------------------

    /**
     * Returns the result from this dialog.
     * @return dialog result, expressed as one of the public integers from
     *      this class
     */
    public int getResult() {
        return result;
    }

    public static int showDialog(Frame parent, RawName phaccount, String theUserName, String thePassword) {
        // The constructor blocks until the modal dialog closes, so getResult reads the final
        // value: OK or cancelled.
        return (new EmailVerificationDialog(parent, phaccount, theUserName, thePassword)).getResult();
    }

    /**
     * Called when any of the buttons is pressed.
     */
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {

        if (actionEvent.getSource() == okButton) {
            // Set before dispose, because windowClosed runs once dispose closes the window and
            // writes the cancel value only when the OK result has not been recorded.
            result = RESULT_OK;
            dispose();
        }

    }

    /**
     * Called when the dialog window has been closed.
     */
    public void windowClosed(java.awt.event.WindowEvent event) {
        // This runs after dispose, including the dispose from the OK button.
        if (result != RESULT_OK) {
            result = RESULT_CANCEL;
        }
    }

    public void windowActivated(java.awt.event.WindowEvent event) {
    }

    public void windowClosing(java.awt.event.WindowEvent event) {
    }

    public void windowDeactivated(java.awt.event.WindowEvent event) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent event) {
    }

    public void windowIconified(java.awt.event.WindowEvent event) {
    }

    public void windowOpened(java.awt.event.WindowEvent event) {
    }

    public static void main(String[] args) {
        ApplicationHost.initApplication();
        EmailVerificationDialog.showDialog(null, UiStrings.authenticationGuiNonverifiedEmailWarning, "", "");
    }

    public void mouseClicked(MouseEvent e) {
        // Any click on a component that has this dialog as its mouse listener requests a new
        // verification mail; the source is not checked.
        resendVerification();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

//-------- End of class ---------------------------------------------------
}
