/*
 * Dialog that shows three fields of the current user, this computer's node name and a list of the
 * user's record names, with OK and edit-profile buttons. Either constructor runs layoutAndShow,
 * which first copies the user data into fields through loadProfile and then builds nested panels.
 * mainPanel holds contentBox, which holds formBox (details, computers section, edit button) above
 * the button row. actionPerformed serves both buttons: OK disposes the dialog, and edit opens a
 * profile URL carrying the encrypted user id in hex.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.TheApp;

public class ProfileDialog extends BaseDialog implements ActionListener {
    private Person user;

    private GroupNode accountItem;

    /**
     * Hold the internationalized user name, full name and e-mail respectively, filled by
     * loadProfile.
     */
    private String firstName, lastName, company;

    private StatusFlags profileData;

    /**
     * Raw Vector of the user's records; buildAccountsPanel reads each element's name for the list.
     */
    private Vector accounts;

    /**
     * Text for the current-computer value label, set in loadProfile.
     */
    private String userIdText;

    private IconLabel titleLabel, listTitleLabel;

    private AntialiasedLabel firstNameLabel, lastNameLabel, companyLabel,
            accountsLabel, noteLabel;

    private AntialiasedLabel firstNameValue, lastNameValue,
            companyValue, userIdValue;

    /**
     * Created in buildAccountsPanel but added to formBox in buildFormBox.
     */
    private CustomButton editProfileButton;

    private JPanel mainPanel;

    private GridBagLayout mainLayout;

    private RoundedBorderPanel contentBox;

    private GridBagLayout contentLayout;

    private JPanel headerPanel;

    private GridBagLayout headerLayout;

    private RoundedBorderPanel formBox;

    private GridBagLayout formLayout;

    private JPanel buttonPanel;

    private FlowLayout buttonLayout;

    private CustomButton closeButton;

    /**
     * Both constructors pass the same title, 400x400 size and preference key to BaseDialog and
     * differ only in the owner type; each shows the dialog before returning.
     */
    public ProfileDialog(JFrame frame) {
        super(frame,
                UiStrings.getString(UiStrings.whoAmIDialogTitle).getValue(),
                true, new Dimension(400, 400), UserPreferences.WHO_AM_I_DIALOG);

        layoutAndShow();
    }

    public ProfileDialog(JDialog dialog) {
        super(dialog,
                UiStrings.getString(UiStrings.whoAmIDialogTitle).getValue(),
                true, new Dimension(400, 400), UserPreferences.WHO_AM_I_DIALOG);

        layoutAndShow();
    }

    /**
     * Order matters: loadProfile fills the fields that the label builders read, and pack must
     * follow buildMainPanel so the preferred size covers the content.
     */
    private void layoutAndShow() {
        loadProfile();
        buildMainPanel();
        pack();

        // Grows each dimension to the preferred size independently and never shrinks it, e.g. size
        // 400x400 with preferred 450x380 gives 450x400.
        Dimension preferredSize = getPreferredSize();
        Dimension size = getSize();

        if (preferredSize.width > getSize().width)
            size.width = preferredSize.width;

        if (preferredSize.height > getSize().height)
            size.height = preferredSize.height;

        setSize(size);
        // Makes the dialog visible, the same as setVisible(true).
        show();
    }

    /**
     * mainPanel is created before buildContentBox, which adds contentBox into it; it is then
     * installed as the content pane.
     */
    private void buildMainPanel() {
        mainLayout = new GridBagLayout();
        mainPanel = new JPanel(mainLayout);
        mainPanel.setBackground(UiTheme
                .paletteColor(UiTheme.paletteSlot53));

        buildContentBox();
        setContentPane(mainPanel);
    }

    /**
     * contentBox must exist before buildFormBox and buildButtonPanel run, since both add into it.
     * The form takes gridy 0 and the button row gridy 1 of contentLayout.
     */
    private void buildContentBox() {
        contentLayout = new GridBagLayout();
        contentBox = new RoundedBorderPanel(contentLayout, 20);
        contentBox.setBackground(UiTheme
                .paletteColor(UiTheme.paletteSlot42));

        buildFormBox();
        buildButtonPanel();
        mainPanel.add(contentBox);

        mainLayout.setConstraints(contentBox, new GridConstraints(0, 0,
                1, 1, 100, 100, new Insets(5, 5, 5, 5), 10,
                1));
    }

    /**
     * Reads the current user once, so the labels show a snapshot and are not refreshed later. The
     * user must be non-null, or the first getter call throws NullPointerException.
     */
    private void loadProfile() {
        user = DeviceManager.getCurrentUser();

        // These three texts are internationalized with both flags true; the record names in the
        // list use true, false instead.
        firstName = UiTheme.internationalizeText2(user.getUserName(), true,
                true);
        lastName = UiTheme.internationalizeText2(user.getFullName(), true, true);
        company = UiTheme.internationalizeText2(user.getEmail(), true,true);

        profileData = user.getAccountType();
        accounts = user.getRecords();
        // Name of this computer's node, shown as the current computer.
        userIdText = UserAppCommunicator.nextRequestId().getRootNodeName();
    }

    /**
     * Lays out formBox as one column: details at gridy 1, computers at gridy 2 and the edit button
     * at gridy 3. The button can only be added after buildAccountsPanel, because that method
     * creates it.
     */
    private void buildFormBox() {
        formLayout = new GridBagLayout();
        formBox = new RoundedBorderPanel(formLayout, 20);
        formBox.setBorderStyle(Color.gray, 1);
        formBox.setGradientIds(8, UiTheme.paletteSlot44,
                4, UiTheme.paletteSlot45);

        buildDetailsPanel();
        buildAccountsPanel();

        formBox.add(editProfileButton);
        formLayout.setConstraints(editProfileButton, new GridBagConstraints(
                0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));

        contentBox.add(formBox);
        contentLayout.setConstraints(formBox, new GridBagConstraints(0, 0, 1,
                1, 100, 100, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
    }

    /**
     * A right-aligned flow row with 5-pixel gaps. closeButton reports to this dialog's
     * actionPerformed, which disposes the dialog.
     */
    private void buildButtonPanel() {
        buttonLayout = new FlowLayout(FlowLayout.RIGHT, 5, 5);
        buttonPanel = new JPanel(buttonLayout);
        buttonPanel.setOpaque(false);

        closeButton = new CustomButton(UiStrings.ok,
                UiTheme.fontSlot4, Icons.okIcon);
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        contentBox.add(buttonPanel);

        contentLayout.setConstraints(buttonPanel, new GridBagConstraints(0, 1,
                1, 1, 100, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0,
                0));
    }

    private void buildHeaderPanel() {
        headerLayout = new GridBagLayout();
        headerPanel = new JPanel(headerLayout);
        headerPanel.setOpaque(false);

        JLabel jLabel1 = new IconLabel(Icons.userIcon);
        JLabel jLabel2 = new IconLabel(Icons.profileHeader);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);

        headerPanel.add(jLabel1);
        headerPanel.add(jLabel2);

        headerLayout.setConstraints(jLabel1, new GridBagConstraints(0, 0, 1, 1,
                100, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, -5), 0, 0));
        headerLayout.setConstraints(jLabel2, new GridBagConstraints(1, 0, 1, 1,
                100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, -5, 1, 0), 0, 0));
        formBox.add(headerPanel);

        formLayout.setConstraints(headerPanel, new GridBagConstraints(0, 0, 1,
                1, 100, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    }

    /**
     * Builds a label/value grid beside a user icon that spans two rows. Captions sit at gridx 1
     * with weightx 0 and values at gridx 2 with weightx 100, so only the value column widens when
     * the dialog does.
     */
    private void buildDetailsPanel() {
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);

        panel.setBorder(UiTheme.createTitledBorder(
                UiStrings.whoAmIDialogBorderTitleName));

        panel.setOpaque(false);

        titleLabel = new IconLabel(Icons.userIcon);
        firstNameLabel = new AntialiasedLabel(
                UiStrings.whoAmIDialogLabelUsername,
                UiTheme.fontSlot4);

        lastNameLabel = new AntialiasedLabel(UiStrings.whoAmIDialogLabelFullname,UiTheme.fontSlot4);
        companyLabel = new AntialiasedLabel(UiStrings.whoAmIDialogLabelEmail,UiTheme.fontSlot4);
        // Values wrap the strings loaded in loadProfile in ResolvedName, whereas the captions use
        // UiStrings entries.
        firstNameValue = new AntialiasedLabel(new ResolvedName(firstName),UiTheme.fontSlot4);
        lastNameValue = new AntialiasedLabel(new ResolvedName(lastName),UiTheme.fontSlot4);
        companyValue = new AntialiasedLabel(new ResolvedName(company),UiTheme.fontSlot4);
        firstNameValue.setHorizontalAlignment(SwingConstants.LEFT);
        lastNameValue.setHorizontalAlignment(SwingConstants.LEFT);
        companyValue.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(titleLabel);
        panel.add(firstNameLabel);
        panel.add(lastNameLabel);
        panel.add(companyLabel);
        panel.add(firstNameValue);
        panel.add(lastNameValue);
        panel.add(companyValue);

        layout.setConstraints(titleLabel, new GridBagConstraints(0,
                0, 1, 2, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 2, 0, 5), 0, 0));
        layout.setConstraints(firstNameLabel,new GridBagConstraints(1, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0, 2, 0, 20), 0, 0));
        layout.setConstraints(firstNameValue,new GridBagConstraints(2, 0, 1, 1, 100,0,GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        layout.setConstraints(lastNameLabel, new GridBagConstraints(1, 1, 1, 1, 0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0, 2, 0, 20), 0, 0));
        layout.setConstraints(lastNameValue, new GridBagConstraints(2, 1, 1, 1, 100, 0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        layout.setConstraints(companyLabel, new GridBagConstraints(1, 2, 1, 1, 0, 0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0, 2, 0, 20), 0, 0));
        layout.setConstraints(companyValue, new GridBagConstraints(2, 2, 1, 1, 100, 0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));

        formBox.add(panel);
        formLayout.setConstraints(panel, new GridBagConstraints(0, 1, 1,1, 100, 0, GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
    }

    /**
     * Builds the computers section: the current computer's name on row 0, a note spanning columns
     * 1 and 2 on row 1, and a scrollable list of record names on row 2. It also creates
     * editProfileButton, which buildFormBox places.
     */
    private void buildAccountsPanel() {
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);

        panel.setBorder(UiTheme
                .createTitledBorder(UiStrings.whoAmIDialogBorderTitleComputers));

        panel.setOpaque(false);

        listTitleLabel = new IconLabel(Icons.computersIcon);

        accountsLabel = new AntialiasedLabel(
                UiStrings.whoAmIDialogLabelCurrentComputerName,
                UiTheme.fontSlot4);

        noteLabel = new AntialiasedLabel(
                UiStrings.whoAmIDialogLabelAllComputers,
                UiTheme.fontSlot4);

        userIdValue = new AntialiasedLabel(new ResolvedName(userIdText),
                UiTheme.fontSlot4);

        editProfileButton = new CustomButton(
                UiStrings.preferencesFrameEditUserProfile,
                UiTheme.fontSlot4, Icons.editIcon);

        editProfileButton.addActionListener(this);

        DefaultListModel model = new DefaultListModel();
        JList list = new JList(model);
        // 22 and 30 are the JScrollPane constants for an always-shown vertical bar and an
        // as-needed horizontal bar; both bars are then replaced by AutoScrollBar instances below.
        JScrollPane scrollPane = new JScrollPane(list, 22, 30);
        list.setFont(UiTheme
                .getFont(UiTheme.fontSlot4));

        // Every element of accounts must be a GroupNode, or the cast throws ClassCastException.
        // An empty vector gives an empty list.
        for (int i = 0; i < accounts.size(); i++) {
            // Names are added in the vector's order, each internationalized with flags true,
            // false.
            model
                    .addElement(UiTheme
                            .internationalizeText2(
                                    ((GroupNode) accounts.elementAt(i))
                                            .getName(), true, false));
        }

        userIdValue.setHorizontalAlignment(SwingConstants.LEFT);
        listTitleLabel.setVerticalAlignment(SwingConstants.TOP);
        scrollPane.setVerticalScrollBar(new AutoScrollBar(
                AutoScrollBar.VERTICAL));
        scrollPane.setHorizontalScrollBar(new AutoScrollBar(
                AutoScrollBar.HORIZONTAL));
        scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        panel.add(listTitleLabel);
        panel.add(accountsLabel);
        panel.add(noteLabel);
        panel.add(userIdValue);
        panel.add(scrollPane);

        layout.setConstraints(listTitleLabel,
                new GridBagConstraints(0, 0, 1, 3, 0, 0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 3, 0, 10), 0, 0));
        layout.setConstraints(accountsLabel, new GridBagConstraints(
                1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.VERTICAL, new Insets(10, -3, 0, 20), 0, 0));
        layout.setConstraints(userIdValue, new GridBagConstraints(2,
                0, 1, 1, 100, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, -3, 0, 0), 0, 0));
        layout.setConstraints(noteLabel, new GridBagConstraints(1, 1,
                2, 1, 100, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, -2, 0, 0), 0, 0));
        // The list takes weighty 100 with BOTH fill, so extra height in this panel goes to the
        // list. The negative left insets (-2, -3) pull the text column toward the icon.
        layout.setConstraints(scrollPane, new GridBagConstraints(
                1, 2, 2, 1, 50, 100, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, -3, 5, 5), 0, 0));

        formBox.add(panel);
        // weighty 100 here, against 0 for the details panel, gives the computers section all the
        // extra vertical space in formBox.
        formLayout.setConstraints(panel, new GridBagConstraints(0, 2, 1,
                1, 100, 100, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

    }

    /**
     * Compares the event source by identity with the two buttons; any other source is ignored.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == closeButton) {
            dispose();
        } else if (event.getSource() == editProfileButton) {
            // Replaces the placeholder in the URL_EDIT_PROFILE entry with the hex form of the
            // encrypted numeric user id, then asks the app to open the result; the dialog stays
            // open.
            String url = URLManager.substituteInUrl(
                    "URL_EDIT_PROFILE",
                    "%%encryptedUserItemID%%",
                    PropertyFile.toHex(PropertyFile.encryptInt(DeviceManager.getUserId())));

            TheApp.getTheAppUser().openURL(url, true);
        }
    }
}
