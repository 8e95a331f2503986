/*
 * Shows, in a single-selection table, the devices that other people have shared with the current
 * user, plus an Open button and a right-click menu that act on the selected rows. The constructor
 * hands initialize to the event thread, which builds the header, table, button and menu and then
 * registers with the DeviceManager. reloadItems fills the rows vector, and that vector is the
 * table model's own data, so sorting or reloading it changes what the table shows without copying.
 * Selection changes flow through valueChanged into selectedRows, which openSelected,
 * activateSelected and the menu handlers read. The enabledFlags array remembers what each control
 * should be when the panel is active, so setActive can restore them. refreshTable reloads on the
 * event thread, swaps the table and the empty-message panel, and reselects the device whose id is
 * stored in user preferences.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTMLEditorKit;

import lorlelin.webTop.client.apps.TheApp;

/**
 * This class creates and manages the "their stuff" table.
 */
public class DeviceTablePanel extends RoundedBorderPanel implements ActionListener, MouseListener,
    ListSelectionListener, Refreshable, KeyListener, HyperlinkListener, OwnedPanelBase
{
    /**
     * Placeholder name that getFormattedString replaces with the pricing URL in the note that
     * showPricing sends to the device owner.
     */
    private static final String pricingUrlKey = "PRICING_URL";

    public final static int DEFAULT_MODE = 1;
    public static final int ROW_HEIGHT = 18;
    public static final int MIN_COLUMN_WIDTH = 150;
    public static final int PREFERRED_COLUMN_WIDTH = 150;
    public Object dataLock = new Object();

    private GridBagLayout mainLayout;
    private AntialiasedLabel headerPanel;
    private JScrollPane tableScrollPane;
    private GridBagLayout emptyLayout;
    private JPanel emptyPanel;
    private JPanel filterPanel;
    private CustomButton actionButton;
    /**
     * Row objects handed to the JTable as its data vector. DefaultTableModel reads each element as
     * a row Vector, so every element must be a DeviceHtmlRowSet whose column 0 cell is a
     * DeviceHtmlRow.
     */
    private Vector rows;
    private Vector columnNames = new Vector(10, 10);
    private JTable table;
    /**
     * Index of the column used to order rows, paired with sortDirection (1 or -1). mouseClicked
     * changes both, and SortStatusCellRenderer reads them through the getters to draw the header.
     */
    private int sortColumn;
    private int sortDirection;
    /**
     * Table row indices of the current selection, copied from the JTable by updateSelectionState.
     * No row sorter is installed, so a view index is also an index into rows.
     */
    private int[] selectedRows;
    private DeviceManager controller;
    private JPopupMenu contextMenu;
    private ThemedMenuItem openMenuItem;
    private ThemedMenuItem installMenuItem;
    private ThemedMenuItem detailsMenuItem;
    private ThemedMenuItem deleteMenuItem;
    private DeviceHtmlRowSelectionModel selectionModel;
    private RoundedBorderPanel tableContainer;
    private GridBagLayout containerLayout;
    /**
     * Whether the controls may be enabled at all. When false, setActive has disabled them, and
     * code that enables a control checks this first.
     */
    private boolean active;

    //These flags are used to determine whether we should enable the items in the context menu
    //The get triggered by mouse events on the table and on the button
    private static final int ACTION_BUTTON_FLAG = 0;
    /**
     * Indexes into enabledFlags. The flag at ACTION_BUTTON_FLAG is for the Open button, and each
     * of the others is for the context-menu item of the same name.
     */
    private static final int OPEN_FLAG = 1;
    private static final int DELETE_FLAG = 2;
    private static final int INSTALL_FLAG = 3;
    private static final int DETAILS_FLAG = 4;

    /**
     * Per control, whether it should be enabled once the panel is active. Code updates these even
     * while inactive, so setActive(true) can restore the right state.
     */
    private boolean[] enabledFlags = new boolean[] { true, true, true, true, true};
    private MainTabPanel ownerTab;
    /**
     * Guards the recomputation of selectedRows and of the action button state in
     * updateSelectionState.
     */
    public Object selectionLock = new Object();

    /**
     * Builds the panel.
     */
    private void initialize()
    {
        // The panel starts active, so setActive(true) right after construction changes nothing,
        // while setActive(false) disables everything.
        active = true;
        setGradientIds(8, UiTheme.paletteSlot7,
                4, UiTheme.paletteSlot8);
        setRadius(40);
        setSquareCorners(false, true, true, true);
        setBackground(UiTheme.paletteColor(UiTheme.paletteSlot7));

        // The superclass constructor was given a GridBagLayout, so this cast holds. buildHeader,
        // buildTable and buildFilterPanel all place their parts through mainLayout.
        mainLayout = (GridBagLayout) getLayout();

        // Default sort is ascending on column 1. DeviceHtmlRowSetComparator receives these as
        // (column, direction) from reloadItems.
        sortColumn = 1;
        sortDirection = 1;
        selectedRows = new int[] { 0 };
        // rows must exist before buildTable, because reloadItems fills it and JTable wraps it as
        // model data.
        rows = new Vector(10, 10);

        // Order matters here. buildTable calls bindTabKey, whose action reaches actionButton only
        // when Tab is pressed, and the menus and button must exist before any mouse or selection
        // event can use them.
        buildHeader();
        buildTable();
        buildFilterPanel();
        buildMenus();

        // The controller is first attached here, after the table exists, so no listener callback
        // arrives before the table is built. reloadItems does not rely on this field, because it
        // calls getUserInstance itself.
        controller = DeviceManager.getUserInstance();
        controller.addListener(this);

        // None of the surrounding parts takes focus, so keyboard focus stays on the table, where
        // the Tab and Enter bindings and keyTyped work.
        filterPanel.setFocusable(false);
        headerPanel.setFocusable(false);
        tableScrollPane.setFocusable(false);
        tableScrollPane.getVerticalScrollBar().setFocusable(false);
        setFocusable(false);
    }

    /**
     * Constructor.
     */
    public DeviceTablePanel(MainTabPanel ownerTab)
    {
        // Every component is built inside initialize, so any method touching table, buttons or
        // menus needs initialize to have run first.
        super(new GridBagLayout());
        System.out.println("CREATING THEIR STUFF TAB");
        this.ownerTab = ownerTab;

        // Building is deferred to ThreadUtil's event-thread runner so the Swing components are
        // created and wired on the event dispatch thread.
        ThreadUtil.runOnEventThread(new Runnable()
        {

            public void run()
            {
                runInitialize(DeviceTablePanel.this);
            }
        });
    }

    /**
     * Sets whether all components in this panel should appear
     * active or inactive.
     */
    public void setActive(boolean active1)
    {
        // A call with the current state does nothing, so repeated calls do not re-enable controls
        // whose flag is false.
        if (active1 != active)
        {
            active = active1;

            if (active)
            {
               // Only controls whose remembered flag is true come back. For example, with nothing
               // selected, the ACTION_BUTTON_FLAG entry is false and the Open button stays
               // disabled after reactivation.
               if (enabledFlags[this.ACTION_BUTTON_FLAG])
                    actionButton.setEnabled(true);

                if(enabledFlags[this.OPEN_FLAG])
                    openMenuItem.setEnabled(true);

                if(enabledFlags[this.DELETE_FLAG])
                    deleteMenuItem.setEnabled(true);

                if(enabledFlags[this.INSTALL_FLAG])
                    installMenuItem.setEnabled(true);

                if(enabledFlags[this.DETAILS_FLAG])
                    detailsMenuItem.setEnabled(true);
            }
            else
            {
                actionButton.setEnabled(false);
                openMenuItem.setEnabled(false);
                deleteMenuItem.setEnabled(false);
                installMenuItem.setEnabled(false);
                detailsMenuItem.setEnabled(false);
                // Passing false tells the popup that it has left the menu selection path, which
                // for a popup menu hides it if it is showing.
                contextMenu.menuSelectionChanged(false);
            }
        }
    }

    /**
     * Stops listening to the controller.
     */
    public void registerView()
    {
        // Removes this panel from the controller's listeners, undoing the addListener call in
        // initialize, so controller notifications stop reaching it.
        controller.removeListener(this);
    }

    /**
     * Gets the preferred size of this panel.
     *
     * @return The preferred size.
     */
    public Dimension getPreferredSize()
    {
        Dimension preferredSize = super.getPreferredSize();

        // Caps the height at 500 while keeping the width. A computed 720 becomes 500, and 300 is
        // returned unchanged.
        if (preferredSize.height > 500)
            preferredSize.height = 500;

        return preferredSize;
    }

    /**
     * Reloads the list of devices.
     */
    synchronized private void reloadItems()
    {
        // Synchronized on the panel. It empties and refills the same Vector the table model holds,
        // so callers must fire a model change afterwards, as refreshTable does.
        rows.removeAllElements();

        DeviceManager userSession = DeviceManager.getUserInstance();
        Person currentUser = DeviceManager.getCurrentUser();
        // Rows come from each person in the current user's getOtherPeople list, grouped by owner
        // in list order before sorting.
        Vector ownerList = currentUser.getOtherPeople();

        for (int l = 0; l < ownerList.size(); ++l)
        {
            Person currentOwner = (Person) ownerList.elementAt(l);
            Vector sharedDevices = userSession.getUsers().getDevicesOfUser(
                currentUser, currentOwner);

            for (int i = 0; i < sharedDevices.size(); ++i)
            {
                ShareItem currentDevice = (ShareItem) sharedDevices
                    .elementAt(i);

                //Checking if the devices is enabled or disabled
                if (HealthFlags.isEnabledFor(currentDevice))
                {
                    // Only devices that HealthFlags reports as enabled become rows. Each is
                    // wrapped in a DeviceHtmlRowSet, which supplies the cells the table renders.
                    DeviceHtmlRowSet htmlDevice = new DeviceHtmlRowSet(
                        currentDevice);

                    rows.addElement(htmlDevice);
                }
            }
        }

        // Reapplies the user's last chosen order, so a reload does not fall back to the list order
        // built above.
        sortRows(sortColumn, sortDirection);
    }

    /**
     * Creates the header that tells the function of the panel.
     */
    private void buildHeader()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setOpaque(false);
        headerPanel = new AntialiasedLabel(
            UiStrings.theirStuffTabBlurb, UiTheme.fontSlot13);
        headerPanel.setOpaque(false);
        headerPanel.setAntialias(true);
        panel.add(headerPanel);
        add(panel);
        // Row 0 of the main grid, spanning horizontally with no vertical weight, so extra height
        // goes to the table area below it.
        mainLayout.setConstraints(panel, new GridConstraints(0, 0, 1, 1,
                100, 0, new Insets(10, 3, 10, 0),
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
    }

    /**
     * Creates the table where the devices are displayed.
     */
    private void buildTable()
    {
        // The two leading headers are the icon ids turned into text, which SortStatusCellRenderer
        // receives as header values.
        columnNames.addElement(Integer.toString(Icons.hiddenColumnHeader));
        columnNames.addElement(Integer.toString(Icons.iconColumnHeader));
        columnNames.addElement(UiStrings
            .getString(UiStrings.theirStuffTabTableColumnHeaderDeviceName));
        // Filled before the JTable is built, so the model starts with the current rows and
        // rows.size() below decides which panel to show.
        reloadItems();

        // JTable(Vector, Vector) builds a DefaultTableModel around rows and columnNames. Later
        // sorts and reloads of rows show up in the table after a repaint or a model event.
        table = new JTable(rows, columnNames);
        table.setRowHeight(DeviceTablePanel.ROW_HEIGHT);
        table.setOpaque(false);

        // The custom selection model is installed before the listener is added, so valueChanged
        // hears this model's events and mouseClicked can read its lead index.
        selectionModel = new DeviceHtmlRowSelectionModel(table, false);
        table.setSelectionModel(selectionModel);

        configureColumns();
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().addMouseListener(this);
        table.addMouseListener(this);
        table.addKeyListener(this);
        // Each selection change calls updateSelectionState, which keeps selectedRows and the Open
        // button current.
        table.getSelectionModel().addListSelectionListener(this);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setDragEnabled(false);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(1, 0));
        // Single selection means selectedRows holds at most one index, although the loops over it
        // are written for any count.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        bindTabKey();
        bindEnterKey();

        buildEmptyPanel();
        containerLayout = new GridBagLayout();
        tableContainer = new RoundedBorderPanel(containerLayout);
        tableContainer.setGradientIds(8, UiTheme.paletteSlot51,
                4, UiTheme.paletteSlot52);
        tableContainer.setBackgroundImage(
            Icons.tableBackground, 4);

        // tableContainer was created just above and has no children yet, so of each pair below the
        // branch that adds to an empty container is the one taken here. refreshTable repeats this
        // swap later.
        if (rows.size() == 0)
        {
            //display the empty panel within the tableContainer
            if(tableContainer.getComponents().length == 0)
            {
                tableContainer.add(emptyPanel);
                containerLayout.setConstraints(emptyPanel,
                        new GridConstraints(0, 0, 1, 1,
                            100, 100, new Insets(0, 0, 0, 0),
                            GridBagConstraints.CENTER,GridBagConstraints.BOTH));
            }
            else
            //if the table component is displayed - remove it and display the empty panel
            if(tableContainer.getComponent(0) == table)
            {

                tableContainer.remove( table );
                tableContainer.add(emptyPanel);
                containerLayout.setConstraints(emptyPanel,
                        new GridConstraints(0, 0, 1, 1,
                            100, 100, new Insets(0, 0, 0, 0),
                            GridBagConstraints.CENTER,GridBagConstraints.BOTH));
            }
        }
        else
            //if there are no components in the tableContainer display the table
            if(tableContainer.getComponents().length==0)
            {
                tableContainer.add(table);
                containerLayout.setConstraints(table,
                        new GridConstraints(0, 0, 1, 1,
                            100, 100, new Insets(0, 0, 0, 0),
                            GridBagConstraints.CENTER,GridBagConstraints.BOTH));
            }
            else
                //if the original tableContainer component is displayed - remove it and display the table
                if(tableContainer.getComponent(0)==emptyPanel)
                {
                    tableContainer.remove(emptyPanel);
                    tableContainer.add(table);
                    containerLayout.setConstraints(table,
                            new GridConstraints(0, 0, 1, 1,
                                100, 100, new Insets(0, 0, 0, 0),
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH));
                }
        // The vertical scrollbar is always shown, so the table width does not jump when rows are
        // added past the visible height.
        tableScrollPane = new JScrollPane(tableContainer,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.addMouseListener(this);
        tableScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        // The default scrollbars are replaced with AutoScrollBar instances, so later code that
        // touches the scrollbars works on these.
        tableScrollPane.setVerticalScrollBar(new AutoScrollBar(
                AutoScrollBar.VERTICAL));
        tableScrollPane.setHorizontalScrollBar(new AutoScrollBar(
                AutoScrollBar.HORIZONTAL));
        tableScrollPane.setOpaque(false);
        tableScrollPane.setBackground(UiTheme.paletteColor(
                UiTheme.paletteSlot22));

        add(tableScrollPane);
        // Row 1 of the main grid with weights 100 in both directions, so the table area takes all
        // spare space between the header and the button row.
        mainLayout.setConstraints(tableScrollPane, new GridConstraints(0, 1, 1, 1, 100,
                100, new Insets(5, 5, 5, 5),
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH));
    }

    /**
     * Builds the panel containing the message displayed in when there are no existing devices
     */
    private void buildEmptyPanel()
    {
        //Building the panel
        emptyLayout = new GridBagLayout();
        // The empty panel is non-opaque, so the table container's gradient and background image
        // show through it.
        emptyPanel = new JPanel( emptyLayout );
        emptyPanel.setOpaque(false);
        HtmlTextPane emptyMessage = new HtmlTextPane();
        emptyMessage.setEditable(false);
        emptyMessage.setEditorKit(new HTMLEditorKit());
        emptyMessage.addHyperlinkListener(this);
        emptyMessage.setOpaque(false);
        // A null cursor makes the text pane use its parent's cursor.
        emptyMessage.setCursor(null);
        // The pane is read-only and has this panel as hyperlink listener, so an activated link in
        // its HTML goes to hyperlinkUpdate.
        emptyMessage.setFont( UiTheme.getFont(UiTheme.fontSlot4));

        // the registration URL is substituted, but the message text stays empty
        URLManager.substituteInUrl("URL_INVITEE_REGISTRATION",
            "%%encryptedUserItemID%%",
            PropertyFile.toHex(PropertyFile.encryptInt(DeviceManager.getUserId())));
        emptyMessage.setText("");
        emptyPanel.add(emptyMessage);
        // The message fills the empty panel with 10-pixel margins on each side and is anchored
        // top-left.
        emptyLayout.setConstraints(emptyMessage, new GridBagConstraints(0, 0, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10,10,10,10), 0, 0));
    }

    /**
     * Binds the enter key within the table to an empty action.
     */
    private void bindEnterKey()
    {
        // Mapping Enter to a do-nothing action replaces JTable's default Enter binding, so the
        // selection does not move down a row. keyTyped still sees the typed Enter and opens the
        // selection.
        AbstractAction tableRowDoubleClickAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
            }
        };

        // Registered under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it also applies while a child of
        // the table holds focus.
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        table.getActionMap().put("CustomAction", tableRowDoubleClickAction);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "CustomAction");
    }


    /**
     * Allows pressing the tab key within the table.
     */
    private void bindTabKey()
    {
        // move the focus to the action button
        AbstractAction tabAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Goes through the static accessor, because this runs inside an anonymous action
                // class.
                DeviceTablePanel.getActionButton(DeviceTablePanel.this).requestFocus();
            }
        };

        // This replaces JTable's default Tab handling, which moves between cells, so Tab leaves
        // the table for the Open button.
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        table.getActionMap().put("TabAction", tabAction);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "TabAction");
    }

    /**
     * Configures the columns of the devices table.
     */
    private void configureColumns()
    {
        // One header renderer instance is shared by all three columns. It is given this panel so
        // it can read the sort state for every header.
        SortStatusCellRenderer headerRenderer = new SortStatusCellRenderer(this);
        table.getTableHeader().getColumnModel().getColumn(0).setCellRenderer(
            new TunnelCellRenderer());
        table.getTableHeader().getColumnModel().getColumn(0).setHeaderRenderer(
            headerRenderer);
        // Column 0 is pinned at 1 pixel wide and cannot be resized, so it is in effect hidden
        // while its cell still holds the DeviceHtmlRow the rest of the code reads.
        table.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(1);
        table.getTableHeader().getColumnModel().getColumn(0).setMinWidth(1);
        table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(1);
        table.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
        // Removing the default editor for each column's class, together with the null cell editor
        // on column 2, keeps a double-click from starting a cell edit, so it reaches mouseClicked
        // instead.
        table.setDefaultEditor(table.getColumnClass(0), null);

        table.getTableHeader().getColumnModel().getColumn(1).setCellRenderer(
            new TunnelCellRenderer());
        table.getTableHeader().getColumnModel().getColumn(1).setHeaderRenderer(
            headerRenderer);
        // The icon column is fixed at ROW_HEIGHT (18) pixels, giving a square cell that matches
        // the row height.
        table.getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(
            DeviceTablePanel.ROW_HEIGHT);
        table.getTableHeader().getColumnModel().getColumn(1).setMinWidth(
            DeviceTablePanel.ROW_HEIGHT);
        table.getTableHeader().getColumnModel().getColumn(1).setMaxWidth(
            DeviceTablePanel.ROW_HEIGHT);
        table.getTableHeader().getColumnModel().getColumn(1).setResizable(false);
        table.setDefaultEditor(table.getColumnClass(1), null);

        table.getTableHeader().getColumnModel().getColumn(2).setCellRenderer(
            new TunnelCellRenderer());
        table.getTableHeader().getColumnModel().getColumn(2).setHeaderRenderer(
            headerRenderer);

        // Raises only a narrower preferred width. For example, a default 75 becomes 150, and a
        // width of 200 stays. AUTO_RESIZE_LAST_COLUMN then lets this column absorb width changes.
        if (table.getTableHeader().getColumnModel().getColumn(2).getPreferredWidth() < PREFERRED_COLUMN_WIDTH)
            table.getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(DeviceTablePanel.PREFERRED_COLUMN_WIDTH);

        table.getTableHeader().getColumnModel().getColumn(2).setCellEditor(
            null);
        table.setDefaultEditor(table.getColumnClass(2), null);
    }

    /**
     * Sets up the filter panel at the bottom of the panel.
     */
    private void buildFilterPanel()
    {
        GridBagLayout filterPanelLayout = new GridBagLayout();
        filterPanel = new JPanel(filterPanelLayout);
        filterPanel.setOpaque(false);

        actionButton = new CustomButton(UiStrings.buttonOpen,
            UiTheme.fontSlot4, Icons.openButtonIcon);
        actionButton.addActionListener(this);
        // Nothing is selected yet, so the button starts disabled and its flag is false. This keeps
        // setActive(true) from turning it on before a valid selection exists.
        enabledFlags[this.ACTION_BUTTON_FLAG] = false;
        actionButton.setEnabled(false);
        filterPanel.add(actionButton);
        // Grid column 2 of the filter panel with horizontal weight and EAST anchor, so the button
        // sits at the right edge.
        filterPanelLayout.setConstraints(actionButton,
            new GridConstraints(2, 0, 1, 1, 100, 0, new Insets(0, 0, 0, 0),
                GridBagConstraints.EAST, GridBagConstraints.NONE));

        add(filterPanel);
        mainLayout.setConstraints(filterPanel,
            new GridConstraints(0, 2, 1, 1, 100, 0, new Insets(7, 10, 5, 25),
                GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL));
    }

    /**
     * Creates the context menu's four items, each given this panel and the menu. actionPerformed
     * tells them apart by comparing the event source with these fields, and mouseClicked enables
     * them before showing the menu.
     */
    private void buildMenus()
    {
        contextMenu = new JPopupMenu();

        openMenuItem = new ThemedMenuItem(UiStrings.contextMenuOpen,
            UiTheme.fontSlot4, this, contextMenu);

        installMenuItem = new ThemedMenuItem(UiStrings.contextMenuShareWith,
            UiTheme.fontSlot4, this, contextMenu);

        deleteMenuItem = new ThemedMenuItem(
            UiStrings.contextMenuRemoveMyPermissions,
            UiTheme.fontSlot4, this, contextMenu);

        detailsMenuItem = new ThemedMenuItem(
            UiStrings.contextMenuShowProperties,
            UiTheme.fontSlot4, this, contextMenu);

        add(contextMenu);
    }

    /**
     * Handles events from menu items and the action button.
     */
    public void actionPerformed(ActionEvent e)
    {

        // The Open button and the Open menu item do the same thing. Both pass through
        // openSelected, which skips disabled rows.
        if (e.getSource() == actionButton)
        {
            openSelected();
        }
        else
            if (e.getSource() == openMenuItem)
            {
                openSelected();
            }
            else
                if (e.getSource() == installMenuItem)
                {
                    activateSelected();
                }
                else
                    if (e.getSource() == detailsMenuItem)
                    {
                        // getSelectedDevices builds its list from selectedRows in the same order,
                        // so items.elementAt(i) and rows.elementAt(selectedRows[i]) refer to the
                        // same row. That row supplies the state passed to the edit dialog.
                        Vector items = getSelectedDevices();

                        for (int i = 0; i < items.size(); i++)
                        {
                            ShareItem currentDevice = (ShareItem) items.elementAt(i);
                            DeviceHtmlRowSet currentRow = (DeviceHtmlRowSet) rows.elementAt(
                                selectedRows[i]);
                            DeviceEditDialog.editDeviceMode(TheApp
                                .getTheAppUser().getTopLevelFrame(),
                                currentDevice, currentRow.getState());
                        }
                    }
                    else
                        if (e.getSource() == deleteMenuItem)
                        {
                        	Vector items = getSelectedDevices();
                        	
                        	int hi;
                        	ShareItem someDevice;
                        	String sureRemovePerms;

                            for(hi = 0; hi < items.size(); hi++)
                            {
                            	someDevice = (ShareItem) items.elementAt(hi);
                            	
                            	// Builds a prompt of the form "<localized question> <device
                            	// name>?" for each device, so each removal is confirmed on its
                            	// own.
                            	sureRemovePerms = new StringBuffer(UiStrings.getString(UiStrings.theirStuffTabSureRemovePermissions).toString())
                            	    .append(" ").append(someDevice.getName()).append("?").toString();
                            	
                            	// Only a Yes answer removes the grant. No, or closing the dialog,
                            	// leaves the device and moves on to the next one.
                            	if(Dialogs.showTitledYesNo(null,
                                		new ResolvedName(UiTheme.internationalizeText2(sureRemovePerms,true,false)),
                                		UiStrings.theirStuffTabConfirmRemove,
                                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                                {
                                    // remove your permissions to this device
                                    DeviceTablePanel.sendCommand(DeviceManager.getCurrentUser(), someDevice);
                                    // Invalidates and repaints the top-level frame after each
                                    // removal, so it is laid out and painted again.
                                    TheApp.getTheAppUser().getTopLevelFrame().invalidate();
                                    TheApp.getTheAppUser().getTopLevelFrame().repaint();
                                }
                            }
                    }
    }

    /**
     * Clears the selection highlighting.
     */
    private void clearRowSelection()
    {
        // Clears the highlight flag on every row, so after mousePressed sets one, at most one row
        // is highlighted.
        for (int i = 0; i < rows.size(); i++)
        {
            ((DeviceHtmlRowSet) rows.elementAt(i)).setHighlighted(false);
        }
    }

    /**
     * User just pressed the mouse button.
     */
    public void mousePressed(MouseEvent e)
    {


        // Acts only when the event source is a row set itself. Events from the table, its header
        // or the scroll pane fail this check and leave the highlights alone.
        if (e.getSource() instanceof DeviceHtmlRowSet)
        {
            DeviceHtmlRowSet deviceRow = (DeviceHtmlRowSet) e.getSource();
            clearRowSelection();
            deviceRow.setHighlighted(true);
        }
    }

    /**
     * Handles clicks on the table header, on the table rows and the context menu.
     */
    public void mouseClicked(MouseEvent e)
    {


        if (e.getButton() == MouseEvent.BUTTON1)
        {
            // save current selection...
            saveSelection();

            if (e.getSource() == table.getTableHeader())
            {
                int column = table.getTableHeader().getColumnModel().getColumnIndexAtX(
                    e.getX());

                // A click on the sorted column flips the direction, and a click on another column
                // makes it the ascending sort column. For example, with column 1 ascending,
                // clicking column 1 gives -1, and clicking column 2 gives column 2 with 1.
                if (column == sortColumn)
                {
                    if (sortDirection == 1)
                        sortDirection = -1;
                    else
                        sortDirection = 1;
                }
                else
                {
                    sortColumn = column;
                    sortDirection = 1;
                }

                sortRows(sortColumn, sortDirection);
            }
            else
                if (e.getSource() == table)
                {
                    // The first click of a double-click has already selected the row through the
                    // table, so getSelectedRow returns the clicked row here.
                    if (e.getClickCount() == 2)
                    {
                        int selectedCell = table.getSelectedRow();

                        if ((selectedCell > -1)
                                && (selectedCell < table.getModel().getRowCount()))
                        {
                            Object currentSet = table.getModel().getValueAt(selectedCell,
                                0);

                            if ((selectedCell >= 0) && (currentSet != null)
                                    && (currentSet instanceof DeviceHtmlRow))
                            {
                                DeviceHtmlRow currentRow = (DeviceHtmlRow) currentSet;
                                int rowId = ((DeviceHtmlRowSelectionModel) table
                                    .getSelectionModel()).getLeadIndex();

                                // The row must also be the lead row of the custom selection model,
                                // so the open happens only when both views of the selection agree.
                                if (table.getModel().getValueAt(rowId, 0) == currentRow)
                                {
                                    // A disabled row shows an information message instead of
                                    // opening. openSelected would skip such a row anyway.
                                    if (currentRow.owner.enabled)
                                    {
                                        openSelected();
                                   }
                                    else
                                    {
                                        Dialogs.showKeyedMessage(
                                            this,
                                            UiStrings.cantOpenDisabledItemsMessage,
                                            UiStrings.cantOpenDisabledItemsTitle,
                                            JOptionPane.INFORMATION_MESSAGE);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                    if (e.getSource() == this.tableScrollPane)
                    {
                    }

        }
        else
            if (e.getButton() == MouseEvent.BUTTON3)
            {

                // Right-clicks on an empty area show no menu, because rowAtPoint returns -1 there.
                if (table.rowAtPoint(e.getPoint()) != -1)
                {
                    // Without Ctrl, the clicked row becomes the selection. That fires valueChanged
                    // at once, so the loop below reads the updated selectedRows. With Ctrl held,
                    // the existing selection is kept.
                    if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == 0)
                    {
                        table.setRowSelectionInterval(table
                            .rowAtPoint(e.getPoint()), table
                            .rowAtPoint(e.getPoint()));
                    }

                    //preparing the context menu

                    enabledFlags[this.OPEN_FLAG] = false;
                    // Open starts disabled and is turned on if any selected row is enabled. The
                    // other three start enabled and any selected row can turn them off.
                    openMenuItem.setEnabled(false);

                    enabledFlags[this.DELETE_FLAG] = true;
                    if (active)
                        deleteMenuItem.setEnabled(true);

                    enabledFlags[this.INSTALL_FLAG] = true;
                    if (active)
                        installMenuItem.setEnabled(true);

                    enabledFlags[this.DETAILS_FLAG] = true;
                    if (active)
                        detailsMenuItem.setEnabled(true);


                    for (int i = 0; i < selectedRows.length; ++i)
                    {

                        Person currentPerson = DeviceManager.getCurrentUser();
                        DeviceHtmlRowSet row = (DeviceHtmlRowSet) rows.elementAt(
                            this.selectedRows[i]);

                        //Checking if the items is enabled

                        if (row.enabled)
                        {
                            enabledFlags[this.OPEN_FLAG] = true;
                            if (active)
                                openMenuItem.setEnabled(true);
                        }

                        // Remove permissions is turned off when the current user is the owner of a
                        // selected device, compared against the parent's title.
                        if (currentPerson.equals(row.getDevice().getParent()
                                .getTitle()))
                        {

                            enabledFlags[this.DELETE_FLAG] = false;
                            deleteMenuItem.setEnabled(false);

                        }

                        // Share with is turned off when the current user lacks permission 1 on a
                        // selected device, or when that row's state is 4.
                        if (!PermissionList.hasPermission(currentPerson, row
                                .getDevice(), 1))
                        {

                            enabledFlags[this.INSTALL_FLAG] = false;
                            installMenuItem.setEnabled(false);

                        }

                        if (row.getState() == 4)
                        {

                            enabledFlags[this.INSTALL_FLAG] = false;
                            installMenuItem.setEnabled(false);

                        }
                    }
                    // The menu opens at the click point relative to the component that received
                    // the click.
                    contextMenu.show(e.getComponent(), e.getX(), e.getY());

                }
            }
    }

    /**
     * Removes the grant of the given user to the device and flushes the journal.
     */
    private static boolean sendCommand(Person currentUser, ShareItem device)
    {
        // The user and the device are looked up again by id in the session's own tables, so the
        // grant found is the session's record rather than the passed objects.
        DeviceManager userSession = DeviceManager.getUserSession();
        UserList users = userSession.getUsers();
        DeviceTable devices = userSession.getDevices();
        GrantList links = userSession.getLinks();
        PermissionList bindings = userSession.getBindings();

        Attribute grant = links.findGrant(users.getUser(currentUser.getId()),
            devices.getDeviceById(device.getId()));
        // The grant's permissions are deleted, then the grant, and the journal is flushed; flush's
        // result is returned.
        bindings.saveAll(bindings.getPermissionsForGrant(grant));
        grant.delete();
        // Flushing the journal with true is the last step of the removal, and its result becomes
        // the method's return value.
        return userSession.getJournal().flush(true);
    }

    /**
     * Opens all selected device link active items.
     */
    public void openSelected()
    {
        // With an empty selection nothing happens. Otherwise only enabled rows are opened, through
        // getEnabledDevices.
        if (this.selectedRows.length > 0)
        {
            Vector items = getEnabledDevices();

            for (int i = 0; i < items.size(); ++i)
            {
                ShareItem currentDevice = (ShareItem) items.elementAt(i);
                // When canMove is false, the device opens only after its grant is unlocked. When
                // it is true, the owner is notified and the user is told that the owner must
                // upgrade.
                if (!currentDevice.canMove())
                {
                    Attribute selectedLink = controller.getLinks().findGrant(
                        DeviceManager.getCurrentUser(), currentDevice);

                    // A locked grant offers the acceptance screen first. With OK_CANCEL_OPTION,
                    // the OK button returns 0, the same value as YES_OPTION, so OK opens the
                    // NotesTab.
                    if (!selectedLink.isUnlocked())
                    {
                        //display the notes/acceptance screen
                        if (Dialogs
                            .showChoice(TheApp.getTheAppUser()
                                .getTopLevelFrame(),
                                UiStrings.needToAcceptInvitationMessage,
                                UiStrings.needToAcceptInvitationTitle,
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            NotesTab notesAndAcceptanceScreen = NotesTab
                                .getInstance(TheApp.getTheAppUser()
                                    .getTopLevelFrame(), selectedLink);
                            notesAndAcceptanceScreen.setVisible(true);
                        }
                    }
                    else
                        TheApp.getTheAppUser().openDevice(currentDevice);
                }
                else
                {
                    // ask the owner to upgrade
                    showPricing(currentDevice.getParent().getTitle());
                    
                    // The device title fills the DEVICE_TYPE placeholder of the upgrade message
                    // shown to the user.
                    String n = currentDevice.getTitle();

                    //notify user with message dialog
                    Dialogs.showTitledMessage(
                    		TheApp.getTheAppUser().getTopLevelFrame(),
                    		new ResolvedName(UiTheme.internationalizeText2(
                    		    UiStrings.getFormattedString(UiStrings.ownerNeedsToUpgradeMessage, "DEVICE_TYPE", n),
                    		    true, false)),
                            UiStrings.ownerNeedsToUpgradeTitle,
                            JOptionPane.PLAIN_MESSAGE);
                }
            }
        }
    }

    /**
     * Adds a note addressed to the given person whose text carries the annual pricing URL in place
     * of the PRICING_URL placeholder, then flushes the journal so the note is written out.
     */
    private void showPricing(Person userID)
    {
        // queue an upgrade request for the owner
        String url = PricingLinks.annualPricingUrl();

        DeviceManager session = DeviceManager.getUserSession();

        session.getExtras().createNote(userID,
            1000,
            2000,
            UiStrings.getFormattedString(UiStrings.upgradeUserTriedToUseYourShare,
                pricingUrlKey,
                url).toString(),
            "",
            1000);

        session.getJournal().flush(true);
    }

    /**
     * To work on an selected device link active item.
     */
    public void activateSelected()
    {
        // Like openSelected, but it works on every selected row, enabled or not, and an unlocked
        // grant leads to the assign-users dialog.
        if (this.selectedRows.length > 0)
        {
            Vector items = getSelectedDevices();

            for (int i = 0; i < items.size(); i++)
            {
                Attribute selectedLink = controller.getLinks().findGrant(
                    DeviceManager.getCurrentUser(),
                    (ShareItem) items.elementAt(i));

                Person currentUser = DeviceManager.getCurrentUser();
                // The owner is taken from the grant's category parent, the same source
                // openSelected uses for the pricing note.
                Person owner = selectedLink.getCategory().getParent().getTitle();

                // The lock check and acceptance prompt match openSelected. Here OK on the choice
                // dialog also compares equal to YES_OPTION.
                if (!selectedLink.getCategory().canMove())
                {
                    if (!selectedLink.isUnlocked())
                    {
                        //display the notes/acceptance screen
                        if (Dialogs.showChoice(null, UiStrings.needToAcceptInvitationMessage, UiStrings.needToAcceptInvitationTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            NotesTab notesAndAcceptanceScreen = null;
                            notesAndAcceptanceScreen = NotesTab.getInstance(TheApp.getTheAppUser().getTopLevelFrame(), selectedLink);
                            notesAndAcceptanceScreen.setVisible( true );
                        }
                    }
                    else
                    {
                        AssignUsersDialog.showAssignDialog(TheApp.getTheAppUser().getTopLevelFrame(), (ShareItem) items.elementAt(i));
                    }
                }
                else
                if (owner.equals(currentUser)) 
                    PricingLinks.showPricing(3);
                else 
                    {
                    Dialogs.showMessage(TheApp.getTheAppUser().getTopLevelFrame(), UiStrings.cantAccessOwnerIsLimited);
                }
            }
        }
    }

    /**
     * Returns a collection of all selected and enabled (active) items.
     *
     * @return All selected and enabled (active) items.
     */
    public Vector getEnabledDevices()
    {
        // Collects the devices of selected rows whose enabled flag is set, in selectedRows order.
        // With no selection the result is empty.
        Vector focusedOwners = new Vector(0, 1);

        for (int i = 0; i < selectedRows.length; i++)
        {
            DeviceHtmlRowSet currentRow = (DeviceHtmlRowSet) rows
                .elementAt(selectedRows[i]);

            if (currentRow.enabled)
                focusedOwners.add((ShareItem) currentRow.getDevice());
        }

        return focusedOwners;
    }

    /**
     * Returns a collection of all selected items.
     *
     * @return All selected items.
     */
    public Vector getSelectedDevices()
    {
        // Same walk as getEnabledDevices without the enabled filter. The list lines up one-to-one
        // with selectedRows, which the details handler relies on.
        Vector focusedOwners = new Vector(0, 1);

        for (int i = 0; i < selectedRows.length; i++)
        {
            DeviceHtmlRowSet currentRow = (DeviceHtmlRowSet) rows
                .elementAt(selectedRows[i]);
            focusedOwners.add((ShareItem) currentRow.getDevice());
        }

        return focusedOwners;
    }

    /**
     * Returns the item under the specified point.
     *
     * @param p The point.
     *
     * @return The item under the point.
     */
    public ShareItem getDeviceAt(Point p)
    {
        // rowAtPoint returns -1 outside every row, and the method then returns null. Otherwise the
        // view index reads rows directly, since no sorter reorders the view.
        int rowIndex = table.rowAtPoint(p);

        if (rowIndex < 0)
            return null;

        DeviceHtmlRowSet row = (DeviceHtmlRowSet) rows.elementAt(rowIndex);

        return row.getDevice();
    }


    /**
     * Sorts the devices table.
     */
    public void sortRows(int column, int direction)
    {
        // Sorts the model's own data vector in place, so a repaint is enough to show the new
        // order. direction is 1 or -1 as set in mouseClicked.
        Collections.sort(rows, new DeviceHtmlRowSetComparator(column, direction));

        repaint();
    }

    /**
     * Returns the current sort column, as required by the SortStatusCellRenderer for the table headers.
     */
    public int getSortColumn()
    {
        return sortColumn;
    }

    /**
     * Returns the current sort direction, as required by the SortStatusCellRenderer for the table headers.
     */
    public int getSortDirection()
    {
        return sortDirection;
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {

    }

    /**
     * Every selection event, including ones caused by setRowSelectionInterval in code, passes
     * through here.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        updateSelectionState();
    }

    private void updateSelectionState()
    {
        synchronized (selectionLock)
        {
            // Copies the JTable's current selection, which replaces the placeholder {0} set in
            // initialize.
            this.selectedRows = table.getSelectedRows();

            if (selectedRows.length > 0)
            {
                // Each pass overwrites the button state, so the last selected row decides it. In
                // single-selection mode that is the only row.
                for (int i = 0; i < selectedRows.length; i++)
                {
                    // Column 0 of each row holds a DeviceHtmlRow whose owner is the row set, and
                    // the row set's enabled flag decides the button.
                    if (((DeviceHtmlRow) table.getValueAt(selectedRows[i],
                            0)).owner.enabled)
                    {
                        enabledFlags[this.ACTION_BUTTON_FLAG] = true;

                        if (active)
                            actionButton.setEnabled(true);
                    }
                    else
                    {
                        enabledFlags[this.ACTION_BUTTON_FLAG] = false;
                        actionButton.setEnabled(false);
                    }
                }
            }
            else
            {
                enabledFlags[this.ACTION_BUTTON_FLAG] = false;
                actionButton.setEnabled(false);
            }
        }
    }

    /**
     * Everything runs later on the event thread, so callers on other threads can request a
     * refresh. The rows vector is refilled, then the model is told all data changed.
     */
    public void refreshTable()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                reloadItems();
                ((DefaultTableModel) getTable(DeviceTablePanel.this)
                    .getModel()).fireTableDataChanged();

                //Judge whether the empty panel has to be removed or added back
                if (DeviceTablePanel.getItems(DeviceTablePanel.this).size() == 0)
                {
                    //display the empty panel within the tableContainer
                    if (DeviceTablePanel.getTableContainer(DeviceTablePanel.this)
                            .getComponents().length > 0)
                        //if the table is displayed - remove it and display the empty panel
                        if (DeviceTablePanel.getTableContainer(DeviceTablePanel.this)
                                .getComponent(0) == DeviceTablePanel.getTable(DeviceTablePanel.this))
                        {
                            // The empty panel is added in any case. Adding a component that is
                            // already in this container moves it rather than adding it twice, so
                            // the container keeps a single child.
                            DeviceTablePanel.getTableContainer(DeviceTablePanel.this)
                                .remove(DeviceTablePanel.getTable(DeviceTablePanel.this));
                        }
                    DeviceTablePanel.getTableContainer(DeviceTablePanel.this).add(DeviceTablePanel.getEmptyPanel(DeviceTablePanel.this));
                    DeviceTablePanel.getContainerLayout(DeviceTablePanel.this).setConstraints(DeviceTablePanel.getEmptyPanel(DeviceTablePanel.this),
                            new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0),
                                GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH));
                }
                else
                {
                    //if the empty panel is  displayed - remove it and display the table
                    if (DeviceTablePanel.getTableContainer(DeviceTablePanel.this).getComponents().length > 0)
                        if (DeviceTablePanel.getTableContainer(DeviceTablePanel.this).getComponent(0) == DeviceTablePanel.getEmptyPanel(DeviceTablePanel.this))
                            DeviceTablePanel.getTableContainer(DeviceTablePanel.this).remove(DeviceTablePanel.getEmptyPanel(DeviceTablePanel.this));
                    // Mirrors the empty case: the placeholder is removed if it is showing, then
                    // the table is added, or moved if it is already present, with the same
                    // full-size constraints.
                    DeviceTablePanel.getTableContainer(DeviceTablePanel.this).add(DeviceTablePanel.getTable(DeviceTablePanel.this));
                    DeviceTablePanel.getContainerLayout(DeviceTablePanel.this)
                        .setConstraints(DeviceTablePanel.getTable(DeviceTablePanel.this),
                            new GridConstraints(0, 0, 1, 1, 100, 100,
                                new Insets(0, 0, 0, 0), GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH));
                }

                // Only the vertical scrollbar is repainted explicitly, so its extent reflects the
                // new row count.
                DeviceTablePanel.getScrollPane(DeviceTablePanel.this).getVerticalScrollBar().repaint();
                // restoreSelection queues its own later task, so the reselect runs after this
                // reload and swap have finished.
                restoreSelectionOf(DeviceTablePanel.this);
            }
        });
    }

    public void refresh()
    {
        // Goes through refreshTable, so the reload and panel swap run on the event thread.
        refreshTable();
    }

    private void saveSelection()
    {
        int index = table.getSelectedRow();

        // Skips saving when there is no selection (-1) or the index is outside the table. A device
        // id of -1 is not stored either.
        if ((index > -1) && (index < table.getRowCount()))
        {
            DeviceHtmlRow currentRow = (DeviceHtmlRow) table.getModel().getValueAt(
                index, 0);
            int id = currentRow.owner.getDevice().getId();

            if (id != -1)
                UserPreferences.getInstance().setInt(
                    UserPreferences.THEIR_STUFF_ITEM_SELECTION, id, true);
        }
    }

    private void restoreSelection()
    {
       SwingUtilities.invokeLater(new Runnable()
       {
            public void run()
            {
                // Reads the device id stored by saveSelection and selects the first row in table
                // order whose device has that id. Without a match the selection is left unchanged.
                int id = UserPreferences.getInstance().getInt(
                    UserPreferences.THEIR_STUFF_ITEM_SELECTION);

                // The row count is read once, before the loop. An index that falls outside the
                // model while the loop runs throws ArrayIndexOutOfBoundsException, which is
                // caught, so that row is skipped and scanning continues.
                int rows = table.getRowCount();

                for (int i = 0; i < rows; ++i)
                {
                    try
                    {
                        DeviceHtmlRow currentRow = (DeviceHtmlRow) table.getModel().getValueAt(i, 0);

                        int itemId = currentRow.owner.getDevice().getId();

                        if (id == itemId)
                            table.setRowSelectionInterval(i, i);
                    }
                    catch (ArrayIndexOutOfBoundsException e)
                    {
                    }
                }
            }
        });
    }

    // refreshes the rows showing the given device
    public void showItem(ShareItem device)
    {
        // The refresher queues itself in its constructor, so creating it is enough.
        new DeviceRefresher(device);
    }

    public void keyPressed(KeyEvent e)
    {

    }

    public void keyReleased(KeyEvent e)
    {

    }

    public void keyTyped(KeyEvent e)
    {
        // VK_ENTER has the value 10, the same as the '\n' character that a typed Enter delivers,
        // so this comparison matches the Enter key.
        if (e.getKeyChar() == KeyEvent.VK_ENTER)
            openSelected();
    }

    public void hyperlinkUpdate(HyperlinkEvent evt)
    {
        // Only ACTIVATED events are handled, and a link without a resolvable URL (getURL returns
        // null) is ignored.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {

            if (evt.getURL()!=null)
                TheApp.getTheAppUser().openURL(evt.getURL().toString(), true);
        }
    }


    /**
     * Refreshes the table rows for one device on the event thread, queuing itself as soon as it is
     * built, then recomputes the selection state through the static accessor.
     */
    class DeviceRefresher implements Runnable
    {
        public ShareItem device;

        public DeviceRefresher(ShareItem item)
        {
            device = item;
            SwingUtilities.invokeLater(this);
        }

        public void run()
        {
            DefaultTableModel model = (DefaultTableModel) getTable(DeviceTablePanel.this).getModel();

            int rowCount = getTable(DeviceTablePanel.this).getRowCount();

            for (int i = 0; i < rowCount; ++i)
            {
                DeviceHtmlRow currentRow = (DeviceHtmlRow) model.getValueAt(i, 0);
                ShareItem currentDevice = currentRow.owner.getDevice();

                // Besides rows that equal the given device, every folder-type row is refreshed
                // too.
                if ((currentDevice.equals(device))
                        || (currentDevice.getType() == DeviceTable.TYPE_FOLDER))
                {
                    currentRow.owner.refresh();
                    // Only columns 0 and 1 are announced as changed. The row is refreshed through
                    // its owner row set first, so the renderers pick up new values.
                    model.fireTableCellUpdated(i, 0);
                    model.fireTableCellUpdated(i, 1);
                }
            }

            getTable(DeviceTablePanel.this).repaint();
            // A refresh can change a row's enabled flag, so the Open button state is recomputed
            // for the current selection.
            triggerSelectionUpdate(DeviceTablePanel.this);
        }
    }

    /**
     * This static accessor and those below it expose private fields and methods for the anonymous
     * Runnables and the DeviceRefresher. Each one just returns the field or calls the method on
     * the given panel.
     */
    public static JTable getTable(DeviceTablePanel panel)
    {
        return panel.table;
    }

    public static void triggerSelectionUpdate(DeviceTablePanel panel)
    {
        panel.updateSelectionState();
    }

    public static void runInitialize(DeviceTablePanel panel)
    {
        panel.initialize();
    }

    public static CustomButton getActionButton(DeviceTablePanel panel)
    {
        return panel.actionButton;
    }

    public static void reloadItemsOf(DeviceTablePanel panel)
    {
        panel.reloadItems();
    }

    public static Vector getItems(DeviceTablePanel panel)
    {
        return panel.rows;
    }

    public static RoundedBorderPanel getTableContainer(DeviceTablePanel panel)
    {
        return panel.tableContainer;
    }

    public static JPanel getEmptyPanel(DeviceTablePanel panel)
    {
        return panel.emptyPanel;
    }

    public static GridBagLayout getContainerLayout(DeviceTablePanel panel)
    {
        return panel.containerLayout;
    }

    public static JScrollPane getScrollPane(DeviceTablePanel panel)
    {
        return panel.tableScrollPane;
    }

    public static void restoreSelectionOf(DeviceTablePanel panel)
    {
        panel.restoreSelection();
    }
}
