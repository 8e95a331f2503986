/*
 * Builds and runs the main signed-in window: a rounded toolbar panel holding the menu bar, a
 * connection status label, action buttons, an upgrade notice link and a horizontal split pane with
 * a help sidebar on the left and tabbed main content on the right. getInstance creates one shared
 * frame lazily, and only while a current user exists; destroy tears it down and closes the related
 * windows. Connection reports arrive through receiveRemoteDeviceConnectionInfo and enable or
 * disable the menus, buttons and panels together. A background thread polls group-node
 * accessibility once a second and calls refreshStatus when any node changes. Divider position,
 * sidebar visibility and the selected tab are read from UserPreferences and written back to it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import lorlelin.webTop.client.apps.TheApp;

public class HomeFrame extends PersistentFrame implements HomeFrameControl, ActionListener, DeviceConnectionListener, Refreshable, PropertyChangeListener, MouseListener {
    public static final int SIDEBAR_MIN_WIDTH = 230;
    public static final int MAIN_MIN_WIDTH = 570;
    public static final int DEFAULT_WIDTH_UNUSED_HEIGHT = 400;
    public static final int DIVIDER_SIZE = 5;
    public static final int PADDING = 6;
    public static final int DIVIDER_GAP = 5;
    /**
     * Default width is the 827-pixel layout width plus the theme's left and right insets; the
     * sidebar toggle moves the frame's minimum width between this value and this value minus
     * SIDEBAR_MIN_WIDTH.
     */
    public static final int FRAME_WIDTH = 827 + UiTheme.insets.left + UiTheme.insets.right;
    public static final int FRAME_HEIGHT = 400;
    public static final int FRAME_MIN_WIDTH = 805;
    public Object lock = new Object();
    /**
     * The shared frame, set by getInstance and cleared by destroy; null while no frame exists.
     */
    public static HomeFrame instance;
    private JPanel contentPanel;
    private RoundedBorderPanel toolbar;
    private GridBagLayout mainLayout;
    private GridBagLayout panelLayout;
    private AntialiasedLabel statusButton;
    private JSplitPane splitPane;
    private HelpPanel sidebar;
    private MainTabPanel mainPanel;
    private LinkLabel noticeButton;
    /**
     * Lets setSidebarVisible act only on a real change; the split pane's divider clamp also reads
     * it.
     */
    private boolean sidebarVisible;
    /**
     * Starts true to match the Online label built in buildStatusPanel; updateConnection only
     * touches the UI when the service state differs from this value.
     */
    private boolean connected;
    /**
     * Loop flag for the monitor thread; after stopMonitor clears it, the thread exits when it next
     * checks the flag, following at most one more pass and sleep.
     */
    private boolean running;
    private MainMenuBar menuBar = new MainMenuBar();
    private ToolbarController actionsPanel = new ToolbarController();

    private HomeFrame() {
        super("", new Dimension(FRAME_WIDTH, FRAME_HEIGHT), UserPreferences.HOME_FRAME);
        System.out.println("CREATING TXHOMEFRAME");
        // When the saved preference has the sidebar hidden, the minimum width starts
        // SIDEBAR_MIN_WIDTH narrower so the frame can shrink without it.
        if (!UserPreferences.getInstance().getBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_SHORTCUTS)) {
            this.updateMinimumSize(new Dimension(FRAME_WIDTH - SIDEBAR_MIN_WIDTH, this.getMinimumSize().height));
        }

        this.setIconImage(UiTheme.getAppIcon());
        this.setTitle(this.getTitleText());
        this.connected = true;
        this.sidebarVisible = true;
        // The layout must exist before the steps below, which use mainPanel, statusButton and the
        // split pane.
        this.buildLayout();
        // Registers for remote device connection reports, which arrive in
        // receiveRemoteDeviceConnectionInfo; destroy removes this listener and the device manager
        // listener added below.
        DeviceRegistry.getInstance().addRemoteListener(this);
        this.setCustomCursor();
        if (UserPreferences.getInstance().getBoolean(UserPreferences.SHOW_SECURITY_MONITOR)) {
            this.showMainWindow();
        }

        this.mainPanel.selectTab(UserPreferences.getInstance().getInt(UserPreferences.HOMEFRAME_CURRENT_TAB));
        DeviceManager.getUserInstance().addListener(this);
        // pack lays out the frame, and the first pack in PersistentFrame then restores the saved
        // size.
        this.pack();
        this.refreshToolbars();
        this.registerHelpKey();
        this.actionsPanel.updateDeviceButton(this.connected);
        // Because connected is still true here, this only changes the UI when the service is
        // unavailable at startup.
        this.updateConnection();
        this.startMonitor();
        // Showing the window waits while the application holds all UI for this sync stage, polling
        // every 100 ms.
        while (TheApp.isHoldAllUI(TheApp.SYNCH_1)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.setVisible(true);
        // Runs after the frame is packed and shown, so the split pane width used for clamping
        // comes from the real layout.
        this.restoreDividerLocation();
    }

    /**
     * Clamps the saved divider location so the sidebar keeps at least 230 pixels and the main
     * panel at least 570 within the split pane width minus 5. Example: a width of 900 gives max
     * 895 and an upper bound of 325, so a saved 100 becomes 230 and a saved 400 becomes 325. The
     * upper bound is applied last, so when the pane is narrower than 805 it overrides the lower
     * bound.
     */
    private void restoreDividerLocation() {
        int location = UserPreferences.getInstance().getInt(UserPreferences.HOME_FRAME_SPLITTER_POSITION);
        int max = this.splitPane.getWidth() - 5;
        if (location < SIDEBAR_MIN_WIDTH) {
            location = SIDEBAR_MIN_WIDTH;
        }

        if (location > max - MAIN_MIN_WIDTH) {
            location = max - MAIN_MIN_WIDTH;
        }

        this.splitPane.setDividerLocation(location);
    }

    /**
     * Returns null when no user is signed in. Otherwise it creates the frame on the event thread
     * on the first call, then revalidates and lays out the third main panel before returning.
     * Synchronized on the class, like destroy, so creation and teardown do not interleave.
     */
    public static synchronized HomeFrame getInstance() {
        if (DeviceManager.getCurrentUser() == null) {
            return null;
        } else {
            if (instance == null) {
                ThreadUtil.runOnEventThread(new Runnable() {
                    public void run() {
                        HomeFrame.instance = new HomeFrame();
                    }
                });
            }

            HomeFrame.instance.mainPanel.getThirdPanel().validate();
            HomeFrame.instance.mainPanel.getThirdPanel().doLayout();
            return instance;
        }
    }

    /**
     * Window teardown runs only while the frame is still displayable, but the listener removals,
     * the panel reset and the clearing of instance happen in every case, so a later getInstance
     * builds a fresh frame.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            if (instance.isDisplayable()) {
                instance.stopMonitor();
                NotesTab.disposeInstance();
                WindowManager.disposeAll();
                TransferStatusWindow.closeInstance();
                TransferPopup.closeInstance();
                // The security monitor preference is read before the device tree window closes and
                // written back afterwards, so the value held before closing is the one that stays
                // stored.
                boolean showSecurityStatus = UserPreferences.getInstance().getBoolean(UserPreferences.SHOW_SECURITY_MONITOR);
                DeviceTreeFrame.closeInstance();
                UserPreferences.getInstance().setBoolean(UserPreferences.SHOW_SECURITY_MONITOR.toString(), showSecurityStatus, true);
                instance.actionsPanel.clearIcon();
                instance.dispose();
            }

            DeviceManager.getUserInstance().removeListener(instance);
            DeviceRegistry.getInstance().removeRemoteListener(instance);
            instance.mainPanel.resetPanels();
            instance = null;
        }
    }

    private void setCustomCursor() {
        ImageIcon icon = Icons.loadIcon(Icons.CURSOR);
        // The hot spot (16, 1) is the click point inside the cursor image.
        this.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), new Point(16, 1), "test"));
    }

    /**
     * Nests the rounded toolbar panel inside a padded content pane, then adds the menu bar, status
     * row, action buttons, notice link and split pane to it. buildNoticeBar inserts its panel at
     * child index 0, ahead of the components added before it.
     */
    private void buildLayout() {
        this.mainLayout = new GridBagLayout();
        this.toolbar = new RoundedBorderPanel(this.mainLayout, 20);
        GridBagLayout contentLayout = new GridBagLayout();
        this.contentPanel = new JPanel(contentLayout);
        this.contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
        this.contentPanel.add(this.toolbar);
        contentLayout.setConstraints(this.toolbar, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 5, 5), 10, 1));
        this.setContentPane(this.contentPanel);
        this.toolbar.setOpaque(true);
        this.toolbar.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot11));
        this.menuBar.buildMenus(this, this);
        JMenuBar bar = this.menuBar.getMenuBar();
        this.toolbar.add(bar);
        this.mainLayout.setConstraints(bar, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(1, 13, 0, 0), 17, 1));
        this.buildPlaceholderPanel();
        this.buildStatusPanel();
        this.actionsPanel.init(this, this);
        JPanel panel = this.actionsPanel.getPanel();
        this.toolbar.add(panel);
        this.mainLayout.setConstraints(panel, new GridConstraints(0, 1, 2, 1, 100, 0, new Insets(0, 6, 0, 8), 17, 2));
        this.buildNoticeBar();
        this.buildSplitPane();
    }

    /**
     * Asks whether to log out while transfers are in progress; returns true only when the answer
     * is choice 0, so any other answer cancels the logout.
     */
    public static boolean confirmLogout() {
        int answer = Dialogs.showChoice(null, UiStrings.webtopClientAppLogoutWhileTransferInProgressBody, UiStrings.webtopClientAppLogoutWhileTransferInProgressTitle, 0, 3);
        return answer == 0;
    }

    /**
     * Status row with a gray bottom rule, holding the Online/Offline label that updateConnection
     * rewrites.
     */
    private void buildStatusPanel() {
        this.panelLayout = new GridBagLayout();
        JPanel statusPanel = new JPanel(this.panelLayout);
        statusPanel.setOpaque(false);
        statusPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
        statusPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot30));
        this.statusButton = new AntialiasedLabel(UiStrings.txHomeFrameOnline, UiTheme.fontSlot29, 4);
        this.statusButton.setOpaque(false);
        this.statusButton.setToolTipText(UiStrings.getString(UiStrings.onlineTooltip).getValue());
        statusPanel.add(this.statusButton);
        this.panelLayout.setConstraints(this.statusButton, new GridBagConstraints(0, 0, 1, 1, 100.0D, 100.0D, 13, 1, new Insets(0, 0, 0, 0), 0, 0));
        this.toolbar.add(statusPanel);
        this.mainLayout.setConstraints(statusPanel, new GridConstraints(1, 0, 1, 1, 100, 0, new Insets(1, 0, 0, 13), 12, 1));
    }

    private void buildPlaceholderPanel() {
    }

    private void buildSplitPane() {
        this.mainPanel = new MainTabPanel(MAIN_MIN_WIDTH, 400);
        this.sidebar = new HelpPanel(SIDEBAR_MIN_WIDTH, 400);
        this.sidebar.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot1));
        // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT, which puts the sidebar on the left. The
        // override clamps every divider move. A location below 230 is raised to 230 only while the
        // sidebar is shown, so a hidden sidebar lets the divider go lower. A location above the
        // parent width minus 570 is lowered to that value.
        this.splitPane = new JSplitPane(1, this.sidebar, this.mainPanel) {
            public void setDividerLocation(int location) {
                if (location < SIDEBAR_MIN_WIDTH && HomeFrame.isSidebarVisible(HomeFrame.this)) {
                    location = SIDEBAR_MIN_WIDTH;
                } else if (location > this.getParent().getWidth() - MAIN_MIN_WIDTH) {
                    location = this.getParent().getWidth() - MAIN_MIN_WIDTH;
                }

                super.setDividerLocation(location);
            }
        };
        this.splitPane.setUI(new BasicSplitPaneUI());
        this.splitPane.setDividerSize(DIVIDER_SIZE);
        this.splitPane.setOpaque(false);
        this.splitPane.setBorder(null);
        this.toolbar.add(this.splitPane);
        this.mainLayout.setConstraints(this.splitPane, new GridConstraints(0, 2, 2, 1, 100, 100, new Insets(0, 6, 6, 6), 10, 1));
        // Divider moves are also reported to propertyChange, which stores them as the saved
        // location.
        this.splitPane.addPropertyChangeListener(this);
        this.splitPane.setContinuousLayout(true);
        // BasicSplitPaneUI adds the divider as a child of the split pane; when the child at index
        // 2 is that divider, it gets the sidebar's color.
        Component c = this.splitPane.getComponent(2);
        if (c != null && c instanceof BasicSplitPaneDivider) {
            c.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot1));
        } else {
            MouseListener[] mouseListeners = this.splitPane.getMouseListeners();
            if (mouseListeners.length > 0 && mouseListeners[0] instanceof BasicSplitPaneDivider) {
                c.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot1));
            }
        }

    }

    private void buildNoticeBar() {
        JPanel panel = new JPanel(new FlowLayout(1, 0, 0));
        // Label text: any plan outside the five paid tiers gets the upgrade text, paid plans whose
        // alliance matches the first string checked also get it, and other paid plans get the
        // buy-now text.
        if (!DeviceManager.getCurrentUser().getPlan().isPaidTier1() && !DeviceManager.getCurrentUser().getPlan().isPaidTier2() && !DeviceManager.getCurrentUser().getPlan().isPaidTier3() && !DeviceManager.getCurrentUser().getPlan().isPaidTier4() && !DeviceManager.getCurrentUser().getPlan().isPaidTier5()) {
            this.noticeButton = new LinkLabel(new ResolvedName(UiStrings.homeframeUpgradeLinkText), this, this.toolbar, null, true);
        } else if (UiTheme.getAlliance().equals("AWDNAS")) {
            this.noticeButton = new LinkLabel(new ResolvedName(UiStrings.homeframeUpgradeLinkText), this, this.toolbar, null, true);
        } else {
            this.noticeButton = new LinkLabel(new ResolvedName(UiStrings.homeframeUpgradeLinkBuyNowText), this, this.toolbar, null, true);
        }
        this.noticeButton.setNormalColor(new Color(200, 0, 0));

        boolean isPaid = false;
        if (DeviceManager.getCurrentUser().getPlan().isPaidTier1() || DeviceManager.getCurrentUser().getPlan().isPaidTier2() || DeviceManager.getCurrentUser().getPlan().isPaidTier3() || DeviceManager.getCurrentUser().getPlan().isPaidTier4() || DeviceManager.getCurrentUser().getPlan().isPaidTier5()) {
            isPaid = true;
        }

        // Hidden for plans that are neither free nor paid. Shown for free plans, and for paid
        // plans unless the alliance matches the string tested just below.
        if (!DeviceManager.getCurrentUser().getPlan().isFree() && !isPaid) {
            this.noticeButton.setVisible(false);
        } else {
            this.noticeButton.setVisible(true);
            if (isPaid && UiTheme.getAlliance().equals("AWDMBOFFICE")) {
                this.noticeButton.setVisible(false);
            }
        }

        // The minimum is set to the preferred size so the layout keeps room for the full link
        // text.
        this.noticeButton.setMinimumSize(this.noticeButton.getPreferredSize());
        panel.add(this.noticeButton);
        panel.setOpaque(false);
        this.noticeButton.setFocusable(false);
        // Index 0 places this panel first among the toolbar's children.
        this.toolbar.add(panel, 0);
        this.mainLayout.setConstraints(panel, new GridConstraints(0, 0, 2, 1, 0, 0, new Insets(0, 0, 0, 0), 10, 0));
    }

    /**
     * Uses only the user's first name when the root node name is null; otherwise fills the
     * detailed title's FIRSTNAME and COMPUTER placeholders with the first name and that node name.
     */
    private String getTitleText() {
        String appletName = UserAppCommunicator.nextRequestId().getRootNodeName();
        if (appletName == null) {
            return DeviceManager.getCurrentUser().getFirstName();
        } else {
            return UiStrings.getFormattedString(UiStrings.applicationTitleDetailed, "FIRSTNAME", DeviceManager.getCurrentUser().getFirstName(), "COMPUTER", appletName);
        }
    }

    /**
     * Queued on the event thread because the monitor thread also calls this. Each run updates the
     * device button, rebuilds the title and shuts down the main panels. Free plans get the upgrade
     * text, a visible link, and connect and lock disabled; any other plan hides the link. Paid
     * tiers then set the link text by alliance and show it again, unless the alliance matches the
     * second string.
     */
    public void refreshStatus() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                HomeFrame.getToolbarPanel(HomeFrame.this).updateDeviceButton(HomeFrame.isConnected(HomeFrame.this));
                HomeFrame.this.setTitle(HomeFrame.getTitleOf(HomeFrame.this));
                HomeFrame.getMainPanelOf(HomeFrame.this).shutdownPanels();
                boolean isFree = DeviceManager.getCurrentUser().getPlan().isFree();
                if (isFree) {
                    HomeFrame.getNoticeButton(HomeFrame.this).setText((new ResolvedName(UiStrings.homeframeUpgradeLinkText)).toString());
                }

                HomeFrame.getToolbarPanel(HomeFrame.this).setConnectEnabled(!isFree);
                HomeFrame.getNoticeButton(HomeFrame.this).setVisible(isFree);
                HomeFrame.getMenuBarOf(HomeFrame.this).setLockEnabled(!isFree);
                boolean isPaid = false;
                if (DeviceManager.getCurrentUser().getPlan().isPaidTier1() || DeviceManager.getCurrentUser().getPlan().isPaidTier2() || DeviceManager.getCurrentUser().getPlan().isPaidTier3() || DeviceManager.getCurrentUser().getPlan().isPaidTier4() || DeviceManager.getCurrentUser().getPlan().isPaidTier5()) {
                    isPaid = true;
                }

                if (isPaid) {
                    if (UiTheme.getAlliance().equals("AWDNAS")) {
                        HomeFrame.getNoticeButton(HomeFrame.this).setText((new ResolvedName(UiStrings.homeframeUpgradeLinkText)).toString());
                    } else {
                        HomeFrame.getNoticeButton(HomeFrame.this).setText((new ResolvedName(UiStrings.homeframeUpgradeLinkBuyNowText)).toString());
                    }

                    if (UiTheme.getAlliance().equals("AWDMBOFFICE")) {
                        HomeFrame.getNoticeButton(HomeFrame.this).setVisible(false);
                    } else {
                        HomeFrame.getNoticeButton(HomeFrame.this).setVisible(true);
                    }
                }

            }
        });
    }

    /**
     * Acts only when service availability differs from connected. Example: going offline sets the
     * Offline text and tooltip, disables menus, buttons and panels, disposes the notes tab and
     * shows the main panel's overlay. Coming back online reverses all of these except the disposed
     * notes tab.
     */
    private void updateConnection() {
        boolean state = Authentication.isServiceAvailable();
        if (this.connected != state) {
            this.connected = state;
            if (this.connected) {
                this.statusButton.setText(UiStrings.getString(UiStrings.txHomeFrameOnline).toString());
                this.statusButton.setToolTipText(UiStrings.getString(UiStrings.onlineTooltip).getValue());
            } else {
                this.statusButton.setText(UiStrings.getString(UiStrings.txHomeFrameOffline).toString());
                this.statusButton.setToolTipText(UiStrings.getString(UiStrings.offlineTooltip).getValue());
            }

            this.applyConnectionState();
            this.mainPanel.setOverlayVisible(!this.connected);
        }

    }

    private void applyConnectionState() {
        this.menuBar.setMenusEnabled(this.connected);
        this.actionsPanel.setButtonsEnabled(this.connected);
        this.mainPanel.setPanelsEnabled(this.connected);
        if (!this.connected) {
            NotesTab.disposeInstance();
        }

    }

    /**
     * Any remote connection report only rechecks the service; the stats themselves are not read.
     */
    public void receiveRemoteDeviceConnectionInfo(TaskStats[] stats) {
        this.updateConnection();
    }

    /**
     * Each action event is passed to both the menu bar and the toolbar controller.
     */
    public void actionPerformed(ActionEvent e) {
        this.menuBar.actionPerformed(e);
        this.actionsPanel.actionPerformed(e);
    }

    public void showMainWindow() {
        DeviceTreeFrame.getInstance(this.mainPanel).setVisible(true);
    }

    /**
     * Asks for confirmation only when transfers are queued; with an empty queue the logout goes
     * ahead at once.
     */
    public void logout() {
        boolean isConfirmed = true;
        if (TransferQueue.getInstance().size() > 0) {
            isConfirmed = confirmLogout();
        }

        if (isConfirmed) {
            TheApp.getTheAppUser().doLogout(true);
        }

    }

    /**
     * Only action 3 is handled, and it refreshes the third main panel; other values do nothing.
     */
    public void handleAction(int action) {
        switch(action) {
            case 3:
                this.mainPanel.getThirdPanel().refresh();
        }

    }

    /**
     * Refreshes the menu bar's option states first, then shows or hides the matching toolbar
     * buttons: option 1 my-computer, 2 remote-computer, 3 connect and 4 add.
     */
    public void refreshToolbars() {
        this.menuBar.refreshOptionStates();
        this.actionsPanel.setMyComputerVisible(this.menuBar.isOption1Selected());
        this.actionsPanel.setRemoteComputerVisible(this.menuBar.isOption2Selected());
        this.actionsPanel.setAddVisible(this.menuBar.isOption4Selected());
        this.actionsPanel.setConnectVisible(this.menuBar.isOption3Selected());
    }

    /**
     * Delegates to destroy, which tears down the shared instance.
     */
    public void closeInstance() {
        destroy();
    }

    public MainTabPanel getMainPanel() {
        return this.mainPanel;
    }

    public void setMainPanelState(int typeId) {
        this.mainPanel.selectTab(typeId);
    }

    /**
     * Does nothing when the state is unchanged. Showing restores the full minimum width, widens
     * the frame to FRAME_WIDTH if it is narrower, and places the divider at the sidebar's current
     * width, clamped. Hiding lowers the minimum width by 230 and hides the divider. In both cases
     * the menu toggle and the saved preference are updated.
     */
    public void setSidebarVisible(boolean visible) {
        if (visible != this.sidebarVisible) {
            if (visible) {
                this.sidebar.setVisible(true);
                if (this.getMinimumSize().getWidth() < FRAME_WIDTH) {
                    this.updateMinimumSize(new Dimension(FRAME_WIDTH, this.getMinimumSize().height));
                }

                if (this.getSize().getWidth() < FRAME_WIDTH) {
                    this.setSize(FRAME_WIDTH, (int)this.getSize().getHeight());
                    // validate lays out at the new width so the split pane width read next is
                    // current.
                    this.validate();
                }

                // Same clamp as restoreDividerLocation. Example: a split pane 900 wide gives an
                // upper bound of 895 - 570 = 325, so a sidebar width of 0 becomes 230.
                int location = this.splitPane.getWidth() - 5;
                int locationX = this.sidebar.getWidth();
                if (locationX < SIDEBAR_MIN_WIDTH) {
                    locationX = SIDEBAR_MIN_WIDTH;
                }

                if (locationX > location - MAIN_MIN_WIDTH) {
                    locationX = location - MAIN_MIN_WIDTH;
                }

                if (this.splitPane != null && this.splitPane.getComponent(2) instanceof BasicSplitPaneDivider) {
                    this.splitPane.getComponent(2).setVisible(true);
                    this.splitPane.setDividerLocation(locationX);
                }
            } else {
                this.sidebar.setVisible(false);
                this.updateMinimumSize(new Dimension(FRAME_WIDTH - SIDEBAR_MIN_WIDTH, this.getMinimumSize().height));
                this.splitPane.getComponent(2).setVisible(false);
            }

            this.menuBar.setToggleSelected(visible);
            UserPreferences.getInstance().setBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_SHORTCUTS.toString(), visible, true);
            this.sidebarVisible = visible;
        }

    }

    /**
     * Refreshable hook: re-applies the plan-based status and lets the toolbar check for a pending
     * update.
     */
    public void refresh() {
        this.refreshStatus();
        this.actionsPanel.checkPendingUpdate();
    }

    /**
     * Clamps the reported new divider location with the same bounds as restoreDividerLocation and
     * saves it. It revalidates and repaints when either location lies beyond the pane's width. The
     * clamped value is only saved, not applied to the divider.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        if (pce.getPropertyName() == "dividerLocation") {
            PropertyChangeEvent event = pce;
            int oldLocation = Integer.parseInt(event.getOldValue().toString());
            int newLocation = Integer.parseInt(event.getNewValue().toString());
            int max = this.splitPane.getWidth() - 5;
            if (newLocation < SIDEBAR_MIN_WIDTH) {
                newLocation = SIDEBAR_MIN_WIDTH;
            }

            if (newLocation > max - MAIN_MIN_WIDTH) {
                newLocation = max - MAIN_MIN_WIDTH;
            }

            if (this.splitPane.getWidth() < oldLocation || this.splitPane.getWidth() < newLocation) {
                this.splitPane.revalidate();
                this.splitPane.repaint();
            }

            UserPreferences.getInstance().setInt(UserPreferences.HOME_FRAME_SPLITTER_POSITION, newLocation, true);
        }

    }

    /**
     * Binds F1 anywhere in the focused window to opening help through the application user.
     */
    public void registerHelpKey() {
        String helpAction = "HELP_ACTION_KEY";
        KeyStroke helpKey = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(helpKey, helpAction);
        AbstractAction dontCareHelpAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TheApp.getTheAppUser().openHelp();
            }
        };
        this.getRootPane().getActionMap().put(helpAction, dontCareHelpAction);
    }

    /**
     * Only clicks on the notice link open the pricing page.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == this.noticeButton) {
            PricingLinks.showPricing(1);
        }

    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Starts a polling thread. Once a second it reads each group node's accessibility and compares
     * it by position with the previous pass. On any difference it schedules a disk-name update and
     * calls refreshStatus. The loop runs until stopMonitor clears running.
     */
    private void startMonitor() {
        this.running = true;
        (new Thread()
        {
            public void run()
            {
                // The first pass compares against 1024 false entries, so any node that is already
                // accessible triggers one refresh at startup.
                Vector<Boolean> internalAvailabilityStates = new Vector<Boolean>(1024, 1);
                for (int i = 0; i < 1024; i++)
                {
                    internalAvailabilityStates.addElement(new Boolean(false));
                }
                Vector<Boolean> tempAvailabilityStates;
                while (HomeFrame.isRunning(HomeFrame.this)) {
                    Vector tracked = DeviceManager.getCurrentUser().getGroupNodes();
                    tempAvailabilityStates = new Vector<Boolean>(tracked.size(), 1);
                    for (int i = 0; i < tracked.size(); ++i) {
                        tempAvailabilityStates.addElement(((GroupNode)tracked.elementAt(i)).isAccessible());
                    }
                    boolean needToRefreshAndRepaint = false;
                    for (int i = 0; i < tracked.size(); ++i) {
                        GroupNode tn = (GroupNode)tracked.elementAt(i);
                        Boolean internalAvailable = internalAvailabilityStates.elementAt(i);
                        Boolean realAvailable = tn.isAccessible();
                        if (!internalAvailable.equals(realAvailable)) {
                            needToRefreshAndRepaint = true;
                        }
                        tempAvailabilityStates.setElementAt(realAvailable, i);
                    }
                    if (needToRefreshAndRepaint == true) {
                        DiskNameTracker.getInstance().scheduleInternalUpdate();
                        HomeFrame.this.refreshStatus();
                    }
                    // The previous list is replaced by this pass's readings, so its length follows
                    // the current node count.
                    internalAvailabilityStates.removeAllElements();
                    internalAvailabilityStates.addAll(tempAvailabilityStates);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void stopMonitor() {
        this.running = false;
    }

    /**
     * Refreshes theme values before each layout pass.
     */
    public void validate() {
        UiTheme.refresh();
        super.validate();
    }

    /**
     * Static accessors that let the anonymous inner classes read this frame's private state.
     */
    public static boolean isSidebarVisible(HomeFrame frame) {
        return frame.sidebarVisible;
    }

    public static boolean isConnected(HomeFrame frame) {
        return frame.connected;
    }

    public static ToolbarController getToolbarPanel(HomeFrame frame) {
        return frame.actionsPanel;
    }

    public static String getTitleOf(HomeFrame frame) {
        return frame.getTitleText();
    }

    public static MainTabPanel getMainPanelOf(HomeFrame frame) {
        return frame.mainPanel;
    }

    public static LinkLabel getNoticeButton(HomeFrame frame) {
        return frame.noticeButton;
    }

    public static MainMenuBar getMenuBarOf(HomeFrame frame) {
        return frame.menuBar;
    }

    public static boolean isRunning(HomeFrame frame) {
        return frame.running;
    }
}
