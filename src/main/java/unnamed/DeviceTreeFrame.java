/*
 * Shows a single persistent window listing the current user's share items, each with child rows
 * for grants owned by other people, plus one button that brings the main frame forward on a given
 * tab. getInstance builds the frame once: the constructor lays out the panels and builds the tree,
 * then registers with the device manager and the registry, then packs and shows. refresh rebuilds
 * the node model and swaps a new JTree into the tree panel. Connection callbacks compare the
 * service state with the cached remoteOnline flag and only on a change toggle the tree, the button
 * panel and the fading status overlay.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import lorlelin.webTop.client.apps.TheApp;

public class DeviceTreeFrame extends PersistentFrame implements WindowListener,
    ActionListener, Refreshable, MouseListener, DeviceConnectionListener
{
    /**
     * The one shared frame; set by getInstance and set back to null only by closeInstance.
     */
    public static DeviceTreeFrame instance;

    private JPanel contentPanel;
    private RoundedBorderPanel gridContainer;
    private GridBagLayout gridLayout;
    private JScrollPane treeScroll;
    private JPanel treePanel;
    private JTree deviceTree;
    /**
     * Root of the most recently built model; each rebuild replaces it with a new node rather than
     * clearing the old one, and initTree hands it to a new JTree.
     */
    private MessageTreeNode rootNode;
    private JPanel buttonPanel;
    private FlowLayout buttonLayout;
    private CustomButton openButton;

    //whether the remote access service is up
    private boolean remoteOnline;

    //status overlay shown while the service is unavailable
    private FadingLabel statusPanel;

    private DeviceManager appManager;
    private MainTabPanel owner;

    /**
     * remoteOnline starts true and initLayout runs before the listeners register, so treeScroll,
     * buttonPanel and statusPanel already exist when the first connection callback reaches
     * updateConnectionState, and the overlay stays hidden until a callback reports the service as
     * unavailable.
     */
    private DeviceTreeFrame(MainTabPanel owner)
    {
        super(UiStrings.getString(UiStrings.dialogSecurityMonitorTitle).getText(), 
              new Dimension(250, 300), 
              UserPreferences.SECURITY_MONITOR_DIALOG);

        this.owner = owner;
        
        setIconImage(UiTheme.getAppIcon());
        addWindowListener(this);
        // A title-bar close only reaches windowClosing, which hides the frame, so the instance and
        // its listener registrations survive the close.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        remoteOnline = true;
        initLayout();

        appManager = DeviceManager.getUserInstance();
        appManager.addListener(this);
        DeviceRegistry.getInstance().addRemoteListener(this);

        pack();
        show();
        
        registerHelpKey();
        registerCancelKey();

        addComponentListener(this);

        // Pressing Enter while the window has focus fires openButton, which goes to
        // actionPerformed.
        getRootPane().setDefaultButton(openButton);
    }

    /**
     * The owner argument is used only on the first call; later calls ignore it and return the
     * existing frame.
     */
    public static synchronized DeviceTreeFrame getInstance(MainTabPanel owner)
    {
        if (instance == null)
        {
            instance = new DeviceTreeFrame(owner);
        }
        return instance;
    }

    /**
     * Unregisters from the device manager and the registry and disposes, so the next getInstance
     * builds a fresh frame.
     */
    public static void closeInstance()
    {
        if (instance != null)
        {
            instance.appManager.removeListener(instance);
            DeviceRegistry.getInstance().removeRemoteListener(instance);
            // The frame may already be disposed, for example by the Escape action, so dispose is
            // called only while it is still displayable.
            if (instance.isDisplayable()) instance.dispose();
            instance = null;
        }
    }
    
    //screen layout
    private void initLayout()
    {
        Dimension size = new Dimension(300, 250);

        gridLayout = new GridBagLayout();
        gridContainer = new RoundedBorderPanel(gridLayout, 20);
        GridBagLayout cpLayout = new GridBagLayout();

        contentPanel = new JPanel(cpLayout);
        contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
        contentPanel.add(gridContainer);
        cpLayout.setConstraints(gridContainer, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 5, 5),
                GridBagConstraints.CENTER, GridBagConstraints.BOTH));

        setContentPane(contentPanel);
        gridContainer.setPreferredSize(size);
        gridContainer.setMinimumSize(size);
        initTreePanel();
        initButtons();
        initStatus();
    }
    
    private void initStatus()
    {
        statusPanel = new FadingLabel();
        // Inserting at index 0 puts the overlay first in Swing's z-order, so it paints on top of
        // the tree and button panels that share the container.
        gridContainer.add(statusPanel, 0);
        
        gridLayout.setConstraints(statusPanel, new GridConstraints(0, 0, 1, 2, 100, 100, null,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH));
    }
    
    // Listens for the Escape key and closes the window if pressed
    public void registerCancelKey()
    {
        String cancelName = "CANCEL_ACTION_KEY";

        KeyStroke cancelKey = KeyStroke.getKeyStroke
                              (KeyEvent.VK_ESCAPE, 0, false);

        InputMap inputMap = getRootPane().getInputMap
                            (JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The WHEN_IN_FOCUSED_WINDOW map makes Escape work whichever child component holds focus.
        inputMap.put(cancelKey, cancelName);

        AbstractAction cancelAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Disposes without clearing instance, so getInstance keeps returning this frame
                // afterwards.
                DeviceTreeFrame.this.dispose();
            }
        };

        getRootPane().getActionMap().put(cancelName, cancelAction);
    }

    public void registerHelpKey()
    {
        String helpName = "HELP_ACTION_KEY";

        KeyStroke helpKey = KeyStroke.getKeyStroke
                            (KeyEvent.VK_F1, 0, false);

        InputMap inputMap = getRootPane().getInputMap
                            (JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Same focused-window map as the Escape binding, so F1 opens the application's help from
        // any child component.
        inputMap.put(helpKey, helpName);

        AbstractAction helpAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                TheApp.getTheAppUser().openHelp();
            }
        };

        getRootPane().getActionMap().put(helpName, helpAction);
    }

    private void initTreePanel()
    {
        GridBagLayout tpLayout = new GridBagLayout();
        treePanel = new JPanel(tpLayout);
        treePanel.setOpaque(false);
        initTree();

        treeScroll = new JScrollPane(treePanel,
                                     ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Together with the non-opaque tree panel, the transparent viewport lets the rounded
        // container's background show behind the tree.
        treeScroll.getViewport().setOpaque(false);
        treeScroll.getVerticalScrollBar().setPreferredSize(new Dimension(15, -1));
        treeScroll.getVerticalScrollBar().setFocusable(false);
        treeScroll.getHorizontalScrollBar().setFocusable(false);
        treeScroll.setVerticalScrollBar(new AutoScrollBar(JScrollBar.VERTICAL));
        treeScroll.setHorizontalScrollBar(new AutoScrollBar(JScrollBar.HORIZONTAL));
        treeScroll.setBorder(BorderFactory.createLoweredBevelBorder());

        gridContainer.add(treeScroll);
        gridLayout.setConstraints(treeScroll,
            new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 0, 5), 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH));
    }

    //devices & users
    public void initTree()
    {
        // The model must be rebuilt first because the JTree below is constructed directly from
        // rootNode.
        refreshTree();

        // A new tree is made on every call, so the listener, renderer and selection mode are
        // applied afresh; selection and expansion state from the previous tree are not carried
        // over, and expandAll reopens everything.
        deviceTree = new JTree(rootNode);
        ToolTipManager.sharedInstance().registerComponent(deviceTree);
        deviceTree.addMouseListener(this);
        deviceTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        deviceTree.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot27));
        deviceTree.setCellRenderer(new MessageTreeRenderer());
        // With the root hidden, the visible top-level rows are the share items themselves.
        deviceTree.setRootVisible(false);
        deviceTree.setRowHeight(18);
        expandAll();

        // Removes the previous tree before adding the new one, so repeated refreshes leave exactly
        // one tree in the panel.
        treePanel.removeAll();
        treePanel.add(deviceTree);
        ((GridBagLayout) treePanel.getLayout()).setConstraints(deviceTree,
            new GridConstraints(1, 1, 1, 1, 100, 100, null, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH));
    }


    //the button panel
    private void initButtons()
    {
        buttonLayout = new FlowLayout(FlowLayout.CENTER);
        buttonPanel = new JPanel(buttonLayout);
        buttonPanel.setOpaque(false);

        // Passing this as the listener routes clicks to actionPerformed.
        openButton = new CustomButton(UiStrings.buttonEdit, UiTheme.fontSlot4, Icons.editIcon, this, gridContainer);

        buttonPanel.add(openButton);
        gridContainer.add(buttonPanel);

        gridLayout.setConstraints(buttonPanel,
            new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(0, 5, 5, 5),
                GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL));
    }



    /**
     * Builds a per-person view: one node for each related person other than the current user, with
     * a child for each item the current user shares with that person. The person check uses
     * reference identity.
     */
    private void buildNodesByGroup()
    {
        int i, j;
        Person currentUser = DeviceManager.getCurrentUser();
        Vector shareItems;
        Person person;

        Vector people = currentUser.getRelatedPeople();
        Attribute shareNode;
        DefaultMutableTreeNode groupNode;

        rootNode = new MessageTreeNode();

        for (i = 0; i < people.size(); i++)
        {
            person = (Person) people.elementAt(i);
            if (person == currentUser) continue;

            //create a node for the user
            groupNode = new ReportTreeNode(person);
            rootNode.add(groupNode);

            //get items shared with the user
            shareItems = currentUser.getSharedItemsWith(person);

            //add a node for each shared item
            for (j = 0; j < shareItems.size(); j++)
            {
                shareNode = (Attribute) shareItems.elementAt(j);
                groupNode.add(new ResultNode(0,
                    shareNode));
            }
        }
    }

    /**
     * Builds the per-item view: for every share item in the current user's groups, one child per
     * grant not owned by the current user (identity check); items left with no children are
     * omitted. Example: an item with three grants, one owned by the current user, gets two
     * children and is added; an item whose only grant is the user's own is skipped.
     */
    private void buildNodesByDevice()
    {
        int i, j, k;
        Person currentUser = DeviceManager.getCurrentUser();
        Vector shareItems;
        Attribute attr;
        Vector grants;
        DefaultMutableTreeNode treeNode;
        ShareItem shareItem;
        GroupNode gnode;
        i = 0;
        Vector groups = currentUser.getGroups();
        rootNode = new MessageTreeNode();

        for (i = 0; i < groups.size(); i++)
        {
            gnode = (GroupNode) groups.elementAt(i);
            shareItems = gnode.getChildNodes();
            for (j = 0; j < shareItems.size(); j++)
            {
                shareItem = (ShareItem) shareItems.elementAt(j);
                treeNode = new MessageTreeNode(shareItem);
                grants = shareItem.getGrants();
                for (k = 0; k < grants.size(); k++)
                {
                    attr = (Attribute) grants.elementAt(k);
                    if (attr.getOwner() == currentUser) continue;
                    treeNode.add(new ResultNode(1, attr));
                }
                if (treeNode.getChildCount() > 0)
                {
                    rootNode.add(treeNode);
                }
            }
        }
    }

    public void expandAll()
    {
        int row = 0;

        // getRowCount is read again on each pass because expanding a row inserts its children as
        // new rows, so the downward walk also reaches nested levels. Example: two collapsed items
        // with three grants each start at 2 rows; expanding row 0 gives 5, rows 1 to 3 are leaves,
        // expanding row 4 gives 8.
        while (row < deviceTree.getRowCount())
        {
            deviceTree.expandRow(row);
            row++;
        }
    }

    private void refreshTree()
    {
        // Only the per-item view is used when the tree is rebuilt.
        buildNodesByDevice();
    }

    //WindowListener
    public void windowClosing(WindowEvent e)
    {
        // Goes through the overridden setVisible, so the hidden state is also written to user
        // preferences.
        setVisible(false);
    }

    public void windowActivated(WindowEvent e)
    {}

    public void windowClosed(WindowEvent e)
    {}

    public void windowDeactivated(WindowEvent e)
    {}

    public void windowDeiconified(WindowEvent e)
    {}

    public void windowIconified(WindowEvent e)
    {}

    public void windowOpened(WindowEvent e)
    {}

    //actionlistener
    public void actionPerformed(ActionEvent ev)
    {
        Object source = ev.getSource();

        if (source == openButton)
        {
            //restore the main frame and switch to tab 3
            TheApp.getTheAppUser().getTopLevelFrame().show();
            // NORMAL clears an iconified state so the restored frame is actually visible before
            // the tab switch.
            TheApp.getTheAppUser().getTopLevelFrame().setExtendedState(JFrame.NORMAL);
            // Tab index 3 on the owner given at construction.
            owner.selectTab(3);
        }
    }

    public void refresh()
    {
        initTree();

        // Revalidates the newly created tree so the panel lays it out.
        deviceTree.revalidate();
    }

    //MouseListener
    public void mouseClicked(MouseEvent evt)
    {
        // getPathForLocation returns null when the click falls below or outside every row, so
        // clicking empty space clears the selection.
        if (deviceTree.getPathForLocation(evt.getPoint().x, evt.getPoint().y) == null)
        {
            deviceTree.getSelectionModel().removeSelectionPaths(
                deviceTree.getSelectionPaths());
            return;
        }
    }

    public void mouseEntered(MouseEvent evt)
    {}

    public void mouseExited(MouseEvent evt)
    {}

    public void mousePressed(MouseEvent evt)
    {
    }

    public void mouseReleased(MouseEvent evt)
    {
    }

    public void setVisible(boolean b)
    {
        // Every show or hide is also recorded in user preferences under the security monitor key.
        super.setVisible(b);

        UserPreferences.getInstance().setBoolean(
            UserPreferences.SHOW_SECURITY_MONITOR.toString(), b, true);
    }

    //RemoteDeviceConnection
    public void receiveRemoteDeviceConnectionInfo(TaskStats[] selectedTasks)
    {
        // The task array is not read; any callback only rechecks whether the service is available.
        updateConnectionState();
    }

    private void updateConnectionState()
    {
        // Returns early when the state is unchanged, so the fade animations run only on
        // transitions.
        if (remoteOnline == Authentication.isServiceAvailable()) return;

        remoteOnline = Authentication.isServiceAvailable();

        if (remoteOnline)
        {
            treeScroll.setEnabled(true);
            buttonPanel.setEnabled(true);
            statusPanel.fadeOut();
        }
        else
        { //Remote access service is unavailable
            treeScroll.setEnabled(false);
            buttonPanel.setEnabled(false);
            statusPanel.fadeIn();
        }
    }
}
