/*
 * Lets the user pick members of their own member list to share a device with, and turns the picks
 * into grants. showAssignDialog calls runAssignment, which builds the dialog through createDialog
 * and initialize. After show returns, runAssignment reads isCancelled and getSelectedUsers, asks a
 * DeviceSelectDialog for options, and records the resulting grants, permissions and attributes in
 * a TransferState; showAssignDialog then commits the session journal. Inside the dialog,
 * refreshList rebuilds allUsers and listModel together in the same order, and getSelectedUsers,
 * indexOfUser and the selection handling all depend on that. The invite and find buttons give
 * access through userService and then refresh the list; OK or a double click clears cancelled
 * before disposing.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lorlelin.util.typeSpecificVector.IntVector;
import lorlelin.webTop.client.apps.TheApp;

/**
 * Dialog for choosing the users a device is shared with.
 */
public class AssignUsersDialog extends BaseDialog implements 
    WindowListener,
    ActionListener,
    ListSelectionListener,
    MouseListener {

    // **********************************************************************
    // instance variables
    // **********************************************************************

    private DeviceManager assignment;

    /** the current user's access rights */
    private NodeAccessRights userService;

    /**
     * The device being shared; refreshList checks each member's grant against it, and the
     * instruction text and device label show its title and name.
     */
    private ShareItem device;

    /**
     * Starts true and only confirm sets it false, so closing by Esc, by the window close box or by
     * Cancel all leave the dialog reported as cancelled.
     */
    private boolean cancelled=true;

    private JPanel contentPanel;

    private GridBagLayout gridLayout;

    private RoundedBorderPanel formPanel;

    private AntialiasedLabel headerLabel;

    // invite button
    private CustomButton groupsButton;

    // add/find user button
    private CustomButton addButton;

    private CustomButton removeButton;

    private CustomButton cancelButton;

    private CustomButton okButton;

    private AntialiasedLabel footerLabel;

    private JScrollPane listScrollPane;

    private UserList2 userList;

    /**
     * Sorted members in the same order as the rows of listModel; a list row index is used directly
     * as an index into this vector.
     */
    private Vector allUsers;

    /**
     * Holds one UserEntry per element of allUsers; refreshList clears and refills it.
     */
    private DefaultListModel listModel;

    private UserCellRenderer renderer;

    /**
     * Refuses rows whose entry is disabled and records the last row touched, which mouseClicked
     * reads.
     */
    private EnabledSelectionModel selectionModel;


    // **********************************************************************
    // construction
    // **********************************************************************

    private AssignUsersDialog( Frame owner) {
        // Both constructors only pass the title, size and preference key upward; no widget exists
        // until initialize runs, so every instance must be made through createDialog or
        // createDialogFromJDialog.
        super( owner, UiStrings.getString( UiStrings.selectUserDialogTitle).getValue(), true, new Dimension( 450,400), UserPreferences.SELECT_USER_DIALOG);
    }

    private AssignUsersDialog( Dialog owner) {
        super( owner, UiStrings.getString( UiStrings.selectUserDialogTitle).getValue(), true, new Dimension( 450,400), UserPreferences.SELECT_USER_DIALOG);
    }

    /**
     * Shows a dialog box that allows the user to assign users to a device and commits
     * the changes.  Returns the transfer state, or null when cancelled or the commit fails.
     */
    public static TransferState showAssignDialog( Container owner, ShareItem pubReg) {

        // The one session whose journal is committed below; the same instance is handed to
        // runAssignment, so the grants it makes and the commit act on one session.
        DeviceManager srv = DeviceManager.getUserSession();

        TransferState state = runAssignment( owner, pubReg, srv);

        if ( state == null) {
            return null;
        }
        else {
            // The commit runs only after a completed assignment; if it returns false the method
            // returns null, just as for a cancel.
            boolean success = srv.getJournal().commit( true);
            if (success == false) {
                return null;
            }
            System.out.println( "Process Transaction successful: " + success);
        }
        return state;
    }

    /**
     * Shows a dialog that allows the user to assign users.  The results are returned in a transfer state
     * object.  Persisting these items must be done separately by the user.
     */
    public static TransferState runAssignment( Container owner, ShareItem device, DeviceManager srv) {

        // Re-fetches the device by its id so grants attach to the session's own
        // instance rather than the caller's object.
        device = srv.getDevices().findDevice( device.getId());
        // The session's grant list; each selected user is looked up in it to decide whether a new
        // grant, a share email and permissions are needed.
        GrantList gls = srv.getLinks();
        Vector users;
        Person user;
        Attribute gl;
        DeviceSelectDialog assign;
        int ii;
        
        // The owner must be a Frame or a Dialog for createDialog; isCancelled is read right after
        // show returns and is false only if confirm ran.
        AssignUsersDialog asg = createDialog( owner, srv, device);
        asg.show();

        if ( asg.isCancelled()) {
            return null;
        }

        users = asg.getSelectedUsers();

        // The owner's type picks the DeviceSelectDialog constructor; any Container that is not a
        // Dialog is cast to Frame.
        if ( owner instanceof Dialog) {
            assign = new DeviceSelectDialog( (Dialog)owner, device, users);
        }
        else {
            assign = new DeviceSelectDialog( (Frame)owner, device, users);
        }

        // A result of 2 from the option dialog ends the run with null, as cancelling the user
        // dialog does, before any grant is made.
        if ( assign.getResult() == 2) {
            return null;
        }

        TransferState state = new TransferState();
        state.device = device;

        // Each selected user adds one grant to state.items and the user to state.history at the
        // same position; for example, picking two users yields two grants, two history entries and
        // a dirty state.
        for ( ii=0; ii<users.size(); ii++) {
            user = (Person)users.elementAt( ii);

            gl = gls.findGrant( user, device);
            // Only a user with no grant yet gets a share email, a new grant and the chosen option
            // permissions; a user who already has a grant keeps that grant unchanged.
            if (gl == null) {
                ShareNotifier.sendShareEmail( user, device, srv);

                gl = gls.grantAccess( device, user);

                PermissionList pl = srv.getBindings();
                Vector opts = assign.getSelectedOptions();
                // Each chosen option is an Integer and becomes one permission on the newly made
                // grant.
                for ( int jj=0; jj<opts.size(); jj++) {
                    pl.grantPermission( gl, ((Integer)opts.elementAt( jj)).intValue());
                }
            }
            
            // The attribute value from the option dialog is set on every grant, whether it is new
            // or existing.
            srv.getExtras().setAttribute( gl, assign.getAttributeValue());

            state.items.addElement( gl);
            state.history.addElement( user);
            state.setDirty( true);
        }

        return state;
    }

    public static AssignUsersDialog createDialog( Container owner, DeviceManager srv, ShareItem pubReg) {
        AssignUsersDialog asg;

        // A Frame owner uses the Frame constructor; anything else is cast to Dialog, so the owner
        // must be one of the two.
        if ( owner instanceof Frame) {
            asg = new AssignUsersDialog( (Frame)owner);
        }
        else {
            asg = new AssignUsersDialog( (Dialog)owner);
        }

        asg.initialize( srv, pubReg);

        return asg;
    }

    public static AssignUsersDialog createDialogFromJDialog( JDialog dlg, DeviceManager srv, ShareItem pubReg) {
        AssignUsersDialog asg;

        // A JDialog is a Dialog, so the Dialog constructor applies here.
        asg = new AssignUsersDialog( dlg);

        asg.initialize( srv, pubReg);

        return asg;
    }

    private void initialize( DeviceManager srv, ShareItem pubReg) {
        Person currUser;

        // refreshList below reads assignment, userService and device, so all three must be set
        // before it runs.
        assignment = srv;

        // userService holds the access rights of the logged-in user, found through the session's
        // user id; its member names fill the list.
        currUser = srv.getUsers().findUser( DeviceManager.getUserId());
        userService = srv.getViews().getAccessRights( currUser);

        device = pubReg;

        // create the list box
        listModel = new DefaultListModel();

        userList = new UserList2( listModel);
        // With a fixed cell height of 17 the list does not ask the renderer for each row's height.
        userList.setFixedCellHeight( 17);
        renderer = new UserCellRenderer();
        // The filtering selection model is installed before any selection or listener, so a
        // disabled row can never become selected, and mouseClicked can read its last index.
        selectionModel = new EnabledSelectionModel( userList);
        userList.setSelectionModel( selectionModel);
        userList.setCellRenderer( renderer);
        userList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        userList.setOpaque( false);
        userList.addMouseListener( this);

        // The rows are filled here so that pack, at the end, sizes the dialog with the list
        // already populated.
        refreshList();

        // enable tool tips in the list
        ToolTipManager.sharedInstance().registerComponent( userList);

        // place list in scroll frame
        listScrollPane = new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The list sits directly in the viewport, whose parent is this scroll pane; UserList2
        // relies on that when it pages.
        listScrollPane.getViewport().add( userList, null);
        listScrollPane.getViewport().setBackground( Color.white);
        listScrollPane.setVerticalScrollBar( new AutoScrollBar( Adjustable.VERTICAL));
        listScrollPane.setHorizontalScrollBar( new AutoScrollBar( Adjustable.HORIZONTAL));
        listScrollPane.setBorder( BorderFactory.createLoweredBevelBorder());

        gridLayout = new GridBagLayout();
        formPanel = new RoundedBorderPanel(gridLayout, 20);
        formPanel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot42));

        GridBagLayout tmpLayout = new GridBagLayout();
        contentPanel = new JPanel( tmpLayout);
        contentPanel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot53));
        contentPanel.add(formPanel);
        // formPanel fills contentPanel with a 5-pixel margin on every side.
        tmpLayout.setConstraints(formPanel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        setContentPane(contentPanel);

        // create the widgets
        String chooseA = UiStrings.getString( UiStrings.selectUserDialogListHeader).toString();
        headerLabel = new AntialiasedLabel( new ResolvedName( chooseA), UiTheme.fontSlot4, JLabel.LEFT);

        groupsButton = new CustomButton(UiStrings.selectUserDialogInviteButton, UiTheme.fontSlot4, Icons.inviteButtonIcon);
        addButton = new CustomButton(UiStrings.selectUserDialogFindButton, UiTheme.fontSlot4, Icons.findButtonIcon);
        removeButton = new CustomButton(UiStrings.selectUserDialogRemoveButton, UiTheme.fontSlot4);
        cancelButton = new CustomButton(UiStrings.selectUserDialogCancel, UiTheme.fontSlot4, Icons.removeButtonIcon);
        okButton = new CustomButton(UiStrings.selectUserDialogOk, UiTheme.fontSlot4, Icons.cancelButtonIcon);
        footerLabel = new AntialiasedLabel(UiStrings.selectUserDialogHowtoMultiselect, UiTheme.fontSlot7);

        // Pressing Enter in the dialog fires the invite button, not OK.
        getRootPane().setDefaultButton(groupsButton);

        JPanel aPanel;
        JPanel buttonPanel;
        AntialiasedLabel aLabel;
        GridBagLayout aGridBag;
        RoundedBorderPanel tmpGridPanel;
        FlowLayout aFlowLayout;

        aPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        aPanel.setOpaque(false);

        // Dialog Box instructions
        String msg = UiStrings.getFormattedString(UiStrings.selectUserDialogBlurb, "DEVICE_TYPE", device.getTitle());
        aLabel = new AntialiasedLabel(new ResolvedName(msg), UiTheme.fontSlot13);
        aLabel.setOpaque(false);
        aLabel.setCursor(null);
        aLabel.setWordWrap(true);
        aPanel.add(aLabel);

        // The device label shows the type icon and the name wrapped as HTML for word wrap; the
        // full name is also the tooltip, since the 100 by 50 label may cut it short.
        AntialiasedLabel deviceLabel = new AntialiasedLabel(Icons.getDeviceIcon(device.getType()), new ResolvedName( UiStrings.wrapHtml( device.getName())), UiTheme.fontSlot30, SwingConstants.LEFT);
        deviceLabel.setPreferredSize(new Dimension(100, 50));
        deviceLabel.setToolTipText(device.getName());
        deviceLabel.setHorizontalAlignment(SwingConstants.LEFT);
        deviceLabel.setWordWrap(true);

        aGridBag = new GridBagLayout();
        tmpGridPanel = new RoundedBorderPanel(aGridBag, 20);
        tmpGridPanel.setBackgroundImage(Icons.backgroundIcon, 4);
        tmpGridPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot43));
        tmpGridPanel.setBorderStyle(Color.gray, 1);
        tmpGridPanel.setPreferredSize(new Dimension(350, 200));
        tmpGridPanel.add(deviceLabel);
        tmpGridPanel.add(headerLabel);
        tmpGridPanel.add(listScrollPane);
        tmpGridPanel.add(footerLabel);
        tmpGridPanel.add(groupsButton);
        tmpGridPanel.add(addButton);


        aGridBag.setConstraints(deviceLabel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(0, 10, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        aGridBag.setConstraints(headerLabel, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(0, 10, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        aGridBag.setConstraints(listScrollPane, new GridConstraints(0, 2, 1, 1, 100, 100, new Insets(0, 10, 0, 20), GridBagConstraints.WEST, GridBagConstraints.BOTH));
        aGridBag.setConstraints(footerLabel, new GridConstraints(0, 3, 2, 1, 100, 0, new Insets(0, 10, 10, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        aGridBag.setConstraints(groupsButton, new GridConstraints(1, 2, 1, 1, 0, 0, new Insets(-1, 0, 0, 10), GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL));
        // Both buttons get the same grid position; addButton's top inset equals groupsButton's
        // preferred height, which stacks it directly under the invite button.
        aGridBag.setConstraints(addButton, new GridConstraints(1, 2, 1, 1, 0, 0, new Insets((int) groupsButton.getPreferredSize().getHeight(), 0, 0, 10), GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL));

        aFlowLayout = new FlowLayout(FlowLayout.RIGHT, 5, 0);
        buttonPanel = new JPanel(aFlowLayout);
        buttonPanel.setOpaque(false);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        formPanel.add(aPanel);
        formPanel.add(tmpGridPanel);
        formPanel.add(buttonPanel);



        // lay out the widgets in the dialog
        gridLayout.setConstraints(aPanel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(10, 10, 10, 10), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        gridLayout.setConstraints(tmpGridPanel, new GridConstraints(0, 1, 1, 1, 100, 100, new Insets(0, 10, 10, 10), GridBagConstraints.WEST, GridBagConstraints.BOTH));
        gridLayout.setConstraints(buttonPanel, new GridConstraints(0, 2, 1, 1, 100, 0, new Insets(0, 10, 10, 10), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));


        // Routes the window close box through cancel.
        addWindowListener( this);

        installHelpKey();
        installCancelKey();

        groupsButton.addActionListener( this);
        addButton.addActionListener( this);
        removeButton.addActionListener( this);
        cancelButton.addActionListener( this);
        okButton.addActionListener( this);
        userList.addListSelectionListener( this);

        // enabled once a user is selected
        okButton.setEnabled( false);
        removeButton.setEnabled( false);
        removeButton.setVisible( false);

        // pack runs only after every child and constraint is in place; the packed window is then
        // centred.
        pack();
        UiStyles.centerWindow(this);
    }


    public void installHelpKey() {

        String HELP_ACTION_KEY = "HELP_ACTION_KEY";

        // F1
        KeyStroke helpAcceleratorKey = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);

        // Binding in the WHEN_IN_FOCUSED_WINDOW map lets F1 work whichever child has focus; the
        // string key links the keystroke to the action stored in the root pane's action map.
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put(helpAcceleratorKey, HELP_ACTION_KEY);

        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TheApp.getTheAppUser().openHelp();
            }
        };

        getRootPane().getActionMap().put(HELP_ACTION_KEY, action);
    }


    public void installCancelKey() {

        String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";

        // Esc
        KeyStroke cancelAcceleratorKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

        // Esc only disposes and does not call cancel, so the reported result depends on cancelled
        // still holding its initial true.
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put(cancelAcceleratorKey, CANCEL_ACTION_KEY);

        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };

        getRootPane().getActionMap().put(CANCEL_ACTION_KEY, action);
    }


    // **********************************************************************
    // mouse listener
    // **********************************************************************

    public void mouseClicked( MouseEvent evt) {
        if ( evt.getSource() != userList) {
            return;
        }

        // Only want selections to be made by a single left click.
        if ( evt.getClickCount() == 1) {

            if ( evt.getButton() == MouseEvent.BUTTON1) {
                // The selection model sets its last index on the request made when the row was
                // pressed, even when it refused that request, so this finds a click on a disabled
                // row; such a row is deselected and a message says the device is already shared
                // with that user.
                int ii = ((EnabledSelectionModel)userList.getSelectionModel()).getLastIndex();

                UserEntry ue = (UserEntry) userList.getModel().getElementAt( ii);

                if ( ue.enabled == false) {
                    userList.removeSelectionInterval( ii, ii);
                    ResolvedName msg = new ResolvedName( UiStrings.getFormattedString( UiStrings.selectUserDlgYouAreAlreadySharing, "DEVICE_NAME", device.getName(),"USERNAME", ue.name));
                    new MessageDialog( this, 1, 1, msg, new ResolvedName( UiStrings.getString( UiStrings.selectUserDlgAlreadySharing).toString()), null);
                }
            }
        }
        // Double clicks confirm the selection
        else if ( evt.getClickCount() == 2) {
            // A double click counts only if the selected row is in range, holds a UserEntry, and
            // is the row last touched, so the click landed on the selected entry; an enabled entry
            // confirms, and a disabled one is deselected and shows the same message.
            int selIndex = userList.getSelectedIndex();
            if ((selIndex > -1) && (selIndex < userList.getModel().getSize())) {
                Object obj = userList.getModel().getElementAt( selIndex);
                if ( (userList.getSelectedIndex() >= 0) &&
                     (obj != null && obj instanceof UserEntry)) {

                    UserEntry ue = (UserEntry) obj;

                    int ii = ((EnabledSelectionModel)userList.getSelectionModel()).getLastIndex();

                    if ( userList.getModel().getElementAt( ii) == ue) {

                        if ( ue.enabled == true) {
                            confirm();
                        }
                        else {
                            userList.removeSelectionInterval( ii, ii);
                            ResolvedName msg = new ResolvedName( UiStrings.getFormattedString( UiStrings.selectUserDlgYouAreAlreadySharing, "DEVICE_NAME", device.getName(),"USERNAME", ue.name));
                            new MessageDialog( this, 1, 1, msg, new ResolvedName( UiStrings.getString( UiStrings.selectUserDlgAlreadySharing).toString()), null);
                        }
                    }
                }
            }
        }
    }

    public void mousePressed( MouseEvent evt) {
    }

    public void mouseReleased( MouseEvent evt) {
    }

    public void mouseEntered( MouseEvent evt) {
    }

    public void mouseExited( MouseEvent evt) {
    }

    // **********************************************************************
    // accessing
    // **********************************************************************

    /**
     * Rebuilds the list from the current user's members; users that already
     * have access to the device are shown disabled.
     */
    private void refreshList() {
        Person user;

        // sort the members by name
        allUsers = userService.getMemberNames();

        // Sorts by display name, ascending and ignoring case, so "bob" comes after "Alice".
        UserComparator comparator = new UserComparator( UserComparator.SORT_BY_NAME, UserComparator.ASCENDING);

        Collections.sort( allUsers, comparator);

        // The model is cleared and refilled in allUsers order, so row i always shows element i of
        // allUsers.
        listModel.removeAllElements();
        for ( int ii=0; ii<allUsers.size(); ii++) {
            user = (Person)allUsers.elementAt( ii);

            // A user who already has a grant for the device gets a disabled entry, which the
            // selection model refuses and the renderer greys out.
            if (assignment.getLinks().findGrant( user, device) != null) {
                // if assigned, then don't select.
                UserEntry ue = new UserEntry ( user.getDisplayName(), false);
                listModel.addElement( ue);
            }
            else {
                UserEntry ue = new UserEntry ( user.getDisplayName(), true);
                listModel.addElement( ue);
            }
        }
       
    }

    /**
     * Returns the selected user objects.
     */
    public Vector getSelectedUsers() {

        // Starts with capacity 0 and grows one element at a time.
        Vector v = new Vector( 0, 1);

        // Selected rows index straight into allUsers because both share one order; the result is
        // in ascending row order and is empty when nothing is selected.
        int[] indecesSel = userList.getSelectedIndices();
       
        for ( int ii=0; ii<indecesSel.length; ii++) {
            v.addElement( allUsers.elementAt( indecesSel[ii]));
        }
        return v;
    }


    // **********************************************************************
    // selection change listener
    // **********************************************************************

    public void valueChanged( ListSelectionEvent evt) {

        // Any selection enables OK and Remove; an empty selection (index -1) disables both, so OK
        // cannot confirm an empty pick.
        if ( userList.getSelectedIndex() >= 0) {
            removeButton.setEnabled( true);
            okButton.setEnabled( true);
        }
        else {
            removeButton.setEnabled( false);
            okButton.setEnabled( false);
        }
    }


    // **********************************************************************
    // testing
    // **********************************************************************

    public boolean isCancelled() {
        return cancelled;
    }


    // **********************************************************************
    // window listeners
    // **********************************************************************

    public void windowActivated( WindowEvent evt) { }

    public void windowClosed( WindowEvent evt) { }

    public void windowClosing( WindowEvent evt) { cancel(); }

    public void windowDeactivated( WindowEvent evt) { }

    public void windowDeiconified( WindowEvent evt) { }

    public void windowIconified( WindowEvent evt) { }

    public void windowOpened( WindowEvent evt) { }



    // **********************************************************************
    // action commands
    // **********************************************************************

    public void actionPerformed( ActionEvent evt) {
        Object obj = evt.getSource();
        Vector v;
        Person user;

        // An event has one source, so each click runs one branch.
        if ( obj == cancelButton) {
            cancel();
        }
        if ( obj == okButton) {
            confirm();
        }
        if ( obj == groupsButton) {
            addGroups();
        }
        if ( obj == addButton) {
            addUser();
        }
        if ( obj == removeButton) {
            // doesnt get here if disabled
            v = getSelectedUsers();
            for ( int ii=0; ii<v.size(); ii++) {
                user = (Person)v.elementAt( ii);
                userService.revoke( user);
                System.out.println( "TODO: remove: " + user.getDisplayName());
            }
            refreshList();
        }
    }


    /**
     * Compares by identity rather than equals, so the person must be the very object that
     * refreshList placed in allUsers; returns -1 when it is absent.
     */
    private int indexOfUser( Person person) {
        Person currperson;
        for ( int ii=0; ii<allUsers.size(); ii++) {
            currperson = (Person)allUsers.elementAt( ii);
            if ( person == currperson) {
                return ii;
            }
        }
        return -1;
    }


    private void addUser() {
        Person user;

        LookupDialog ld = LookupDialog.create( this, assignment);

        ld.show();

        if ( ld.isCancelled() == false) {
            user = ld.getSelectedPerson();
            
            // Sharing with oneself is refused with a message, and the list is left unchanged.
            if ( user.equals( DeviceManager.getCurrentUser())) {
                Dialogs.showKeyedMessage( this, UiStrings.selectUserDlgCantShareWithSelf, UiStrings.selectUserDlgCantAddUser, JOptionPane.OK_OPTION);
                return;
            }
            
            // add the user to the list by adding the access
            userService.isAllowed( user);
            

            // refresh the list to include the new user
            refreshList();

            // select this user
            int selIdx = indexOfUser( user);
            // The index is looked up after the refresh, so it matches the rebuilt rows.
            userList.setSelectedIndex( selIdx);
            userList.ensureIndexIsVisible( selIdx);
        }
    }

    /**
     * Opens the invitation dialog, grants access to the invited users and groups
     * and selects them together with the earlier selection.
     */
    private void addGroups() {
        int i, j;

        // The earlier selection is read before the invitation and the refresh, because refreshList
        // clears the rows; it is matched back to rows by identity afterwards.
        Vector oldSelected = getSelectedUsers();

        InvitationDialog invite = InvitationDialog.createForDialog( this, assignment, device);

        invite.show();

        if ( invite.isCancelled() == false) {

            // Invited users and groups both get access before the refresh, so they appear in the
            // rebuilt list.
            Vector users = invite.invitation.users;

            userService.allAllowed( users);
            
            Vector groups = invite.invitation.groups;
            
            userService.allAllowed( groups);
           
            refreshList();

            // select the invited users, then the groups, then the earlier selection
            IntVector iv = new IntVector();

            for ( i=0; i < users.size(); i++) {
                j = indexOfUser( (Person) users.elementAt( i));
                
                // An index is added only once: a user who is both invited and previously selected
                // adds one index, at the invited position.
                if ( (j >= 0) && (iv.indexOf( j) == -1)) {
                    iv.add( j);
                }
            }

            for ( i=0; i < groups.size(); i++) {
                // Group elements are treated as Person objects when they are looked up in the
                // list.
                j = indexOfUser( (Person) groups.elementAt( i));

                if ( (j >= 0) && (iv.indexOf( j) == -1)) {
                    iv.add( j);
                }
            }

            for ( i=0; i < oldSelected.size(); i++) {
                j = indexOfUser( (Person) oldSelected.elementAt( i));
                
                if ( (j >= 0) && (iv.indexOf( j) == -1)) {
                    iv.add( j);
                }
            }

            int[] indeces = iv.getArray();
            
            // If no invited or earlier-selected person is found, getArray gives null and nothing
            // is selected or scrolled into view.
            if ( indeces != null) {
                userList.setSelectedIndices( indeces);
                // The first collected index, an invited user when one was found, is scrolled into
                // view.
                userList.ensureIndexIsVisible( indeces[0]);
            }
        }
    }

    private void cancel() {
        cancelled = true;
        dispose();
    }

    private void confirm() {
        // cancelled is cleared before dispose, so isCancelled reads false once show returns;
        // onConfirm runs in between and does nothing here.
        cancelled = false;
        onConfirm();
        dispose();
    }

    private void onConfirm() {
    }

}
