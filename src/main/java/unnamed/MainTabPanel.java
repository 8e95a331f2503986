/*
 * Holds a three-tab JTabbedPane with an overlay label stacked above it in the same layout cell.
 * The constructor builds and styles the tabs, then registers this object as the pane's change
 * listener. After that, stateChanged stores the chosen tab id in UserPreferences and recolors
 * every tab header. Tab ids 1 to 3 map to panels through panelAt, which selectTab uses.
 * setOverlayVisible either fades the overlay in and disables all three tab headers, or hides it
 * and enables them again.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends JLayeredPane so the overlay can sit on PALETTE_LAYER above the tabbed pane while both
 * share one GridBag cell.
 */
public class MainTabPanel extends JLayeredPane implements ChangeListener {
  /**
   * Tab ids start at 1, while JTabbedPane indices start at 0. NO_TAB (-1) and any other value
   * outside 1..3 make selectTab return without doing anything.
   */
  public static final int        NO_TAB = -1;
  public static final int        TAB_FIRST = 1;
  public static final int        TAB_SECOND = 2;
  public static final int        TAB_THIRD = 3;
  public static final int        DEFAULT_TAB = TAB_FIRST;
  public static final int        LAST_TAB = TAB_THIRD;

  private JTabbedPane         tabbedPane;
  private DeviceListTab      firstPanel;    
  private DeviceTablePanel   secondPanel;  
  private SharingTab       thirdPanel;  

  private GridBagLayout layout;
  /**
   * Fixed by the constructor; getMinimumSize always returns these two values.
   */
  private int           minWidth, minHeight;
  public  static final int DEFAULT_WIDTH = 500;
  
  private FadeOverlayLabel overlay;
  
  
  public MainTabPanel(int minWidth, int minHeight) {
    // Setup panel
    setLayout(new GridBagLayout());
    // Kept so that constraints can be set on the two children after they are added.
    layout = (GridBagLayout) getLayout();

    setBorder(null);
    setOpaque(false);
    this.minWidth = minWidth;
    this.minHeight = minHeight;

    // Create tabbed panel
    this.tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
    tabbedPane.setBorder(null);
    // Custom tab UI with style 0, installed before the tabs are added.
    RoundTabbedPaneUI tUI = new RoundTabbedPaneUI(tabbedPane);
    tUI.setStyle(0);
    tabbedPane.setUI(tUI);

    // Create panels
    firstPanel   = new DeviceListTab(this);    
    // Each tab panel receives this container in its constructor.
    secondPanel  = new DeviceTablePanel(this);  
    thirdPanel = new SharingTab(this);  
    
    // Prepare tab data
    String firstNameNoAmp  = UiTheme.internationalizeTextAtSize(UiStrings.getString(UiStrings.tabMyStuffTitle).toString() + "  ", true, false, UiTheme.fontSlot1);
    // Tab titles get two trailing spaces before being internationalized at font slot 1. The
    // description strings become the tab tooltips.
    String firstDesc       = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.tabMyStuffAlt).toString(), true, false);
    String secondNameNoAmp = UiTheme.internationalizeTextAtSize(UiStrings.getString(UiStrings.tabTheirStuffTitle).toString() + "  ", true, false, UiTheme.fontSlot1);
    String secondDesc      = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.tabTheirStuffAlt).toString(), true, false);
    String thirdNameNoAmp  = UiTheme.internationalizeTextAtSize(UiStrings.getString(UiStrings.tabSharingTitle).toString() + "  ", true, false, UiTheme.fontSlot1);
    String thirdDesc       = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.tabSharingAlt).toString(), true, false);

    ImageIcon firstIcon  = Icons.getIcon(Icons.ICON_MY_STUFF);
    ImageIcon secondIcon = Icons.getIcon(Icons.ICON_THEIR_STUFF);
    ImageIcon thirdIcon  = Icons.getIcon(Icons.ICON_SHARING);
    
    // The order of addTab fixes the indices: the first panel is at 0, the second at 1 and the
    // third at 2. setOverlayVisible relies on those three indices.
    tabbedPane.addTab(firstNameNoAmp, firstIcon, firstPanel, firstDesc);
    tabbedPane.addTab(secondNameNoAmp, secondIcon, secondPanel, secondDesc);
    tabbedPane.addTab(thirdNameNoAmp, thirdIcon, thirdPanel, thirdDesc);

    // Style tabbed panel
    tabbedPane.setOpaque(false);
    // Every header starts with the slot 18 color. The selected tab (index 0, since the first
    // addTab selects it) then gets slot 19, matching what stateChanged applies later.
    for (int counter =0; counter < tabbedPane.getTabCount(); counter++) {
      this.tabbedPane.setBackgroundAt(counter, UiTheme.paletteColor(UiTheme.paletteSlot18));
    }
    this.tabbedPane.setBackgroundAt(this.tabbedPane.getSelectedIndex(), UiTheme.paletteColor(UiTheme.paletteSlot19));
    tabbedPane.setFont(UiTheme.getFont(UiTheme.fontSlot1));

    // Create overlay
    overlay = new FadeOverlayLabel();
    
    // Place tabbed panel and overlay
    add(tabbedPane,0); 
    // With an int index, JLayeredPane puts both children on the default layer, and the later-added
    // overlay is at the front.
    add(overlay,0); 
    // Lifts the overlay to PALETTE_LAYER, so it paints over the tabbed pane even if stacking order
    // within the default layer changes.
    setLayer(overlay, JLayeredPane.PALETTE_LAYER.intValue());
    
    setBackground(new Color(0x31, 0x81, 0xC1));

    // Lay out tabbed panel and overlay in the same cell
    layout.setConstraints(tabbedPane, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(1, 1, 1, 1), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
    layout.setConstraints(overlay, new GridConstraints(0, 0, 1, 1, 100, 100, null, GridBagConstraints.CENTER, GridBagConstraints.BOTH));

    setMinimumSize(new Dimension(this.minWidth, this.minHeight));

    // Listen for tab changes
    this.tabbedPane.addChangeListener(this);
  }

  
  /**
   * Takes the preferred size from the layout and raises only the width to at least 650. For
   * example, 400x300 becomes 650x300, and 800x300 is left unchanged.
   */
  public Dimension getPreferredSize() {
    int DEFAULT_WIDTH = 650;
    Dimension size = super.getPreferredSize();
    if (size.width<DEFAULT_WIDTH) size.width = DEFAULT_WIDTH;
    return(size);
  }
  

  /**
   * Passes the flag to each of the three panels' setActive.
   */
  public void setPanelsEnabled(boolean enabled) {
    this.firstPanel.setActive(enabled);
    this.secondPanel.setActive(enabled);
    this.thirdPanel.setActive(enabled);
  }


  /**
   * While the overlay is showing, all three tab headers are disabled, so the user cannot switch
   * tabs.
   */
  public void setOverlayVisible(boolean visible) {
    if (visible) {
      overlay.fadeIn();
      tabbedPane.setEnabledAt(0, false);
      tabbedPane.setEnabledAt(1, false);
      tabbedPane.setEnabledAt(2, false);
      }
    else {
      overlay.hideOverlay();
      tabbedPane.setEnabledAt(0, true);
      tabbedPane.setEnabledAt(1, true);
      tabbedPane.setEnabledAt(2, true);
      }  
    }
  
  
  /**
   * Calls a different method on each panel, in the order first, second, third.
   */
  public void resetPanels() {
    this.firstPanel.registerWithManager();
    this.secondPanel.registerView();
    this.thirdPanel.refresh();
    }


  public SharingTab getThirdPanel() {
    return this.thirdPanel;
    }

  public DeviceListTab getFirstPanel() {
    return this.firstPanel;
    }

  public DeviceTablePanel getSecondPanel() {
    return this.secondPanel;
    }

  /**
   * The three base-type getters return the same panel objects as the typed getters.
   */
  public SharedPanelBase getSharedPanel() {
    return this.thirdPanel;
    }

  public OwnedPanelBase getOwnedPanel() {
    return this.secondPanel;
    }

  public NavigatorBase getSidebar() {
    return this.firstPanel;
    }

  
  public void onShown() {
  	}


  /*===============================================================
    DESC: Selects tab. 
  ===============================================================*/
  public void selectTab(int tabName) {
    // Rejects ids outside 1..3 before panelAt, which would return null for them.
    if ((tabName < TAB_FIRST) || (tabName > TAB_THIRD)) {
      return;
      }

    this.tabbedPane.setSelectedComponent(panelAt(tabName));
    panelAt(tabName).requestFocus();
    // Stores the id (1 to 3), not the JTabbedPane index, so stored values match the TAB_
    // constants.
    UserPreferences.getInstance().setInt(UserPreferences.HOMEFRAME_CURRENT_TAB, tabName, true);
  	}

  
  /**
   * Returns null for any id outside 1..3. The local is typed RoundedBorderPanel, so all three
   * panel types are assigned to it.
   */
  public JPanel panelAt(int tabName) {
    RoundedBorderPanel panel = null;

    switch(tabName) {
      case TAB_FIRST:  panel = this.firstPanel; break;
      case TAB_SECOND: panel = this.secondPanel; break;
      case TAB_THIRD:  panel = this.thirdPanel; break;
      }

    return panel;
    }

  
  /**
   * Records the position where panel appears among the tabbed pane's children. It counts every
   * non-JPanel child anywhere in the array and subtracts that count. With no match the result is
   * -1 minus that count.
   */
  public int indexOfPanel(JPanel panel) {
    int panelIndex = -1;
    int nonPanelCount = 0;

    Component children[] = this.tabbedPane.getComponents();
    for (int i=0;i<children.length;i++) {
      if (children[i]==panel) {
        panelIndex = i;
        }
      else if (!(children[i] instanceof JPanel)) {
        nonPanelCount++;
        }
      }

    return (panelIndex - nonPanelCount);
    }

  
  public void stateChanged(ChangeEvent e) {
    if (e.getSource()==this.tabbedPane) {
      JTabbedPane tab = (JTabbedPane) e.getSource();
      int selectedIndex = tab.getSelectedIndex();

      // Matches the selected component by identity to store the tab id. A selection that matches
      // none of the three leaves the preference as it was.
      if (tab.getSelectedComponent()==this.firstPanel)
        UserPreferences.getInstance().setInt(UserPreferences.HOMEFRAME_CURRENT_TAB, MainTabPanel.TAB_FIRST, true);
      else if (tab.getSelectedComponent()==this.secondPanel)
        UserPreferences.getInstance().setInt(UserPreferences.HOMEFRAME_CURRENT_TAB, MainTabPanel.TAB_SECOND, true);
      else if (tab.getSelectedComponent()==this.thirdPanel)
        UserPreferences.getInstance().setInt(UserPreferences.HOMEFRAME_CURRENT_TAB, MainTabPanel.TAB_THIRD, true);

      // Repaints all headers: slot 19 for the selected index and slot 18 for the rest, with a
      // black foreground in both cases.
      int iTabCount = tab.getTabCount();
      for(int i = 0; i < iTabCount; i++){
        if(i == selectedIndex){
          this.tabbedPane.setBackgroundAt(i, UiTheme.paletteColor(UiTheme.paletteSlot19));
          this.tabbedPane.setForegroundAt(i, Color.black);
          }
        else{
          this.tabbedPane.setBackgroundAt(i, UiTheme.paletteColor(UiTheme.paletteSlot18));
          this.tabbedPane.setForegroundAt(i, Color.black);
          }
        }
      }
    }

  
  /**
   * Ignores any later setMinimumSize and always reports the constructor's values.
   */
  public Dimension getMinimumSize() {
    return new Dimension(this.minWidth, this.minHeight);
    }

  
  /**
   * Calls a refresh-style method on each panel, in the order first, second, third.
   */
  public void shutdownPanels() {
    firstPanel.refreshView();
    secondPanel.refreshTable();
    thirdPanel.refreshState();
    }
  
  }
