/*
 * Shows the current user's sharing as a Swing tree and lets the user add, inspect and remove
 * shares. The constructor only stores the host and queues initialize on the event thread.
 * initialize builds the header, the three add-share buttons, the view radio buttons, the scrolled
 * tree (or an info panel when the tree is empty) and a toolbar, then registers the panel with the
 * DeviceManager. Two builders fill rootNode: buildPersonTree puts the user's items at the top with
 * other people's grants under them, and buildDeviceTree puts people at the top with the shared
 * items under them; setTree then builds a new NodeTree and swaps it into contentPanel. Refresh
 * callbacks go through refreshState, which rebuilds the current view later on the event thread,
 * selects a newly added grant and applies a pending share. The buttonEnabled array records which
 * buttons the selection allows so setActive can restore them, and selection and expansion are kept
 * in UserPreferences keyed by node id.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Acts as its own listener for the buttons, menu items, tree selection, keys, mouse, tree
 * expansion and the info text's hyperlinks. actionPerformed tells the sources apart by identity,
 * so any new component that calls addActionListener(this) needs its own branch there. As a
 * Refreshable it is driven by onRefresh, showItem and refreshLater, which all end in refreshState.
 */
public class SharingTab extends RoundedBorderPanel
    implements ActionListener, Refreshable, SharedPanelBase,
    TreeSelectionListener, KeyListener, MouseListener, TreeExpansionListener,
    HyperlinkListener
{
  /**
   * Placeholder names passed to UiStrings.getFormattedString in buildInfoPanel, each followed by
   * its value: the font family for FONT_NAME and the image URLs for IMAGE1 to IMAGE3.
   */
  public static final String FONT_NAME_KEY = "FONT_NAME";
  public static final String IMAGE1_KEY = "IMAGE1";
  public static final String IMAGE2_KEY = "IMAGE2";
  public static final String IMAGE3_KEY = "IMAGE3";
  
  /**
   * Values of viewMode. showPersonView sets SCOPE_ALL and builds the item-first tree;
   * showDeviceView sets SCOPE_SELECTED and builds the person-first tree. refreshState reads the
   * mode back to rebuild whichever view is showing.
   */
  public static final int SCOPE_ALL = 0;
  public static final int SCOPE_SELECTED = 1;
  
  /**
   * Not created here: setupLayout casts the GridBagLayout passed to the superclass constructor,
   * and every top-level section is placed through it.
   */
  private GridBagLayout toolbarLayout;
  
  private AntialiasedLabel headerLabel;
  
  private GridBagLayout infoLayout;
  private JPanel infoPanel;

  private JPanel buttonsPanel;
  private GridBagLayout buttonsLayout;
  private JPanel actionsPanel;
  private CustomButton cameraButton;
  private CustomButton scanButton;
  private CustomButton pictureButton;
  
  private JPanel optionsPanel;
  private ButtonGroup viewButtonGroup;
  private JRadioButton flatViewButton;
  private JRadioButton groupedViewButton;
  private JScrollPane treeScroll;
  private RoundedBorderPanel contentPanel;
  
  /**
   * Replaced by a new NodeTree on each setTree call, so listeners, bindings or settings put on one
   * instance do not carry over to the next.
   */
  private NodeTree tree;  // special kind of JTree
  /**
   * Rebuilt from scratch by buildPersonTree or buildDeviceTree; it is the hidden root, and its
   * children form the top visible level.
   */
  private FlaggedMessageNode rootNode;
  
  private AutoSizePanel toolbar;
  private CustomButton shareButton;
  private CustomButton openButton;
  private CustomButton requestButton;
  private CustomButton detailsButton;

  /**
   * Holds SCOPE_ALL or SCOPE_SELECTED; initialize starts it at SCOPE_ALL to match the radio button
   * that starts selected.
   */
  private int viewMode;
  
  /**
   * The DeviceManager user instance, set in initialize; the panel registers on it as a listener
   * and reads grants, users and devices from it. The removal and sharing code works on
   * DeviceManager.getUserSession instead.
   */
  private DeviceManager appContext;

  /**
   * mouseClicked discards and rebuilds this menu before showing it for an item node, so the menu
   * item fields below are reassigned each time.
   */
  private JPopupMenu contextMenu;
  private ThemedMenuItem menuOpen;
  private ThemedMenuItem menuOpenDevice;
  private ThemedMenuItem menuRemove;
  private ThemedMenuItem menuRefresh;
  private ThemedMenuItem menuShowInfo;
  
  private ThemedMenuItem menuUnshare;
  private ThemedMenuItem menuRequest;

  /**
   * Carries the upgrade label and is the only item created in blue; mouseClicked shows it only for
   * plain-name items.
   */
  private ThemedMenuItem menuCancel;
  
  /**
   * -1 makes refreshState skip its new-grant check. updateCurrentIndex and the camera and desktop
   * handlers store the current maximum grant index, using 0 when there is none, so that a later
   * refresh can spot a higher index and select that grant.
   */
  private int currentIndex;  // grant list index that was highest at last refresh
  
  /**
   * False while setActive has switched the panel off. Selection updates still record in
   * buttonEnabled what should be enabled, but only touch the buttons when this is true.
   */
  private boolean active;   // all buttons active in this panel
  
  // toolbar buttons indexes
  private static final int BUTTON_SHARE = 0;
  private static final int BUTTON_REMOVE = 1;
  private static final int BUTTON_OPEN = 2;
  private static final int BUTTON_DETAILS = 3;
  private static final int BUTTON_REQUEST = 4;
  private static final int BUTTON_UNSHARE = 5;
  private static final int BUTTON_CANCEL = 6;
  /**
   * One flag per button, read by setActive to re-enable only what was allowed. The code pairs the
   * indexes with buttons this way: SHARE with cameraButton, REMOVE with scanButton, OPEN with
   * pictureButton, DETAILS with shareButton, REQUEST with openButton, UNSHARE with requestButton
   * and CANCEL with detailsButton. Any new code must follow the same pairing, or setActive will
   * restore the wrong button.
   */
  private boolean[] buttonEnabled = new boolean[] {true, true, true, true, true,
      true, true};    // set to true to allow for activity when enabling the tab pane

  private MainTabPanel host;
  
  public ActionListener[] listeners = null;
  public long lastActionTime = 0;
  /**
   * Result of the last assign or permissions dialog. applyPendingShare keeps it until the grant it
   * names can be found, then clears it and selects that grant in the tree.
   */
  public TransferState pendingShare = null;
  
  /**
   * Runs on the event thread through runInitialize. The order matters: setupLayout creates
   * toolbar, headerLabel, treeScroll and tree, which the focus calls and installTabKeyBinding use,
   * and the tree must exist before scrollToStoredRow queues its selection restore.
   */
  private void initialize()
  {
    active = true;
    currentIndex = -1;
    viewMode = SCOPE_ALL;
    setupLayout();
    createContextMenu();
    // From here on the panel can receive listener callbacks; onRefresh, showItem and refreshLater
    // only post refreshState, so the rebuild itself runs later on the event thread.
    appContext = DeviceManager.getUserInstance();
    appContext.addListener(this);
    // With these taken out of focus traversal, keyboard focus cannot land on the toolbar panel,
    // the header, the scroll pane or its scroll bars.
    toolbar.setFocusable(false);
    headerLabel.setFocusable(false);
    treeScroll.setFocusable(false);
    treeScroll.getVerticalScrollBar().setFocusable(false);
    treeScroll.getHorizontalScrollBar().setFocusable(false);
    setFocusable(false);
    installTabKeyBinding();
    scrollToStoredRow();
  }
  
  public SharingTab(MainTabPanel host)
  {
    // The GridBagLayout given here is the one setupLayout reads back as toolbarLayout.
    super(new GridBagLayout());
    
    System.out.println("CREATING SHARING TAB");
    
    this.host = host;
    // the remaining setup is run through ThreadUtil
    ThreadUtil.runOnEventThread(new Runnable()
      {public void run() { SharingTab.runInitialize(SharingTab.this); }});
  }
  
  /**
   * Enabling restores only the buttons whose buttonEnabled flag is set, while the radio buttons,
   * scroll pane and tree always come back. Disabling turns everything off without touching the
   * flags, so the selection-based state survives a disable and enable cycle. Calling with the
   * current state does nothing.
   */
  public void setActive(boolean b)
  {
    if (b != active)
    {
      active = b;
      if (active)
      {
        // re-enable buttons that were enabled
        if (buttonEnabled[BUTTON_SHARE]) cameraButton.setEnabled(true);
        if (buttonEnabled[BUTTON_REMOVE]) scanButton.setEnabled(true);
        if (buttonEnabled[BUTTON_OPEN]) pictureButton.setEnabled(true);
        if (buttonEnabled[BUTTON_DETAILS]) shareButton.setEnabled(true);
        if (buttonEnabled[BUTTON_REQUEST]) openButton.setEnabled(true);
        if (buttonEnabled[BUTTON_UNSHARE]) requestButton.setEnabled(true);
        if (buttonEnabled[BUTTON_CANCEL]) detailsButton.setEnabled(true);

        // re-enable non-button components
        flatViewButton.setEnabled(true);
        groupedViewButton.setEnabled(true);
        treeScroll.setEnabled(true);
        tree.setEnabled(true);
      }
      else
      {
        // disable various buttons
        cameraButton.setEnabled(false);
        scanButton.setEnabled(false);
        pictureButton.setEnabled(false);
        shareButton.setEnabled(false);
        openButton.setEnabled(false);
        requestButton.setEnabled(false);
        detailsButton.setEnabled(false);
        flatViewButton.setEnabled(false);
        groupedViewButton.setEnabled(false);
        treeScroll.setEnabled(false);
        tree.setEnabled(false);
        
        // cancel the menu
        contextMenu.menuSelectionChanged(false);
      }
    }
  }
  
  /**
   * Binds an unmodified Tab key on the tree to move focus to shareButton, the toolbar's remove
   * button. The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map fires when the tree or any component inside
   * it holds focus.
   */
  private void installTabKeyBinding()
  {
    AbstractAction tabAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Reaches the private button through the static accessor, as the other inner classes here
        // do.
        getShareButton(SharingTab.this).requestFocus();
      }
    };
    
    KeyStroke tabKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
    
    tree.getActionMap().put("TabAction", tabAction);
    tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(tabKeyStroke, "TabAction");
  }
  
  /**
   * Only detaches this panel from the DeviceManager listener list; the tree is rebuilt by
   * refreshState, not here.
   */
  public void refresh()
  {
    appContext.removeListener(this);
  }
  
  /**
   * The section builders must run in this order. buildContent calls setTree before buildToolbar
   * has created the toolbar buttons, which is why disableSpecialButtons and
   * updateButtonsForSelection check those buttons for null.
   */
  private void setupLayout()
  {
    toolbarLayout = (GridBagLayout)getLayout();
    
    // Theme settings for the outer rounded panel: gradient palette slots, a 40 pixel corner
    // radius, the four corner flags and a hue-shifted background.
    setGradientIds(8, UiTheme.paletteSlot7,
        4, UiTheme.paletteSlot8);
    setRadius(40);
    setSquareCorners(false, true, true, true);
    setBackground(UiTheme.shiftHue(UiTheme.paletteColor(UiTheme.paletteSlot7)));

    addHeader();
    addButtons();
    buildContent();
    buildToolbar();
  }
  
  /**
   * Every item gets this panel as its action listener, so actionPerformed handles the choices.
   * Labels and field names differ: menuOpenDevice shows the share-with label and runs
   * acceptSelected, menuRemove and menuRefresh carry the remove-all and remove-this labels and
   * both run handleRowsAction, menuRequest opens the permission editor, and menuCancel shows the
   * upgrade label and calls PricingLinks.showPricing(1).
   */
  private void createContextMenu()
  {
    contextMenu = new JPopupMenu();
    menuOpen = new ThemedMenuItem(UiStrings.contextMenuOpen,
        UiTheme.fontSlot4, this, contextMenu);
    menuOpenDevice = new ThemedMenuItem(UiStrings.contextMenuShareWith,
        UiTheme.fontSlot4, this, contextMenu);
    menuRemove = new ThemedMenuItem(UiStrings.contextMenuRemoveAll,
        UiTheme.fontSlot4, this, contextMenu);
    menuRefresh = new ThemedMenuItem(UiStrings.contextMenuRemoveThis,
        UiTheme.fontSlot4, this, contextMenu);
    menuShowInfo = new ThemedMenuItem(
        UiStrings.contextMenuShowProperties, UiTheme.fontSlot4, this,
        contextMenu);
    menuUnshare = new ThemedMenuItem(
        UiStrings.contextMenuRemoveMyPermissions, UiTheme.fontSlot4, this,
        contextMenu);
    menuRequest = new ThemedMenuItem(UiStrings.contextMenuEditPermission,
            UiTheme.fontSlot4, this, contextMenu);    
    
    menuCancel = new ThemedMenuItem(UiStrings.contextMenuUpgrade,
        UiTheme.fontSlot4, this, contextMenu);
    menuCancel.setForeground(Color.blue);
    // The menu is added to this panel so that mouseClicked can remove the old one before building
    // a fresh menu.
    add(contextMenu);
  }
  
  /**
   * Caps only the height at 500 pixels: a preferred size of 600 by 720 becomes 600 by 500, while a
   * height of 300 is left alone.
   */
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    if (d.height > 500) d.height = 500;
    return d;
  }
  
  /**
   * A left-aligned flow row holding the blurb label, placed through toolbarLayout as the first
   * section of the panel.
   */
  private void addHeader()
  {
    JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    headerPanel.setOpaque(false);
    
    headerLabel = new AntialiasedLabel(
        UiStrings.sharingTabBlurb, UiTheme.fontSlot13);
    headerLabel.setOpaque(false);
    headerLabel.setAntialias(true);
    
    headerPanel.add(headerLabel);
    add(headerPanel);
    toolbarLayout.setConstraints(headerPanel, new GridConstraints(
        0, 0, 1, 1, 100, 0, new Insets(10, 3, 10, 0),
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
  }
  
  /**
   * buttonsPanel stacks two rows in its own GridBagLayout: the add-share buttons from
   * addActionButtons and the view radio buttons from addViewOptions, both of which expect
   * buttonsPanel and buttonsLayout to exist already.
   */
  private void addButtons()
  {
    buttonsLayout = new GridBagLayout();
    buttonsPanel = new JPanel(buttonsLayout);
    buttonsPanel.setOpaque(false);

    addActionButtons();
    addViewOptions();
    
    add(buttonsPanel);
    toolbarLayout.setConstraints(buttonsPanel, new GridConstraints(
        0, 1, 1, 1, 100, 0, new Insets(5, 5, 5, 5),
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
  }
  
  /**
   * Builds the folder, camera and desktop add buttons. They use the stacked style with a 50 pixel
   * minimum width; camera and desktop are hidden when ClientSettings does not enable 12 or 10, and
   * updateButtonStates then sets all three enabled states from the user's data.
   */
  private void addActionButtons()
  {
    GridBagLayout layout = new GridBagLayout();
    actionsPanel = new JPanel(layout);
    actionsPanel.setOpaque(false);
    
    JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    AutoSizePanel btnPan = new AutoSizePanel(0, 6, 0);
    labelPanel.setOpaque(false);
    btnPan.setOpaque(false);
    
    AntialiasedLabel label = new AntialiasedLabel(
        UiStrings.controlSharingShareButtonsLabel, UiTheme.fontSlot4, 2);
    
    pictureButton = new CustomButton(UiStrings.dialogDeviceButtonAddFolder,
        UiStrings.dialogDeviceButtonAddTooltipFolder, UiTheme.fontSlot7,
        Icons.addFolderIcon, this, btnPan);
    cameraButton = new CustomButton(UiStrings.dialogDeviceButtonAddCamera,
        UiStrings.dialogDeviceButtonAddTooltipCamera, UiTheme.fontSlot7,
        Icons.addCameraIcon, this, btnPan);
    scanButton = new CustomButton(UiStrings.dialogDeviceButtonAddDesktop,
        UiStrings.dialogDeviceButtonAddTooltipDesktop, UiTheme.fontSlot7,
        Icons.addDesktopIcon, this, btnPan);
    
    pictureButton.setStyle(RoundButtonUI.LAYOUT_STACKED);
    cameraButton.setStyle(RoundButtonUI.LAYOUT_STACKED);
    scanButton.setStyle(RoundButtonUI.LAYOUT_STACKED);
    
    pictureButton.setMinWidth(50);
    cameraButton.setMinWidth(50);
    scanButton.setMinWidth(50);
    
    if (!ClientSettings.isEnabled(12))
    {
      cameraButton.setVisible(false);
    }
    
    if (!ClientSettings.isEnabled(10))
    {
      scanButton.setVisible(false);
    }
    
    // Needs all three buttons created, since it enables or disables each of them.
    updateButtonStates();
    
    labelPanel.add(label);
    btnPan.add(pictureButton);
    btnPan.add(cameraButton);
    btnPan.add(scanButton);
    
    actionsPanel.add(labelPanel);
    actionsPanel.add(btnPan);
    layout.setConstraints(labelPanel, new GridConstraints(
        0, 0, 1, 1, 100, 0, null,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
    layout.setConstraints(btnPan, new GridConstraints(
        0, 1, 1, 1, 100, 0, null,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

    buttonsPanel.add(actionsPanel);
    buttonsLayout.setConstraints(actionsPanel, new GridConstraints(
        0, 0, 1, 1, 50, 0, null,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
  }
  
  /**
   * Each add button is enabled only if the user has at least one of what it needs: a group for the
   * folder button, a countTypeA above zero for the camera button and a countTypeB above zero for
   * the desktop button. A disabled button also gets a help key explaining why. The result is
   * written both to buttonEnabled and to the button itself, whatever the value of active.
   */
  public void updateButtonStates()
  {
    // disable buttons if unavailable
    Person user = DeviceManager.getCurrentUser();
    
    if (user.getGroups().size() > 0)
      buttonEnabled[BUTTON_OPEN] = true;
    else {
      buttonEnabled[BUTTON_OPEN] = false;
      pictureButton.setHelpKey(UiStrings.sharingTabDisabledExplanationFolder);
    }
    
    pictureButton.setEnabled(buttonEnabled[BUTTON_OPEN]);
    
    if (user.countTypeA() > 0)
      buttonEnabled[BUTTON_SHARE] = true;
    else {
      buttonEnabled[BUTTON_SHARE] = false;
      cameraButton.setHelpKey(UiStrings.sharingTabDisabledExplanationCamera);
    }
    
    cameraButton.setEnabled(buttonEnabled[BUTTON_SHARE]);
    
    if (user.countTypeB() > 0)
      buttonEnabled[BUTTON_REMOVE] = true;
    else {
      buttonEnabled[BUTTON_REMOVE] = false;
      scanButton.setHelpKey(UiStrings.sharingTabDisabledExplanationDesktop);
    }
    
    scanButton.setEnabled(buttonEnabled[BUTTON_REMOVE]);
  }
  
  /**
   * Builds the label and the two view radio buttons in one ButtonGroup, so selecting one clears
   * the other. The devices button starts selected, matching the SCOPE_ALL that initialize sets,
   * and both buttons report to actionPerformed.
   */
  private void addViewOptions()
  {
    GridBagLayout layout = new GridBagLayout();
    
    optionsPanel = new JPanel(layout);
    optionsPanel.setOpaque(false);
    
    JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    JPanel radiosPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    labelPanel.setOpaque(false);
    radiosPanel.setOpaque(false);
    
    AntialiasedLabel label = new AntialiasedLabel(
        UiStrings.sortRadioGroupLabel, UiTheme.fontSlot11);
    
    viewButtonGroup = new ButtonGroup();
    
    groupedViewButton = new StyledRadioButton(viewButtonGroup, 
        UiStrings.buttonRadioDevices, UiTheme.fontSlot4, true);
    flatViewButton = new StyledRadioButton(viewButtonGroup, 
        UiStrings.buttonRadioPeople, UiTheme.fontSlot4, false);
    groupedViewButton.setIconTextGap(5);
    flatViewButton.setIconTextGap(5);
    groupedViewButton.setToolTipText(
        UiStrings.getString(UiStrings.buttonRadioDevicesTooltip).toString());
    flatViewButton.setToolTipText(
        UiStrings.getString(UiStrings.buttonRadioPeopleTooltip).toString());
    groupedViewButton.addActionListener(this);
    flatViewButton.addActionListener(this);
    
    optionsPanel.add(labelPanel);
    optionsPanel.add(radiosPanel);

    labelPanel.add(label);
    radiosPanel.add(groupedViewButton);    
    radiosPanel.add(flatViewButton);
    
    // Keeps the radio row from shrinking below both buttons plus two horizontal gaps: with
    // preferred widths 80 and 70 and a gap of 2, the minimum is 80 + 70 + 2 * 2 = 154 pixels wide
    // and as tall as the devices button.
    radiosPanel.setMinimumSize(new Dimension(
        (int)groupedViewButton.getPreferredSize().getWidth() +
        (int)flatViewButton.getPreferredSize().getWidth() +
        ((FlowLayout)radiosPanel.getLayout()).getHgap() * 2,
        (int)groupedViewButton.getPreferredSize().getHeight()));

    layout.setConstraints(labelPanel, new GridConstraints(
        0, 0, 1, 1, 0, 0, null,
            GridBagConstraints.WEST, GridBagConstraints.NONE));
    layout.setConstraints(radiosPanel, new GridConstraints(
        0, 1, 1, 1, 100, 0, null,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));

    buttonsPanel.add(optionsPanel);
    buttonsLayout.setConstraints(optionsPanel, new GridConstraints(
        1, 0, 1, 1, 0, 0, null,
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE));
  }
 
  /**
   * Builds the person-first tree. The people are those the user already shares with plus the
   * members of the user's view, sorted; every person but the user becomes an AccountNode whose
   * children are kind 0 ItemNodes, one per link the user shares with that person, sorted by the
   * four chained comparators. A link is listed when its item's parent type is the user, or when
   * the user has permission 1 on the item and the user's own grant on it is unlocked.
   */
  private synchronized void buildDeviceTree()
  {
    Person user = DeviceManager.getCurrentUser();
    Vector items = new Vector(10, 10);
    UserComparator comparator = new UserComparator(1, true);
    
    // top-level nodes for each person with whom this user has
    // already shared an item
    Vector shares = user.getOtherPeople();
    
    // add the people known from this user's view
    NodeAccessRights localView = appContext.getViews().findView(user);
    // Without a view for the user nothing is built here and rootNode keeps whatever tree it held
    // before.
    if (localView != null)
    {
      // Adds only the view members not yet present, so a person found in both lists appears once.
      VectorUtils.addAllMissing(shares, localView.getMemberNames());
    
      Collections.sort(shares, comparator);
      rootNode = new FlaggedMessageNode();
      
      // create the second-level sharing items
      SortOrderComparator orderComparator =
          new SortOrderComparator(4, false);
      SortOrderComparator statusComparator =
          new SortOrderComparator(3, true);
      SortOrderComparator lockComparator =
          new SortOrderComparator(5, true);
      SortOrderComparator nameComparator =
          new SortOrderComparator(1, true);
      ChainedComparator chainedComparator = new ChainedComparator(
          orderComparator, statusComparator, lockComparator, nameComparator);

      for (int i = 0; i < shares.size(); i++)
      {
        Person person = (Person)shares.elementAt(i);
        
        // don't include this user
        if (!person.equals(user))
        {
          DefaultMutableTreeNode pic = new AccountNode(person);
          rootNode.add(pic);
          Vector links = user.getSharedItemsWith(person);
          Collections.sort(links, chainedComparator);
          for (int j = 0; j < links.size(); j++)
          {
            Attribute link = (Attribute)links.elementAt(j);            
            ShareItem item = link.getCategory();
            // does this user have permission 1 on this item?
            boolean effectivePerm = PermissionList.hasPermission(user, item, 1);

            // First case: the item's parent type is this user, so the link is listed without
            // further checks.
            if (item.getParent().getType().equals(user))
            {
              if (items.indexOf(item) == -1)
              {
                items.addElement(item);
              }
              
              // Kind 0 marks the grant rows of the person-first tree; updateButtonsForSelection,
              // openSelected, acceptSelected and mouseClicked treat kinds 0 and 1 differently.
              ItemNode node = new ItemNode(0, link);
              pic.add(node);
            }
            else if (effectivePerm)
            {
              // only show it if this user's own grant is unlocked
              DeviceManager controller = DeviceManager.getUserInstance();
              GrantList list = controller.getLinks();
              Attribute grant = list.findGrant(user, item);
              // Second case: someone else's item. A missing grant hides the link, and so does a
              // locked one, the same locked state for which openSelected asks the user to accept
              // the invitation.
              if (grant != null && grant.isUnlocked())
              {
                if (items.indexOf(item) == -1)
                {
                  items.addElement(item);
                }
                
                ItemNode node = new ItemNode(0, link);
                pic.add(node);              
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Builds the item-first tree: each device of the user, sorted by four chained comparators,
   * becomes a FlaggedMessageNode whose children are kind 1 ItemNodes, one per grant held by
   * another person. Grants are listed only while the user's own grant on the item is unlocked, and
   * an item with no child is left out. For example, an item with grants for the user and two
   * others gives a node with two children when the user's grant is unlocked, and no node at all
   * when it is locked.
   */
  private synchronized void buildPersonTree()
  {
    final Person user = DeviceManager.getCurrentUser();
    rootNode = new FlaggedMessageNode();
    // create the second-level sharing items
    ItemComparator devComparator = new ItemComparator(3, false);
    ItemComparator statusComparator = new ItemComparator(2, true);
    ItemComparator lockComparator = new ItemComparator(4, true);
    ItemComparator nameComparator = new ItemComparator(1, true);
    ChainedComparator chainedComparator = new ChainedComparator(
        devComparator, statusComparator, lockComparator, nameComparator);
    Vector items = user.getManager().getDevices().getDevicesOfUser(user);
    Collections.sort(items, chainedComparator);
    for (int i = 0; i < items.size(); i++)
    {
      int grantNodeCount = 0;
      ShareItem item = (ShareItem)items.elementAt(i);
      // Looked up once per item, because every grant row below depends on its unlocked state.
      Attribute mygrant = user.getManager().getLinks().findGrant(user, item);
      // skip items that are not visible
      if (!ClientSettings.isEnabled(item.getType()))
      {
        continue;
      }
      
      DefaultMutableTreeNode node = new FlaggedMessageNode(item);
      
      // create the subnodes for each person associated with this item
      Vector grants = item.getGrants();
      Collections.sort(grants, new SortOrderComparator(2, true));
      int size = grants.size();
      for (int j = 0; j < size; j++)
      {
        Attribute link = (Attribute)grants.elementAt(j);
        if (link.getOwner().equals(user))
        {
          // skip the current user's own grants
          continue;
        }
        
        if (mygrant.isUnlocked())        
        {
          // Kind 1 marks the grant rows of the item-first tree.
          ItemNode grantNode = new ItemNode(1, link);
          node.add(grantNode);
          grantNodeCount++;
        }
      }
      
      // add the item node only if it has at least one grant node
      if (grantNodeCount > 0)
      {
        rootNode.add(node);
      }
    }
  }
      
  /**
   * getRowCount is read again on every pass, and each expandRow adds the node's children as new
   * rows below it, so the loop also reaches and expands them; a tree of any depth ends fully
   * expanded, since no expansion is vetoed.
   */
  public void expandAll()
  {
    for(int row = 0; row < tree.getRowCount(); row++)
      tree.expandRow(row);
  }
   
  /**
   * Sets the mode before building so that refreshState, reading viewMode later, rebuilds this same
   * view. Synchronized on the panel like the builders and setTree.
   */
  private synchronized void showDeviceView()
  {
    viewMode = SCOPE_SELECTED;
    buildDeviceTree();
  }
  
  private synchronized void showPersonView()
  {
    viewMode = SCOPE_ALL;
    buildPersonTree();
  }
  
  /**
   * Runs once from setupLayout: builds the item-first view, creates the tree and the info panel,
   * and puts exactly one of them into contentPanel, filling it, the info panel when rootNode has
   * no children and the tree otherwise. contentPanel sits inside treeScroll, which takes the next
   * section of the outer grid; setTree redoes the same swap each time the tree is rebuilt.
   */
  private void buildContent()
  {
    showPersonView();
    // contentPanel is still null at this point, so setTree skips its own content swap and only
    // builds and configures the tree.
    setTree(rootNode);
    buildInfoPanel();
    GridBagLayout contentLayout = new GridBagLayout();
    contentPanel = new RoundedBorderPanel(contentLayout);
    contentPanel.setGradientIds(8,
        UiTheme.paletteSlot51, 4, UiTheme.paletteSlot52);
    contentPanel.setBackgroundImage(Icons.backgroundImage, 4);
    
    // show the info panel when the tree is empty
    if (rootNode.getChildCount() == 0)
    {
      if (contentPanel.getComponents().length == 0)
      {
        contentPanel.add(infoPanel);
        contentLayout.setConstraints(infoPanel, new GridConstraints(
            0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH));
      }
      else
      {
        if (contentPanel.getComponent(0) == tree)
        {
          contentPanel.remove(tree);
          contentPanel.add(infoPanel);
          contentLayout.setConstraints(infoPanel, new GridConstraints(
              0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
              GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        }
      }
    }
    else
    {
      if (contentPanel.getComponents().length == 0)
      {
        contentPanel.add(tree);
        contentLayout.setConstraints(tree, new GridConstraints(
            0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH));
      }
      else
      {
        if (contentPanel.getComponent(0) == tree)
        {
          contentPanel.remove(infoPanel);
          contentPanel.add(tree);
          contentLayout.setConstraints(tree, new GridConstraints(
              0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
              GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        }
      }
    }
    
    // The vertical bar is always shown and the horizontal one only when needed; both default bars
    // are then swapped for AutoScrollBar instances.
    treeScroll = new JScrollPane(contentPanel,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    treeScroll.setBorder(BorderFactory.createLoweredBevelBorder());
    treeScroll.setVerticalScrollBar(
        new AutoScrollBar(SwingConstants.VERTICAL));
    treeScroll.setHorizontalScrollBar(
        new AutoScrollBar(SwingConstants.HORIZONTAL));
    treeScroll.setOpaque(false);
    treeScroll.setBackground(UiTheme.shiftHue(UiTheme.paletteColor(UiTheme.paletteSlot22)));
    add(treeScroll);
    toolbarLayout.setConstraints(treeScroll, new GridConstraints(
        0, 2, 2, 1, 100, 100, new Insets(0, 5, 5, 5), 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH));
  }

  /**
   * Builds the HTML shown when the tree is empty. One of three messages is chosen: invitees get
   * the invitee text, other users with no groups get the not-invitee text, and everyone else gets
   * the ready text. The first two also fill a URL placeholder with the URL_INVITEE_REGISTRATION
   * template, into which the hex form of the encrypted user id is substituted. Links in the text
   * reach hyperlinkUpdate.
   */
  private void buildInfoPanel()
  {
    infoLayout = new GridBagLayout();
    infoPanel = new JPanel(infoLayout);
    infoPanel.setOpaque(false);
    
    HtmlTextPane infoText = new HtmlTextPane();
    
    String encrypted = PropertyFile.toHex(PropertyFile.encryptInt(
        DeviceManager.getUserId()));
    
    Person person = DeviceManager.getCurrentUser();
    Vector groups = person.getGroups();
    // A null group list counts as zero groups, which selects the not-invitee text for a
    // non-invitee.
    int gsize = groups == null ? 0 : groups.size();
    
    String style = UiTheme.getFont(
        UiTheme.fontSlot30).getFamily();
    String computer = Icons.getImageUrl(
        Icons.imageIcon1).toString();
    String clock = Icons.getImageUrl(
        Icons.imageIcon2).toString();
    String tripod = Icons.getImageUrl(
        Icons.imageIcon3).toString();
    String invitation = URLManager.substituteInUrl(
        "URL_INVITEE_REGISTRATION",
        "%%encryptedUserItemID%%", encrypted);
    String message;
    
    if (person.isInvitee())
    {
      message = UiStrings.getFormattedString(
          UiStrings.sharingTabEmptyInfoTextInvitee, FONT_NAME_KEY, style,
          IMAGE1_KEY, computer, IMAGE2_KEY, clock, IMAGE3_KEY, tripod,
          "URL", invitation).toString();
    }
    else if (gsize == 0)
    {
      message = UiStrings.getFormattedString(
          UiStrings.sharingTabEmptyInfoTextNotInvitee, FONT_NAME_KEY, style,
          IMAGE1_KEY, computer, IMAGE2_KEY, clock, IMAGE3_KEY, tripod,
          "URL", invitation).toString();
    }
    else
    {
      message = UiStrings.getFormattedString(
          UiStrings.sharingTabEmptyInfoTextReady, FONT_NAME_KEY, style,
          IMAGE1_KEY, computer, IMAGE2_KEY, clock, IMAGE3_KEY, tripod).toString();
    }

    infoText.setFont(UiTheme.getFont(UiTheme.fontSlot30));
    infoText.setText(message);
    infoText.setEditable(false);
    infoText.addHyperlinkListener(this);

    infoText.setOpaque(false);
    // A null cursor makes the text pane show its parent's cursor instead of its own text cursor.
    infoText.setCursor(null);
      
    infoPanel.add(infoText);
    infoLayout.setConstraints(infoText, new GridBagConstraints(
        0, 0, 1, 1, 100, 100, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
  }
  
  /**
   * Only three buttons go on the toolbar, and their labels differ from their field names:
   * openButton is share-with and runs acceptSelected, requestButton is permissions and runs
   * requestSelected, and shareButton is remove and runs handleRowsAction.
   */
  private void buildToolbar()
  {
    toolbar = new AutoSizePanel(2, 8, 2);
    toolbar.setOpaque(false);
    toolbar.setBackground(UiTheme.shiftHue(UiTheme.paletteColor(UiTheme.paletteSlot7)));
    
    openButton = new CustomButton(UiStrings.buttonShareWith,
        UiTheme.fontSlot4, Icons.shareWithIcon);
    
    requestButton = new CustomButton(UiStrings.buttonPermissions,
        UiTheme.fontSlot4, Icons.permissionsIcon);
   
    shareButton = new CustomButton(UiStrings.buttonRemove,
        UiTheme.fontSlot4, Icons.removeIcon);
   
    openButton.addActionListener(this);
    requestButton.addActionListener(this);
    shareButton.addActionListener(this);
    
    toolbar.add(openButton);
    toolbar.add(requestButton);
    toolbar.add(shareButton);
    
    // the properties button is not added to the toolbar
    detailsButton = new CustomButton(UiStrings.buttonProperties,
        UiTheme.fontSlot4, Icons.propertiesIcon);
    
    add(toolbar);
    toolbarLayout.setConstraints(toolbar, new GridConstraints(
        0, 3, 2, 1, 100, 0, new Insets(5, 10, 5, 17), 
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
    
    // All four start disabled, since no row is selected yet; updateButtonsForSelection turns them
    // on as rows are chosen.
    disableSpecialButtons();
  }
  
  /**
   * Removes what the selected rows stand for. rows must be non-null and a selection must exist,
   * otherwise nothing happens. The next path is computed first, while the rows still match the
   * tree; each row is then confirmed through the method for its node type, and if any confirmation
   * succeeded the session journal is executed once for all of them. Afterwards the computed path
   * is selected and recorded, even when nothing was removed.
   */
  private void handleRowsAction(int[] rows)
  {
    if (rows == null || tree.getSelectionPath() == null)
    {
      return;
    }
    DeviceManager context = null;
    TreePath remainingItem = null;
    TreePath selectedPath = tree.getSelectionPath();
    TreePath nextPath = getNextPath(selectedPath);

    if(rows.length > 0)
    {
      // Only fetched when there is something to remove; the confirm methods make their changes on
      // this session object.
      context = DeviceManager.getUserSession();
    }
    
    // The tree uses single selection, so rows normally holds at most one entry.
    for(int i = 0; i < rows.length; i++)
    {
      // get the selected row
      TreePath path = tree.getPathForRow(rows[i]);
      
      // get the selected object
      Object obj = path.getLastPathComponent();
      
      // specific action to be taken depends upon the node type that
      // owns the selected path
      if(obj instanceof ItemNode)
      {
        // remove the selected grant
        ItemNode item = (ItemNode)obj;
        
        if(confirmRemoveDevice(item.getItem(), context))
        {
          remainingItem = path;
        }
      }
      else if(obj instanceof FlaggedMessageNode)
      {
        // remove the selected computer
        FlaggedMessageNode node = (FlaggedMessageNode)obj;
        
        if (confirmRemoveComputer(node.getMessage(), context))
        {
          remainingItem = path;
        }
      }
      else if(obj instanceof AccountNode)
      {
        // remove the selected person
        AccountNode node = (AccountNode)obj;

        if(confirmRemovePerson(node.getAccount(), context))
        {
          remainingItem = path;
        }
      }
    }

    // remainingItem is non-null only if at least one confirm method returned true, so cancelled
    // dialogs execute nothing.
    if(rows.length > 0 && remainingItem != null && context != null)
    {
      TransactionRequest job = context.getJournal();
      
      if(job != null)
      {
        job.execute(true);
      }
    }
        
    tree.setSelectionPath(nextPath);
    // Saving it lets scrollToStoredRow select the same node after the tree is rebuilt.
    recordSelection(nextPath.getLastPathComponent());
    updateButtonsForSelection();
  }
  
  /**
   * Picks where the selection goes after a removal: the row just below if it has the same parent,
   * else the parent. For example, if row 3 is item A under person P and row 4 is item B under P,
   * the result is B's path; if row 4 is under another person, is a child of row 3, or does not
   * exist, the result is P's path.
   */
  private TreePath getNextPath(TreePath selectedPath)
  {
    TreePath parentPath = selectedPath.getParentPath();
    
    // get the row for the selected path
    int row = tree.getRowForPath(selectedPath);
    
    // use the row to get the next path
    TreePath nextPath = tree.getPathForRow(row + 1);
    
    // if the next path does not exist or has another parent,
    // select the parent path of the selected path
    if(nextPath == null ||
       !nextPath.getParentPath().equals(selectedPath.getParentPath()))
    {
      nextPath = selectedPath.getParentPath();
    }
      
    return nextPath;
  }
  
  public static boolean confirmRemoveDevice(Attribute link,
      DeviceManager context)
  {
    Frame frame = TheApp.getTheAppUser().getTopLevelFrame();
    int result = -1;                
    
    // A link containing entry 0 cannot be removed; the method returns false without asking for
    // confirmation.
    if (link.containsEntry(0))
    {
      // tell the user that the owner's grant cannot be removed
      Dialogs.showKeyedMessage(frame, UiStrings.sharingTabCantDeleteOwner,
          UiStrings.sharingTabCantDelete, 0);
      return false;
    }
    else
    {
      // ask for confirmation
      result = Dialogs.showTitledChoice(frame, new ResolvedName(
          UiStrings.getFormattedString(
              UiStrings.sharingTabDelete, "PERSON",
              link.getOwner().getDisplayName(), "DEVICE",
              link.getCategory().getName()).toString()),
          UiStrings.sharingTabConfirmDelete,
          2, 3);

      // Only choice 0 deletes. The grant is fetched again by id from the session context's
      // GrantList, so the deletion is made on the same context whose journal handleRowsAction
      // executes afterwards.
      if(result == 0)
      {
        int index = link.getId();
        context.getLinks().getGrant(index).delete();
        return true;
      }

      return false;
    }
  }
  
  /**
   * Asks whether to remove a person. Choice 1 deletes the user's shared grants with that person
   * and also drops the person from the user's view; choice 0 deletes the grants only; any other
   * choice changes nothing and returns false. A null person returns false without any dialog.
   */
  public static boolean confirmRemovePerson(Person userNode,
      DeviceManager context)
  {
    Frame frame = TheApp.getTheAppUser().getTopLevelFrame();
    if (userNode == null)
    {
      return false;
    }
    
    String message = UiStrings.getFormattedString(
        UiStrings.sharingTabRemoveFromPersonList, "PERSON", //$NON-NLS-1$
        userNode.getDisplayName(), "PERSON", //$NON-NLS-1$
        userNode.getDisplayName()).toString();
    
    int result = Dialogs.showTitledChoice(frame, 
        new ResolvedName(message), UiStrings.sharingTabConfirmDelete,
        1, 3);
    
    boolean remove = false;
    int mode = 0;
    
    if (result == 1)
    {
      remove = true;
      mode = 1;
    }
    else if (result == 0)
    {
      remove = true;
    }
    
    // Both people are looked up by id in the session context so that the deletions land there.
    Person owner =
      context.getUsers().getUser(DeviceManager.getCurrentUser().getId());
    Person who = context.getUsers().getUser(userNode.getId());
    
    if (remove)
    {
      // delete the grants this user shares with that person
      Vector items = owner.getSharedItemsWith(who);
      
      // Grants containing entry 0 are kept and a message is shown for each; the rest are deleted.
      // With three shared grants of which one has entry 0, two are deleted, one message appears,
      // and the method still returns true.
      for (int i = 0; i < items.size(); i++)
      {
        Attribute st = (Attribute)items.elementAt(i);
        if (st.containsEntry(0))
        {
        	Dialogs.showKeyedMessage(TheApp.getTheAppUser().getTopLevelFrame(),
        			UiStrings.sharingTabCantOwnerFromOwnersStuff, UiStrings.sharingTabNoOwnerDelete, 1);
        }
        else {
        	st.delete();	
        }
     
      }
    }
    
    if (mode == 1)
    {
      // also drop that person from this user's view
      context.getViews().getView(owner).removePerson(who);
    }
    
    return remove;
  }
 
 
  /**
   * Removes the grants on an item after confirmation; only choice 0 continues, and any other
   * choice returns false with no change. nodeRef is the item as looked up by id in the session
   * context, so the grant deletions and the removal are made there.
   */
  public static boolean confirmRemoveComputer(ShareItem item,
      DeviceManager context)
  {
    Frame frame = TheApp.getTheAppUser().getTopLevelFrame();
    int id = item.getId();
    ShareItem nodeRef = context.getDevices().getDeviceById(id);
    boolean last = false;
    
    boolean owned = item.getParent().getType().equals(
        DeviceManager.getCurrentUser());

    if (owned)
    {
      // an unshared level-11 item is removed afterwards
      if (item.getLevel() == 11 && !item.isShared())
      {
        last = true;
      }
      
      int choice = Dialogs.showTextChoice(frame, 
          UiStrings.getFormattedString(
              UiStrings.sharingTabDeleteAllPermissions, //$NON-NLS-1$
              "DEVICE", item.getName()).toString(),  //$NON-NLS-1$
          UiStrings.getString(UiStrings.sharingTabConfirmDelete).toString(),  //$NON-NLS-1$
          2, 3);

      if (choice != 0)
      {
        return false;
      }
    }
    else
    {
      int choice = Dialogs.showTextChoice(frame, 
          UiStrings.getFormattedString(
              UiStrings.sharingTabDeleteAllPermissions, //$NON-NLS-1$
              "DEVICE", item.getName()).toString(),  //$NON-NLS-1$
          UiStrings.getString(UiStrings.sharingTabConfirmDelete).toString(),  //$NON-NLS-1$
          2, 3);

      if (choice != 0)
      {
        return false;
      }

      // Shown after the user confirmed; it does not stop the grant deletion that follows.
      Dialogs.showAlert(TheApp.getTheAppUser().getTopLevelFrame(), 
    		  				UiStrings.getString(UiStrings.sharingTabCantOwnerFromOwnersStuff).toString(),
    		  				UiStrings.getString(UiStrings.sharingTabNoOwnerDelete).toString(), 1);

      
    }
    
    // An owned item loses every other person's grant; otherwise every grant but the current
    // user's goes.
    if (owned)
    {
      nodeRef.deleteGrants(true);
    }
    else
    {
      nodeRef.deleteGrants(DeviceManager.getCurrentUser(), true);
    }
    
    // Removal happens last, after the grants go, because nodeRef is still used above.
    if (last)
    {
      nodeRef.remove();
    }
    
    return true;
  }

  /**
   * Searches only the second level of the tree, the grant rows under each top-level node, for an
   * ItemNode whose item equals the given grant. On a match the parent and the node are expanded,
   * the row is selected, the grant's id is saved as the stored selection and the tree scrolls to
   * it; with no match it returns false and changes nothing.
   */
  private boolean selectDeviceNode(Attribute lookupGrant)
  {
    int numConn = rootNode.getChildCount();
    
    // find the matching path
    for(int i = 0; i < numConn; i++)
    {
      TreeNode node = rootNode.getChildAt(i);
      int numGrants = node.getChildCount();
      
      for(int j = 0; j < numGrants; j++)
      {
        TreeNode grantNode = node.getChildAt(j);
        if(grantNode instanceof ItemNode)
        {
          ItemNode itemNode = (ItemNode)grantNode;
          
          if(itemNode.getItem().equals(lookupGrant))
          {
            // expand the path and make it visible
            TreePath path = new TreePath(rootNode);
            path = path.pathByAddingChild(node);
            tree.expandPath(path);
            path = path.pathByAddingChild(grantNode);
            tree.expandPath(path);
            // Read after both expansions, since the node has no row while its parent is collapsed.
            int row = tree.getRowForPath(path);

            // select row and save the selection
            tree.setSelectionInterval(row, row);
            UserPreferences.getInstance().setInt(
                UserPreferences.SHARING_ITEM_SELECTION, lookupGrant.getId(), true);
            
            tree.scrollPathToVisible(path);
            return true;
          }
        }
      }
    }
    
    return false;
  }
  
  /**
   * Returns the grant of the first selected ItemNode, or null when nothing is selected or no
   * selected row is an ItemNode.
   */
  private Attribute getSelectedDevice()
  {
    int[] rows = tree.getSelectionRows();
    
    if(rows == null)
    {
      return null;
    }
    
    for(int i = 0; i < rows.length; i++)
    {
      // get the selected object
      TreePath path = tree.getPathForRow(rows[i]);
      
      if(path.getLastPathComponent() instanceof ItemNode)
      {
        ItemNode node = (ItemNode)path.getLastPathComponent();
        return node.getItem();
      }
    }
    
    return null;
  }
  
  /**
   * Returns the item of the first selected FlaggedMessageNode, or null in the same cases as
   * getSelectedDevice.
   */
  private ShareItem getSelectedComputer()
  {
    int[] rows = tree.getSelectionRows();

    if(rows == null)
    {
      return null;
    }
    
    for(int i = 0; i < rows.length; i++)
    {
      // get the selected object
      TreePath path = tree.getPathForRow(rows[i]);
      
      if(path.getLastPathComponent() instanceof FlaggedMessageNode)
      {
        FlaggedMessageNode node = (FlaggedMessageNode)path.getLastPathComponent();
        return node.getMessage();
      }
    }
    
    return null;
  }
  
  /**
   * For each selected row, finds the current user's own grant on the row's item; kind 1 ItemNodes
   * yield none and are ignored. The checks then run in order: a plain-name item shows the
   * limited-owner message to non-owners and the pricing page to its owner; a locked grant asks the
   * user to accept the invitation and opens NotesTab on choice 0; only an unlocked grant on a
   * non-plain item opens the item.
   */
  private void openSelected()
  {
    int[] rows = tree.getSelectionRows();
    
    for(int i = 0; i < rows.length; i++)
    {
      // get the selected path
      TreePath path = tree.getPathForRow(rows[i]);
      
      // get the object the path owns
      Object obj = path.getLastPathComponent();
      Attribute link = null;
      
      if(obj instanceof ItemNode)
      {
        ItemNode node = (ItemNode)obj;
        if (node.getKind() == 0)
        {
          GrantList list = appContext.getLinks();
          // The user's own grant on the node's category is looked up, whatever link the node
          // itself holds.
          link = list.findGrant(DeviceManager.getCurrentUser(), node.getItem().getCategory());
        }
      }
      else if(obj instanceof FlaggedMessageNode)
      {
        FlaggedMessageNode node = (FlaggedMessageNode)obj;
        GrantList list = appContext.getLinks();
        link = list.findGrant(DeviceManager.getCurrentUser(), node.getMessage());
      }
      
      if(link != null)
      {
        Person curr = DeviceManager.getCurrentUser();
        Person parent = link.getCategory().getParent().getType();
        ShareItem category = link.getCategory();
        
        boolean hasPrivileges = parent.equals(curr) == true;
        if (!hasPrivileges && category.isPlainName())
          Dialogs.showMessage(TheApp.getTheAppUser().getTopLevelFrame(), UiStrings.cantAccessOwnerIsLimited);
        else if (hasPrivileges && category.isPlainName())
          PricingLinks.showPricing(3);
        else if (!link.isUnlocked())
        {
          // ask the user to accept the invitation first
          int result = Dialogs.showChoice(null,
              UiStrings.needToAcceptInvitationMessage, 
              UiStrings.needToAcceptInvitationTitle, 
              2, 
              3);
          
          if (result == 0)
          {
            NotesTab.getInstance(
                TheApp.getTheAppUser().getTopLevelFrame(), link).setVisible(true);
          }
        }
        else if (obj instanceof ItemNode)
        {
          ItemNode node = (ItemNode)obj;
          TheApp.getTheAppUser().openDevice(node.getItem().getCategory());
        }
        else if(obj instanceof FlaggedMessageNode)
        {
          FlaggedMessageNode node = (FlaggedMessageNode)obj;
          TheApp.getTheAppUser().openDevice(node.getMessage());
        }  
      }
    }
  }
  
  /**
   * Runs the share-with flow for each selected row, with the same grant lookup as openSelected.
   * For a non-plain item a locked grant asks for the invitation to be accepted first, otherwise
   * AssignUsersDialog runs and a non-null result is reported through showShareMessage. A
   * plain-name item sends its owner to the pricing page and shows others the limited-owner
   * message.
   */
  private void acceptSelected()
  {
    int[] rows = tree.getSelectionRows();
    
    for(int i = 0; i < rows.length; i++)
    {
      // get the selected path
      TreePath path = tree.getPathForRow(rows[i]);
      
      // get the object the path owns
      Object obj = path.getLastPathComponent();
      Attribute link = null;
      
      if(obj instanceof ItemNode)
      {
        ItemNode node = (ItemNode)obj;
        if (node.getKind() == 0)
        {
          GrantList list = appContext.getLinks();
          link = list.findGrant(DeviceManager.getCurrentUser(), node.getItem().getCategory());
        }
      }
      else if(obj instanceof FlaggedMessageNode)
      {
        FlaggedMessageNode node = (FlaggedMessageNode)obj;
        GrantList list = appContext.getLinks();
        link = list.findGrant(DeviceManager.getCurrentUser(), node.getMessage());
      }
      
      if(link != null)
      {
        Person curr = DeviceManager.getCurrentUser();
        Person parent = link.getCategory().getParent().getType();
        
        boolean hasPrivileges = parent.equals(curr) == true;
        if (!link.getCategory().isPlainName())
        {
          if (!link.isUnlocked())
          {
            // ask the user to accept the invitation first
            int result = Dialogs.showChoice(null,
                UiStrings.needToAcceptInvitationMessage, 
                UiStrings.needToAcceptInvitationTitle, 
                2, 
                3);
            
            if (result == 0)
            {
              NotesTab.getInstance(
                  TheApp.getTheAppUser().getTopLevelFrame(), link).setVisible(true);
            }
          }
          else if(obj instanceof ItemNode)
          {
            ItemNode node = (ItemNode)obj;
            // Kept in pendingShare so that applyPendingShare can select the new grant once a
            // refresh brings it into the tree.
            pendingShare = AssignUsersDialog.showAssignDialog(
                TheApp.getTheAppUser().getTopLevelFrame(),
                node.getItem().getCategory());
            
            if (pendingShare != null)
            {
              showShareMessage(pendingShare.device, pendingShare.history);
            }
          }
          else if(obj instanceof FlaggedMessageNode)
          {
            FlaggedMessageNode node = (FlaggedMessageNode)obj;
            pendingShare = AssignUsersDialog.showAssignDialog(
                TheApp.getTheAppUser().getTopLevelFrame(),
                node.getMessage());
            
            if (pendingShare != null)
            {
              showShareMessage(pendingShare.device, pendingShare.history);
            }
          }
        }
        else if (hasPrivileges)
        {
          PricingLinks.showPricing(3);
        }
        else
        {
          Dialogs.showMessage(TheApp.getTheAppUser().getTopLevelFrame(), 
              UiStrings.cantAccessOwnerIsLimited);
        }
      }
    }
  }
  
  /**
   * Records the highest grant index so that the next refreshState can tell whether a newer grant
   * arrived. -1 becomes 0 so the check still runs: with no grants, 0 is stored, and a grant with
   * index 5 appearing later gives 5 > 0 and is selected and expanded.
   */
  public void updateCurrentIndex()
  {
    currentIndex = GrantList.getMaxGrantIndex(DeviceManager.getCurrentUser());
    if  (currentIndex == -1)
    {
      currentIndex = 0;
    }
    
    updateButtonsForSelection();
  }
  
  /**
   * True when any device whose parent type is the current user reports isSelected; actionPerformed
   * uses it to let the folder button through even when the plan does not allow sharing.
   */
  private boolean hasPendingShare()
  {
  	Vector items = DeviceManager.getUserInstance().getDevices().getAllDevices();
  	Person user = DeviceManager.getCurrentUser();
  
  	for (int i = 0; i < items.size(); i++)
  	{
  		ShareItem item = (ShareItem)items.elementAt(i);
  		if (item.getParent().getType().equals(user))
  		{
  			if (item.isSelected())
  			{
  				return true;
  			}
  		}
  	}
  	
  	return false;
  }
  
  /**
   * Dispatches on the event source. The toolbar and radio handlers refresh the toolbar state
   * afterwards; the context menu handlers mostly leave that to later selection events.
   */
  public void actionPerformed(ActionEvent e)
  {
    // The remove button runs the same removal as the Delete key and the two remove menu entries.
    if(e.getSource() == shareButton)
    {
      handleRowsAction(tree.getSelectionRows());
      updateButtonsForSelection();
    }
    else if(e.getSource() == pictureButton)
    {
      if (DeviceManager.getCurrentUser().getPlan().allowsSharing() == true ||
          hasPendingShare())
      {
        // While the dialog is open the OPEN flag is off, so setActive will not re-enable the
        // folder button, and the button is set passive.
        buttonEnabled[BUTTON_OPEN] = false;
        pictureButton.setPassive(true);
        // The folder dialog runs on its own thread, so this handler returns at once; the local
        // variable named tree inside it is the dialog, not the field.
        Thread t = new Thread()
        {
          public void run()
          {
            TreeDialog tree = new TreeDialog(SharingTab.this);
            TransferState sha = tree.getResult();
            if(sha != null)
            {
              showShareMessageFor(SharingTab.this, sha.device, sha.history);
            }
            buttonEnabled[BUTTON_OPEN] = true;
            
            // Rollover and pressed states are reset only while the panel is active.
            if(active)
            {
              getPictureButton(SharingTab.this).setPassive(false);
              getPictureButton(SharingTab.this).getModel().setRollover(false);
              getPictureButton(SharingTab.this).getModel().setPressed(false);
            }
            
            // Stores the new maximum grant index so the next refresh selects what the dialog
            // added.
            updateCurrentIndex();
          }
        };
        t.start();
      }
      else
      {
        PricingLinks.showPricing(3);
      }
    }
    else if (e.getSource() == cameraButton)
    {
      Person user = DeviceManager.getCurrentUser();
      if (user.getPlan().allowsSharing() == true)
      {
        // Only in the user app and for a user assigned to the current user: when no camera device
        // is known yet, a local camera is probed for and its addition offered before the picker
        // opens.
        if (TheApp.isUserApp() && user.isAssignedToCurrentUser())
        {
          if (DeviceScanDialog.getCameraDevice() == null)
          {
            System.out.println("Scanning for local camera");
            if (DeviceScanDialog.isCameraDetected())
              DeviceScanDialog.offerCameraAdd();
          }
        }
        // The picker's second argument is 12 here and 10 for the desktop button, the same numbers
        // used in their ClientSettings checks. Only result 1 shows the share message.
        ItemPickerDialog dialog = new ItemPickerDialog(
            TheApp.getTheAppUser().getTopLevelFrame(), 12);
        int res = dialog.getResult();
        if (res == 1)
        {
          showShareMessage(dialog.getSelectedItem(), dialog.getSelectedItems());
        }
        
        // Same as updateCurrentIndex but without the toolbar refresh.
        currentIndex = GrantList.getMaxGrantIndex(DeviceManager.getCurrentUser());
        if  (currentIndex == -1)
          currentIndex = 0;
      }
      else
        PricingLinks.showPricing(3);
    }
    else if (e.getSource() == scanButton)
    {
      if (DeviceManager.getCurrentUser().getPlan().allowsSharing() == true)
      {
        ItemPickerDialog dialog = new ItemPickerDialog(
            TheApp.getTheAppUser().getTopLevelFrame(), 10);
        int res = dialog.getResult();
        if (res == 1)
        {
          showShareMessage(dialog.getSelectedItem(), dialog.getSelectedItems());
        }
        
        currentIndex = GrantList.getMaxGrantIndex(DeviceManager.getCurrentUser());
        if  (currentIndex == -1)
          currentIndex = 0;
      }
      else
        PricingLinks.showPricing(3);
    }
    else if(e.getSource() == openButton)
    {
      acceptSelected();
      updateButtonsForSelection();
    }
    else if(e.getSource() == requestButton)
    {
      requestSelected();
      updateButtonsForSelection();
    }
    else if(e.getSource() == detailsButton)
    {
      showDetailsSelected();
      updateButtonsForSelection();
    }
    else if(e.getSource() ==  groupedViewButton)
    {
      // The devices radio button shows the item-first tree; the people button below shows the
      // person-first tree. Each rebuild also replaces the tree through setTree.
      showPersonView();
      setTree(rootNode);
      updateButtonsForSelection();
    }
    else if(e.getSource() ==  flatViewButton)
    {
      showDeviceView();
      setTree(rootNode);
      updateButtonsForSelection();
    }
    // checking for contextmenu selections
    else if(e.getSource() == menuOpen)
    {
      openSelected();
    }
    else if(e.getSource() == menuOpenDevice)
    {
      acceptSelected();
    }
    else if(e.getSource() == menuRemove)
    {
      // Clears the menu's selection state first; menuRefresh runs the same removal without doing
      // so.
      menuRemove.setSelected(false);
      contextMenu.setSelected(null);
      handleRowsAction(tree.getSelectionRows());
    }
    else if(e.getSource() == menuRefresh)
    {
      handleRowsAction(tree.getSelectionRows());
    }
    else if(e.getSource() == menuShowInfo)
    {   
      // Opens DeviceEditDialog for every selected row's item: the item itself for an item row, the
      // grant's category for a grant row.
      int[] rows = tree.getSelectionRows();
      
      for(int i = 0; i < rows.length; i++)
      {
        TreePath path = tree.getPathForRow(rows[i]);
        Object obj = path.getLastPathComponent();
        
        if(obj instanceof FlaggedMessageNode)
        {
            FlaggedMessageNode node = (FlaggedMessageNode)obj;
            ShareItem item = node.getMessage();
            DeviceEditDialog.editDevice(TheApp.getTheAppUser().
                getTopLevelFrame(), item);                    
        }
        else if(obj instanceof ItemNode)
        {
            ItemNode node = (ItemNode)obj;
            ShareItem item = node.getItem().getCategory();
            DeviceEditDialog.editDevice(TheApp.getTheAppUser().
                getTopLevelFrame(), item);
        }
      }
    }
    else if(e.getSource() == menuUnshare)
    {
      // Revokes, without deleting, the current user's own grant on each selected item through
      // setShared with delete set to false.
      int[] r = tree.getSelectionRows();
      for(int i = 0; i < r.length; i++)
      {
        TreePath path = tree.getPathForRow(r[i]);
        Object obj = path.getLastPathComponent();
        if(obj instanceof FlaggedMessageNode)
        {
          FlaggedMessageNode node = (FlaggedMessageNode)obj;
          ShareItem item = node.getMessage();
          setShared(DeviceManager.getCurrentUser(), item, false);
        }
        else if(obj instanceof ItemNode)
        {
          ItemNode node = (ItemNode)obj;
          ShareItem item = node.getItem().getCategory();
          setShared(DeviceManager.getCurrentUser(), item, false);
        }
      }
    }
    else if(e.getSource() == menuRequest)
    {
      // Like requestSelected but over all selected rows, and without storing the dialog's result
      // in pendingShare.
      int[] r = tree.getSelectionRows();

      for(int i = 0; i < r.length; i++)
      {
        TreePath path = tree.getPathForRow(r[i]);
        Object obj = path.getLastPathComponent();

        if(obj instanceof ItemNode)
        {
          ItemNode node = (ItemNode)obj;
          Attribute item = node.getItem();
          // Plain-name items get the same refusal as in requestSelected: pricing for the owner,
          // the limited-owner message for others.
          if (!item.getCategory().isPlainName())
            PermissionDialog.editPermissions(
                TheApp.getTheAppUser().getTopLevelFrame(), item);
          else {
            Person curr = DeviceManager.getCurrentUser();
            Person theOwner = item.getCategory().getParent().getType();
            boolean hasPrivileges = theOwner.equals(curr) == true;
            
            if (hasPrivileges)
              PricingLinks.showPricing(3);
            else
              Dialogs.showMessage(TheApp.getTheAppUser().getTopLevelFrame(), 
                  UiStrings.cantAccessOwnerIsLimited);
          }
        }
      }
    }
    else if(e.getSource() == menuCancel)
    {
      PricingLinks.showPricing(1);
    }
  }
  
  /**
   * Builds and shows the HTML success message after a share. When the user has permission 1 on the
   * device the template without the computer name is used; otherwise the template also names the
   * device's parent. One person gets a single sentence; any other count, including zero, gets a
   * heading and a numbered list with one line per person.
   */
  private void showShareMessage(ShareItem device, Vector history)
  {
    String item = device.getName();
    String computer = device.getParent().getDisplayName();
    Vector people = history;
    boolean known = PermissionList.hasPermission(DeviceManager.getCurrentUser(), device, 1);
    String message = "<HTML>";
    String title = UiStrings.getString(UiStrings.sharingTabSuccessfulShareTitle).toString();
    
    if (people.size() == 1)
    {
      Person sharee = (Person)people.elementAt(0);
      String personIcon = Icons.getUrl(Icons.personIcon).toString();
      String person = sharee.getDisplayName().toString();
      
      String deviceUrl =
          Icons.getUrl(Icons.getDeviceIcon(device.getType())).toString();
      
      if (known)
      {
        message += UiStrings.getFormattedString(
                UiStrings.sharingTabSuccessfulShareBodySingleUserUnknownComputer, 
                "PERSON_IMAGE_URL",
                personIcon, "PERSON", person, 
                "IMAGE_URL", deviceUrl, "DEVICE", item).toString();
      }
      else {
        message += UiStrings.getFormattedString(
                UiStrings.sharingTabSuccessfulShareBodySingleUserKnownComputer, 
                "PERSON_IMAGE_URL", personIcon,
                "PERSON", person, "IMAGE_URL", deviceUrl, "DEVICE", item,
                "COMPUTER", computer).toString();
      }
    }
    else
    {
      // create a different message
      // For multiple people 
      
      if (known)
      {
    	  message += 
            UiStrings.getFormattedString(UiStrings.sharingTabSuccessfulShareBodyFirstLineUnknownComputer, //$NON-NLS-1$
                "IMAGE_URL", //$NON-NLS-1$
                Icons.getUrl(Icons.getDeviceIcon(device.getType())).toString(),  //$NON-NLS-1$
                "DEVICE", item).toString();  //$NON-NLS-1$
      }
      else
      {
        message += UiStrings.getFormattedString(
                UiStrings.sharingTabSuccessfulShareBodyFirstLineKnownComputer, 
                "IMAGE_URL", //$NON-NLS-1$
                 Icons.getUrl(Icons.getDeviceIcon(device.getType())).toString(),  //$NON-NLS-1$
                "DEVICE", item, //$NON-NLS-1$
                "COMPUTER", computer).toString();  //$NON-NLS-1$
      }
      
      // construct bullet list
      String bullet = Icons.getUrl(Icons.listBulletIcon).toString();
      
      // list-style-image replaces the list numbers with the bullet icon.
      message += "<OL style=\"list-style-image:url(" + bullet + ")\">";

      // Every person is listed here, including the first one.
      for (int i = 0; i < people.size(); i++)
      {
        Person sharee = (Person)people.elementAt(i);
        message += "<LI>"; //$NON-NLS-1$
        
        String personMessage = UiStrings.getFormattedString(
                UiStrings.sharingTabSuccessfulShareBodyAdditionalUser, 
                "IMAGE_URL", Icons.getUrl(Icons.personIcon).toString(),  //$NON-NLS-1$
                "PERSON", sharee.getDisplayName()).toString();  //$NON-NLS-1$
        
        message += personMessage;
        message += "</LI>"; //$NON-NLS-1$
      }
      
      message += "</OL>"; //$NON-NLS-1$
      message += "</HTML>"; //$NON-NLS-1$
    }
    
    System.out.println("Share Message = " + message);
    new MessageDialog(TheApp.getTheAppUser()
        .getTopLevelFrame(), 4,
        1, new ResolvedName(message), 
        new ResolvedName(title), null);
  }
  
  private void showHelp()
  {
    DeviceListDialog.showShareDialog(
        TheApp.getTheAppUser().getTopLevelFrame());
  }
  
  /**
   * Tries to select the grant named by pendingShare. It resolves the last person and device ids
   * against appContext; if either is gone or there is no grant between them yet, it returns false
   * and keeps pendingShare, so a later refresh tries again. Only when the grant is found is
   * pendingShare cleared, before selectDeviceNode runs.
   */
  private boolean applyPendingShare()
  {
    if (pendingShare == null)
      return false;
      
    Person target = appContext.getUsers().getUser(
        pendingShare.getLastPersonId());
    ShareItem device =
        appContext.getDevices().getDeviceById(
            pendingShare.getLastDeviceId());
    
    if (target == null)
      return false;
    
    if (device == null)
      return false;
    
    Attribute link = appContext.getLinks().findGrant(target, device);
    
    if (link == null)
      return false;
    
    pendingShare = null;
    return selectDeviceNode(link);
  }
  
  /**
   * Opens the permission editor for the first selected grant row; nothing happens when no grant
   * row is selected. Plain-name items are refused as elsewhere: pricing for the owner, the
   * limited-owner message for others.
   */
  private void requestSelected()
  {
    // launch the dialog 
    Attribute link = getSelectedDevice();
    if (link == null)
      return;
    
    if (!link.getCategory().isPlainName())
    {
      pendingShare = PermissionDialog.editPermissions(
          TheApp.getTheAppUser().getTopLevelFrame(), link);
      lastActionTime = System.currentTimeMillis();
    } else {
      Person curr = DeviceManager.getCurrentUser();
      Person theOwner = link.getCategory().getParent().getType();
      boolean hasPrivileges = theOwner.equals(curr) == true;
      
      if (hasPrivileges)
        PricingLinks.showPricing(3);
      else
        Dialogs.showMessage(TheApp.getTheAppUser().getTopLevelFrame(), 
            UiStrings.cantAccessOwnerIsLimited);
    }
  }
  
  /**
   * Prefers a selected item row; with none, falls back to the category of the first selected grant
   * row, and returns quietly when neither is selected.
   */
  private void showDetailsSelected()
  {
    ShareItem device = getSelectedComputer();
    
    if (device == null)
    {
      Attribute link = getSelectedDevice();
      
      if (link != null)
      {
        device = link.getCategory();
      }
    }
    
    if (device == null)
    {
      return;
    }
    
    DeviceEditDialog.editDevice(
        TheApp.getTheAppUser().getTopLevelFrame(), 
        device);
  }
  
  /**
   * Replaces the tree with a new NodeTree for the given root and wires this panel's listeners into
   * it; the old tree only loses the mouse listener and is dropped from contentPanel below.
   * Selection is single, the root is hidden, and the toolbar buttons are reset because the new
   * tree has no selection yet. Saved expansions are then reapplied, which fires treeExpanded and
   * so queues scrollToStoredRow to restore the selection.
   */
  private synchronized void setTree(FlaggedNode rootNode)
  {
    if(tree != null)
    {
      tree.removeMouseListener(this);
    }
    tree = new NodeTree(rootNode);
    ToolTipManager.sharedInstance().registerComponent(tree);
    tree.addMouseListener(this);
    tree.addTreeExpansionListener(this);
    tree.setBackground(UiTheme.shiftHue(UiTheme.paletteColor(UiTheme.paletteSlot26)));
    tree.setCellRenderer(new TreeNodeRenderer());
    tree.setRootVisible(false);
    tree.setRowHeight(18);
    tree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(this);
    tree.addKeyListener(this);
    tree.setOpaque(false);
    tree.setBorder(null);
    tree.setShowsRootHandles(false);
    // Expanding is never vetoed; collapsing is refused by throwing ExpandVetoException unless the
    // preference allowing tree folding is set. keyPressed and restoreExpansions collapse through
    // the same check.
    tree.addTreeWillExpandListener(new TreeWillExpandListener()
    {
      public void treeWillExpand(TreeExpansionEvent arg0) throws ExpandVetoException { }

      public void treeWillCollapse(TreeExpansionEvent arg0) throws ExpandVetoException
      {
        if (!UserPreferences.getInstance().getBoolean(
               UserPreferences.PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING))
          throw new ExpandVetoException(arg0);
      }
    });
    
    disableSpecialButtons();
    
    // Must follow addTreeExpansionListener, so that each restored expansion reaches treeExpanded.
    restoreExpansions();
    
    // Skipped while contentPanel is null or not yet displayable, as during buildContent, which
    // places the tree itself.
    if (contentPanel != null && contentPanel.isDisplayable())
    {
      contentPanel.removeAll();
      GridBagLayout contentLayout = (GridBagLayout)contentPanel.getLayout();
      
      // show the info panel when the tree is empty
      if (this.rootNode.getChildCount() == 0)
      {
        // After removeAll the panel is empty, so the first branch of each pair applies: the info
        // panel when the root has no children, the tree otherwise. The emptiness test reads the
        // field rootNode, which every caller also passes in.
        if (contentPanel.getComponents().length == 0)
        {
          contentPanel.add(infoPanel);
          contentLayout.setConstraints(infoPanel, new GridConstraints(
              0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
              GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        }
        else
        {
          if (contentPanel.getComponent(0) == tree)
          {
            contentPanel.remove(tree);
            contentPanel.add(infoPanel);
            contentLayout.setConstraints(infoPanel, new GridConstraints(
                0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH));
          }
        }
      }
      else
      {
        if (contentPanel.getComponents().length == 0)
        {
          contentPanel.add(tree);
          contentLayout.setConstraints(tree, new GridConstraints(
              0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
              GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        }
        else
        {
          if (contentPanel.getComponent(0) == tree)
          {
            contentPanel.remove(infoPanel);
            contentPanel.add(tree);
            contentLayout.setConstraints(tree, new GridConstraints(
                0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH));
          }
        }
      }
    }
    
    // Lays out and repaints again because the scroll pane's content changed.
    if (treeScroll != null && treeScroll.isDisplayable())
    {
      treeScroll.validate();
      treeScroll.repaint();
    }
  }
  
  /**
   * Posts the rebuild to the event thread, so callers on any thread return at once. It rebuilds
   * the view named by viewMode, checks for a newer grant, replaces the tree, refreshes the toolbar
   * and tries the pending share, in that order. The inner class reaches private state through the
   * static accessors.
   */
  public void refreshState()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (getViewMode(SharingTab.this) == SCOPE_ALL)
        {
          showPersonViewFor(SharingTab.this);
        }
        else
        {
          showDeviceViewFor(SharingTab.this);
        }
        
        // Worked case: a currentIndex of 4 and a maximum index now of 7 store 7 as the selection
        // and mark that grant's item as expanded; currentIndex is then set to -1, so later
        // refreshes skip this until updateCurrentIndex or an add dialog stores a new index.
        if (getCurrentIndex(SharingTab.this) != -1)
        {
          Person user = DeviceManager.getCurrentUser();
          int index = GrantList.getMaxGrantIndex(user);
          if (index > getCurrentIndex(SharingTab.this))
          {
            // Written before setTree so that restoreExpansions inside it already sees the new
            // expansion.
            UserPreferences.getInstance().setInt(UserPreferences.SHARING_ITEM_SELECTION, index, true);
            BaseItem device = user.getManager().getLinks().getGrant(index).getCategory();
            UserPreferences.getInstance().setIndexedBoolean(UserPreferences.SHARING_ITEM_EXPANSION, Integer.toString(device.getId()), true, true);
            setCurrentIndex(SharingTab.this, -1);
          }
        }
        
        setTreeFor(SharingTab.this, getRootNode(SharingTab.this));
        updateButtonsFor(SharingTab.this);
        // Runs after setTree so that selectDeviceNode searches the rebuilt tree.
        applyPendingShareFor(SharingTab.this);
      }
    });
  }
  
  public void onRefresh()
  {
   // Like showItem and refreshLater, only queues refreshState.
   refreshState();
  }

  /** Rebuilds the tree, so that the item shows its drive's new state. */
  public void showItem(ShareItem item)
  {
    refreshState();
  }
  
  /**
   * Turns off the four toolbar buttons and their flags; the null checks let it run before
   * buildToolbar has made them, as happens when setTree runs inside buildContent.
   */
  private void disableSpecialButtons()
  {
    if(shareButton != null) 
    {
      buttonEnabled[BUTTON_DETAILS] = false;
      shareButton.setEnabled(false);
    }
    if(openButton != null) 
    {
      buttonEnabled[BUTTON_REQUEST] = false;
      openButton.setEnabled(false);
    }
    if(requestButton != null) 
    {
      buttonEnabled[BUTTON_UNSHARE] = false;
      requestButton.setEnabled(false);
    }
    if(detailsButton != null) 
    {
      buttonEnabled[BUTTON_CANCEL] = false;
      detailsButton.setEnabled(false);
    }  
  }
  
  /**
   * Recomputes the toolbar from the selection. With no tree, model, buttons or selection nothing
   * changes. Otherwise all four start disabled and each selected row enables by node type: an item
   * row enables remove, share-with and properties; a person row remove only; a kind 0 grant row
   * remove, share-with and permissions; a kind 1 grant row remove and permissions. Flags are
   * always set, buttons only while active; a kind 1 row on an inactive panel sets two flags and
   * leaves every button off.
   */
  private void updateButtonsForSelection()
  {
    if (tree != null)
    {
      TreeModel tm = tree.getModel();
      if (tm != null)
      {
        if(shareButton != null && openButton != null && detailsButton != null &&
            requestButton != null)
        {
          int[] rows = tree.getSelectionRows();
          
          if(rows != null)
          {          
            disableSpecialButtons();      
            for(int i = 0; i < rows.length; i++)
            {
              TreePath path = tree.getPathForRow(rows[i]);
              
              if(path != null)
              {
                if(path.getLastPathComponent() instanceof FlaggedMessageNode)
                {
                  buttonEnabled[BUTTON_DETAILS] = true;
                  if (active) shareButton.setEnabled(true);
                  buttonEnabled[BUTTON_REQUEST] = true;
                  if (active) openButton.setEnabled(true);
                  buttonEnabled[BUTTON_CANCEL] = true;
                  if (active) detailsButton.setEnabled(true);
                }
                
                if(path.getLastPathComponent() instanceof AccountNode)
                {
                  buttonEnabled[BUTTON_DETAILS] = true;
                  if (active) shareButton.setEnabled(true);
                }
                
                if(path.getLastPathComponent() instanceof ItemNode)
                {
                  ItemNode node = (ItemNode)path.getLastPathComponent();
                  switch(node.getKind())
                  {
                    case 0:
                    {
                      buttonEnabled[BUTTON_DETAILS] = true;
                      if (active) shareButton.setEnabled(true);
                      buttonEnabled[BUTTON_REQUEST] = true;
                      if (active) openButton.setEnabled(true);
                      buttonEnabled[BUTTON_UNSHARE] = true;
                      if (active) requestButton.setEnabled(true);
                      break;
                    }
                    
                    case 1:
                    {
                      buttonEnabled[BUTTON_UNSHARE] = true;
                      if (active) requestButton.setEnabled(true);
                      buttonEnabled[BUTTON_DETAILS] = true;
                      if (active) shareButton.setEnabled(true);
                      break;
                    }
                  }
                }
              }
              else
              {
                // A row with no path turns everything off, even on an inactive panel.
                buttonEnabled[BUTTON_DETAILS] = false; shareButton.setEnabled(false);
                buttonEnabled[BUTTON_REQUEST] = false; openButton.setEnabled(false);
                buttonEnabled[BUTTON_UNSHARE] = false; requestButton.setEnabled(false);
                buttonEnabled[BUTTON_CANCEL] = false; detailsButton.setEnabled(false);
              }
            }
          }
        }
      }
    }
  }
  
  public void valueChanged(TreeSelectionEvent evt)
  {
    updateButtonsForSelection();
  }

  /**
   * Delete removes the selection through handleRowsAction; Enter toggles the selected row, and a
   * collapse can still be vetoed by the folding preference.
   */
  public void keyPressed(KeyEvent evt)
  {
    int[] sel = tree.getSelectionRows();
    
    if(evt.getKeyCode() == KeyEvent.VK_DELETE) 
    {
      handleRowsAction(sel);   
    }
    else if (evt.getKeyCode() == KeyEvent.VK_ENTER)
    {
      TreePath path = tree.getSelectionModel().getSelectionPath();
      
      if (path != null)
      {
        int row = tree.getRowForPath(path);
        
        if (row >= 0)
        {
          if (tree.isExpanded(row))
          {
            tree.collapseRow(row);
          }
          else
          {
            tree.expandRow(row);
          }
        }
      }
    }
  }

  public void keyReleased(KeyEvent arg0) { }

  public void keyTyped(KeyEvent arg0) { }
  
  /**
   * A left click records the row as the stored selection, and a double click on a grant row opens
   * the permission editor. A right click selects the row under the pointer unless Ctrl is held,
   * then shows a menu that depends on the node type. Clicks outside any row do nothing.
   */
  public void mouseClicked(MouseEvent evt)
  {
    TreePath selected = tree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);
    
    if (selected == null) return;
    Object obj = selected.getLastPathComponent();
    
    if (obj == null) return;
    
    // Two features here -- on the left button, select the item.
    // On the right button, select the item and launch a context menu.
    if (evt.getButton() == MouseEvent.BUTTON1)
    {
      // Recorded on every left click, before any double-click handling.
      recordSelection(obj);
      if (evt.getClickCount() == 2)
      {
        if(obj instanceof ItemNode)
        {
          ItemNode node = (ItemNode)obj;
          
          requestSelected();
          updateButtonsForSelection();
        }
      }
    }
    else if (evt.getButton() == MouseEvent.BUTTON3)
    {
      // This is a right-button click, so unselect all but this path,
      // unless the Ctrl key is held
      if((evt.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0)
      {
        // Both ends use the row under the pointer, so exactly that row becomes selected.
        tree.setSelectionInterval(tree.getRowForLocation(evt.getX(), 
            evt.getY()), tree.getRowForLocation(evt.getX(), evt.getY()));
      }
      
      // create a context-sensitive right-click menu
      if(obj instanceof FlaggedMessageNode)
      {
        // The menu is rebuilt for item rows so earlier visibility, enabled and colour changes do
        // not carry over; the other node types reuse the current menu.
        remove(contextMenu);
        createContextMenu();
        
        menuOpen.setVisible(true);
        menuOpenDevice.setVisible(true);
        menuRemove.setVisible(true);
        menuRefresh.setVisible(false);
        menuShowInfo.setVisible(true);
        menuUnshare.setVisible(false);
        menuRequest.setVisible(false);
        FlaggedMessageNode node = (FlaggedMessageNode)obj;
        ShareItem item = node.getMessage();
        Person curr = DeviceManager.getCurrentUser();
        Person theOwner = item.getParent().getType();
        boolean hasPrivileges = theOwner.equals(curr) == true;
        
        // For the owner of a plain-name item, share-with is drawn in blue and the upgrade entry is
        // shown.
        if (hasPrivileges && item.isPlainName())
        {
          menuOpenDevice.setForeground(Color.blue);
          menuCancel.setVisible(true);
        }
        else {
          menuOpenDevice.setForeground(Color.black);
          menuCancel.setVisible(false);
        }
        
        // Open is enabled only when the item's parent is restricted.
        if (node.getMessage().getParent().isRestricted() == false)
        {
          menuOpen.setEnabled(false);
        }
        else
        {
          menuOpen.setEnabled(true);
        }
        
        // show the unshare item if the current user holds a grant entry of index 1
        Person owner = DeviceManager.getCurrentUser();
        // The unshare entry appears if any of the user's grants on the item has index 1.
        Vector items = node.getMessage().getGrantsFor(owner);
        
        for (int i = 0; i < items.size(); i++)
        {
          AttributeValue d = (AttributeValue)items.elementAt(i);
          
          if (d.getIndex() == 1)
          {
            menuUnshare.setVisible(true);
          }
        }
        
        contextMenu.show(evt.getComponent(), evt.getX() + 5, evt.getY());

      }
      
      // Person rows only set menu visibility; what appears is a ContextMenuHandler built for that
      // person at the click point, and contextMenu itself is not shown.
      if(obj instanceof AccountNode)
      {
        menuOpen.setVisible(true);
        menuOpenDevice.setVisible(true);
        menuRemove.setVisible(true);
        menuRefresh.setVisible(false);
        menuShowInfo.setVisible(true);
        menuUnshare.setVisible(false);
        menuRequest.setVisible(false);
        menuCancel.setVisible(false);
        
        AccountNode node = (AccountNode)obj;
        Person p = node.getAccount();
        
        if (p != null)
        {
          new ContextMenuHandler(p, tree, evt.getPoint());
        }
      }
      
      if(obj instanceof ItemNode)   
      {
        ItemNode node = (ItemNode)obj;
        ShareItem item = node.getItem().getCategory();
        
        // The upgrade entry follows the plain-name state, for either kind of grant row.
        if (item.isPlainName())
        {
          menuCancel.setVisible(true);
        }
        else {
          menuCancel.setVisible(false);
        }
        
        // A kind 0 row gets every entry except remove-all and, for non-plain items, upgrade;
        // unshare is also hidden when the user owns the item. A kind 1 row gets only remove-this
        // and edit-permission, plus upgrade for plain-name items.
        if(node.getKind() == 0)
        {
          menuOpen.setVisible(true);
          menuOpenDevice.setVisible(true);
          menuRemove.setVisible(false);
          menuRefresh.setVisible(true);
          menuShowInfo.setVisible(true);
          menuUnshare.setVisible(true);
          menuRequest.setVisible(true);
          
          Person owner = node.getItem().getCategory().getParent().getType();
          Person user = DeviceManager.getCurrentUser();
          
          if (owner.equals(user))
          {
            menuUnshare.setVisible(false);
          }
        }
        else
        {
          menuOpen.setVisible(false);
          menuOpenDevice.setVisible(false);
          menuRemove.setVisible(false);
          menuRefresh.setVisible(true);
          menuShowInfo.setVisible(false);
          menuUnshare.setVisible(false);
          menuRequest.setVisible(true);
        }
        
        if (node.getItem().getCategory().getParent().isRestricted() == false)
        {
          menuOpen.setEnabled(false);
        }
        else
        {
          menuOpen.setEnabled(true);
        }

        contextMenu.show(evt.getComponent(), evt.getX(), evt.getY());
      }
    }
  }
  
  /**
   * Deletes or revokes the given person's grant on the item and executes the session journal,
   * returning its result. Person and item are resolved by id in the session context before the
   * grant is looked up, so the change is made on that context's objects.
   */
  public static boolean setShared(Person person, ShareItem item, boolean delete)
  {
    DeviceManager context = DeviceManager.getUserSession();
    UserList users = context.getUsers();
    DeviceTable computers = context.getDevices();
    GrantList grants = context.getLinks();
    PermissionList bindings = context.getBindings();
    Person user = users.getUser(person.getId());
    ShareItem computer = computers.getDeviceById(item.getId());
    Attribute grant = grants.findGrant(user, computer);
    
    // The permissions tied to the grant are saved before the grant is deleted or revoked. When delete
    // is true the grant is deleted; when delete is false it is only revoked. The change takes effect
    // when the journal executes, and its result is returned.
    bindings.saveAll(bindings.findPermissions(grant));
    
    if(delete == true)
    {
      grant.delete();
    }
    else
    {
      grant.revoke();
    }
    
    return context.getJournal().execute(true);
  }
  
  /**
   * Stores the node's id as the selection preference; any other node type keeps id -1 and writes
   * nothing. Items, people and grants share this one preference, so when the selection is restored
   * their ids are compared without regard to type.
   */
  private void recordSelection(Object obj)
  {
    int id = -1;
    
    if (obj instanceof FlaggedMessageNode)
    {
      id = ((FlaggedMessageNode)obj).getMessage().getId();
    }
    else if (obj instanceof AccountNode)
    {
      id = ((AccountNode)obj).getAccount().getId();
    }
    else if (obj instanceof ItemNode)
    {
      id = ((ItemNode)obj).getItem().getId();
    }
    
    if (id != -1)
    {
      UserPreferences.getInstance().setInt(
          UserPreferences.SHARING_ITEM_SELECTION, id, true);
    }
  }
  
  private void restoreExpansion(FlaggedNode node)
  {
    TreePath path = new TreePath(node.getPath());
    int row = tree.getRowForPath(path);
    int id = -1;
    
    if (node instanceof FlaggedMessageNode)
    {
      id = ((FlaggedMessageNode)node).getMessage().getId();
    }
    else if (node instanceof AccountNode)
    {
      id = ((AccountNode)node).getAccount().getId();
    }
    else if (node instanceof ItemNode)
    {
      id = ((ItemNode)node).getItem().getId();
    }
    
    boolean expand = UserPreferences.getInstance().getIndexedBoolean(
        UserPreferences.SHARING_ITEM_EXPANSION, id);
    
    if (expand)
    {
      tree.expandRow(row);
    }
    else
    {
      tree.collapseRow(row);
    }
  }
  
  /**
   * Applies the saved expanded state to each top-level node. The loop runs from the last child to
   * the first, so row i still equals child i: expanding child 2 adds rows after row 2 only,
   * leaving children 0 and 1 at rows 0 and 1. Deeper nodes are not restored here.
   */
  private void restoreExpansions()
  {
    if (tree == null)
      return;
    
    if (tree.getModel() == null)
      return;
    
    TreeNode rootNode = (TreeNode)tree.getModel().getRoot();
    
    for (int i = rootNode.getChildCount() - 1; i >= 0; i--)
    {
      TreeNode node = (TreeNode)tree.getModel().getChild(rootNode, i);
      
      int id = -1;
      
      if (node instanceof FlaggedMessageNode)
      {
        id = ((FlaggedMessageNode)node).getMessage().getId();
      }
      else if (node instanceof AccountNode)
      {
        id = ((AccountNode)node).getAccount().getId();
      }
      else if (node instanceof ItemNode)
      {
        id = ((ItemNode)node).getItem().getId();
      }
      
      boolean expand = UserPreferences.getInstance().getIndexedBoolean(
          UserPreferences.SHARING_ITEM_EXPANSION, id);
      
      if (expand)
      {
        tree.expandRow(i);
      }
      else
      {
        tree.collapseRow(i);
      }
    }
  }
  
  /**
   * Queued on the event thread, so it runs after the current tree changes. Each row whose node id
   * equals the stored selection id is selected in turn, so with single selection the last matching
   * row wins, and the toolbar is refreshed for it.
   */
  private void scrollToStoredRow()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (getTree(SharingTab.this) == null)
          return;

        if (getTree(SharingTab.this).getModel() == null)
          return;
        
        int count = getTree(SharingTab.this).getRowCount();
        int selectedId = UserPreferences.getInstance().getInt(
            UserPreferences.SHARING_ITEM_SELECTION);

        for (int i = 0; i < count; i++)
        {
          TreeNode rowNode = (TreeNode)getTree(SharingTab.this).getPathForRow(
              i).getLastPathComponent();
          
          int rowId = -1;
          
          if (rowNode instanceof FlaggedMessageNode)
          {
            rowId = ((FlaggedMessageNode)rowNode).getMessage().getId();
          }
          else if (rowNode instanceof AccountNode)
          {
            rowId = ((AccountNode)rowNode).getAccount().getId();
          }
          else if (rowNode instanceof ItemNode)
          {
            rowId = ((ItemNode)rowNode).getItem().getId();
          }
          
          if (rowId == selectedId)
          {
            getTree(SharingTab.this).setSelectionRow(i);
            updateButtonsFor(SharingTab.this);
          }
        }
      }
    });
  }
  
  /**
   * Stores false for the collapsed node's id, so restoreExpansions keeps it collapsed after a
   * rebuild, and makes the collapsed node the stored selection. A node of another type is stored
   * under id -1.
   */
  public void treeCollapsed(TreeExpansionEvent evt)
  {
    Object obj = evt.getPath().getLastPathComponent();
    int id = -1;
    
    if (obj instanceof FlaggedMessageNode)
    {
      id = ((FlaggedMessageNode)evt.getPath().getLastPathComponent()).getMessage().getId();
    }
    else if (obj instanceof AccountNode)
    {
      id = ((AccountNode)evt.getPath().getLastPathComponent()).getAccount().getId();
    }
    else if (obj instanceof ItemNode)
    {
      id = ((ItemNode)evt.getPath().getLastPathComponent()).getItem().getId();
    }
    
    UserPreferences.getInstance().setIndexedBoolean(
        UserPreferences.SHARING_ITEM_EXPANSION, Integer.toString(id), false, true);

    Object selected = evt.getPath().getLastPathComponent();
    if (selected != null)
    {
      recordSelection(selected);
    }
  }
  
  /**
   * Stores true for the expanded node's id, treating a null item as id -1, then queues
   * scrollToStoredRow because expanding reveals rows that may hold the stored selection.
   */
  public void treeExpanded(TreeExpansionEvent evt)
  {
    Object obj = evt.getPath().getLastPathComponent();
    int id = -1;
    
    if (obj instanceof FlaggedMessageNode)
    {
      BaseItem node = ((FlaggedMessageNode)evt.getPath().getLastPathComponent()).getMessage();
      if (node != null) id = node.getId();
    }
    else if (obj instanceof AccountNode)
    {
      BaseItem node = ((AccountNode)evt.getPath().getLastPathComponent()).getAccount();
      if (node != null) id = node.getId();
    }
    else if (obj instanceof ItemNode)
    {
      BaseItem node = ((ItemNode)evt.getPath().getLastPathComponent()).getItem();
      if (node != null) id = node.getId();
    }
    
    UserPreferences.getInstance().setIndexedBoolean(
        UserPreferences.SHARING_ITEM_EXPANSION, Integer.toString(id), true, true);
    
    scrollToStoredRow();
  }

  public void refreshLater()
  {
    refreshState();
  }

  /**
   * Reacts only to activated links with a resolvable URL, passing the URL text to the app's
   * openURL.
   */
  public void hyperlinkUpdate(HyperlinkEvent e)
	{
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      if (e.getURL() != null)
      {
        TheApp.getTheAppUser().openURL(e.getURL().toString(),
            true);
      }
    }
	}

  public void mousePressed(MouseEvent arg0) { }

  public void mouseReleased(MouseEvent arg0) { }

  public void mouseEntered(MouseEvent arg0) { }

  public void mouseExited(MouseEvent arg0) { }

	/**
	 * These static helpers let the anonymous inner classes reach private members through an
	 * explicit instance; each only reads, writes or calls the member it names.
	 */
	public static void runInitialize(SharingTab tab)
	{
		tab.initialize();
	}

	public static CustomButton getShareButton(SharingTab tab)
	{
		return tab.shareButton;
	}

	public static void showShareMessageFor(SharingTab tab,
			ShareItem device, Vector history)
	{
		tab.showShareMessage(device, history);
	}

	public static boolean[] getButtonsEnabled(SharingTab tab)
	{
		return tab.buttonEnabled;
	}

	public static boolean isActive(SharingTab tab)
	{
		return tab.active;
	}

	public static CustomButton getPictureButton(SharingTab tab)
	{
		return tab.pictureButton;
	}

	public static int getViewMode(SharingTab tab)
	{
		return tab.viewMode;
	}

	public static void showPersonViewFor(SharingTab tab)
	{
		tab.showPersonView();
	}

	public static void showDeviceViewFor(SharingTab tab)
	{
		tab.showDeviceView();
	}

	public static int getCurrentIndex(SharingTab tab)
	{
		return tab.currentIndex;
	}

	/**
	 * Returns the value it stored.
	 */
	public static int setCurrentIndex(SharingTab tab, int to)
	{
		tab.currentIndex = to;
		return to;
	}

	public static FlaggedMessageNode getRootNode(SharingTab tab)
	{
		return tab.rootNode;
	}

	public static void setTreeFor(SharingTab tab, FlaggedNode rootNode)
	{
		tab.setTree(rootNode);
	}

	public static void updateButtonsFor(SharingTab tab)
	{
		tab.updateButtonsForSelection();
	}

	public static boolean applyPendingShareFor(SharingTab tab)
	{
		return tab.applyPendingShare();
	}

	public static NodeTree getTree(SharingTab tab)
	{
		return tab.tree;
	}

}
