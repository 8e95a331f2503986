/*
 * Builds the home frame's menu bar and reacts to its items. buildMenus creates a JMenuBar with
 * four top-level menus and their items, passing this object into each item, and actionPerformed
 * then dispatches on the event source to the controller, to dialogs, to user preferences or to a
 * locale change followed by a UI restart. The constructor schedules a task that waits for the
 * menus to exist and then clears the inhibited flag that buildMenus sets on each top-level menu.
 * Every field stays null until buildMenus runs, so it must come before getMenuBar,
 * actionPerformed, refreshOptionStates and the other setters and queries.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

import lorlelin.webTop.client.apps.TheApp;

//Builds the JMenuBar for the HomeFrame
public class MainMenuBar implements ActionListener {
    /**
     * Created by buildMenus; getMenuBar returns null before that call.
     */
    private JMenuBar menuBar;

    private HighlightMenu fileMenu;
    private ThemedMenuItem connectItem;
    private ThemedMenuItem disconnectItem;
    private ThemedMenuItem logoffItem;
    private ThemedMenuItem refreshItem;
    private ThemedMenuItem licenseItem; //only created when hasAlerts() is true
    private ThemedMenuItem aboutItem;
    private ThemedMenuItem exitItem;
    private HighlightMenu viewMenu;
    private HighlightMenu toolsMenu;    // submenu
    private ThemedMenuItem sizeSmallItem;
    private ThemedMenuItem sizeMediumItem;
    private ThemedMenuItem sizeLargeItem;
    private ThemedMenuItem lockItem;
    private LocalizedCheckBoxMenuItem autoRefreshItem;
    private HighlightMenu optionsMenu;
    private LocalizedCheckBoxMenuItem option1Item;
    private LocalizedCheckBoxMenuItem option2Item;
    private LocalizedCheckBoxMenuItem option3Item;
    private LocalizedCheckBoxMenuItem option4Item;

    private ThemedMenuItem detailsItem; // file transfer details
    private HighlightMenu languageMenu;
    private LocalizedCheckBoxMenuItem englishItem;
    private LocalizedCheckBoxMenuItem germanItem;
    private LocalizedCheckBoxMenuItem spanishItem;
    private LocalizedCheckBoxMenuItem frenchItem;
    private LocalizedCheckBoxMenuItem italianItem;
    private LocalizedCheckBoxMenuItem japaneseItem;    
    private LocalizedCheckBoxMenuItem koreanItem;    
    private LocalizedCheckBoxMenuItem dutchItem;    
    private LocalizedCheckBoxMenuItem turkishItem;    
    private LocalizedCheckBoxMenuItem traditionalChineseItem;
    private LocalizedCheckBoxMenuItem simplifiedChineseItem;
    private HighlightMenu helpMenu;
    private ThemedMenuItem helpItem;
    private ThemedMenuItem supportItem;

    /**
     * Owner frame for most dialogs opened from the items; set by buildMenus.
     */
    private JFrame parentFrame;
    /**
     * Receives logout, close, panel-state, sidebar and toolbar requests from actionPerformed; set
     * by buildMenus.
     */
    private HomeFrameControl controller;

	public MainMenuBar() {
     // re-enable the menus that buildMenus inhibits, after a delay
        TimerManager.getInstance().scheduleDelayed(new Runnable() {
            public void run() {
                // Polls every 1000 through ThreadUtil.sleep until helpMenu is set. Because
                // buildMenus assigns helpMenu after the other three menus, a non-null helpMenu
                // means all four can be released. If buildMenus is never called, this task keeps
                // polling.
                while (helpMenu == null) {
                    // the help menu is built last; wait until all menus exist
                    ThreadUtil.sleep(1000);
                }

                fileMenu.setInhibited(false);
                viewMenu.setInhibited(false);
                languageMenu.setInhibited(false);
                helpMenu.setInhibited(false);
            }
        }, 3 * 1000, -1);
	}

    /**
    * Builds the menus for this menu bar
    */
    public void buildMenus(HomeFrameControl ctrl, JFrame parentFrame) {
        // Both references are kept for later use by actionPerformed and openSelectedRecord.
        this.controller = ctrl;
        this.parentFrame = parentFrame;
        menuBar = new JMenuBar();
        // A one-pixel gray line on the bottom edge only; the other three sides get zero width.
        menuBar.setBorder( BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
        menuBar.setOpaque(false);

        fileMenu        = new HighlightMenu(UiStrings.menuFile, UiTheme.fontSlot3, menuBar);
        // inhibited until the timer started in the constructor releases it
        fileMenu.setInhibited(true);
        // Turning off lightweight popups makes Swing show this menu's popup in a heavyweight
        // window, so it can appear above heavyweight components in the frame. Every menu and
        // submenu here does the same.
        fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        fileMenu.setOpaque(false);
        connectItem     = new ThemedMenuItem(UiStrings.menuItemInvite, UiTheme.fontSlot3, Icons.inviteIcon, this, fileMenu);
        disconnectItem  = new ThemedMenuItem(UiStrings.menuItemMinimizeToTray, UiTheme.fontSlot3, Icons.defaultIcon, this, fileMenu);
        logoffItem      = new ThemedMenuItem(UiStrings.menuItemPreferences, UiTheme.fontSlot3, Icons.preferencesIcon, this, fileMenu);
        refreshItem     = new ThemedMenuItem(UiStrings.buttonScanForChanges, UiTheme.fontSlot3, Icons.refreshIcon, this, fileMenu);
        aboutItem       = new ThemedMenuItem(UiStrings.menuItemRemoveComputer, UiTheme.fontSlot3, Icons.defaultIcon, this, fileMenu);
        // hasAlerts is checked only once, at build time; when it is false licenseItem stays null,
        // which actionPerformed allows for.
        if ( hasAlerts() ) {
            licenseItem = new ThemedMenuItem(UiStrings.menuItemManageNas, UiTheme.fontSlot3, Icons.defaultIcon, this, fileMenu);
        }
        // The separator sets the last File item apart from the ones above it.
        fileMenu.addSeparator();
        exitItem        = new ThemedMenuItem(UiStrings.menuItemLogout, UiTheme.fontSlot3, Icons.defaultIcon, this, fileMenu);

        viewMenu = new HighlightMenu(UiStrings.menuView, UiTheme.fontSlot3, menuBar);
        // inhibited until the timer started in the constructor releases it
        viewMenu.setInhibited(true);
        viewMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        viewMenu.setOpaque(false);
        // Submenu of the View menu holding three items that each send a different panel state to
        // the controller.
        toolsMenu = new HighlightMenu(UiStrings.menuViewTabs, UiTheme.fontSlot3, viewMenu);
        toolsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        sizeSmallItem = new ThemedMenuItem(UiStrings.menuItemViewMyStuff, UiTheme.fontSlot3, Icons.myStuffIcon, this, toolsMenu);
        sizeMediumItem = new ThemedMenuItem(UiStrings.menuItemViewTheirStuff, UiTheme.fontSlot3, Icons.theirStuffIcon, this, toolsMenu);
        sizeLargeItem = new ThemedMenuItem(UiStrings.menuItemViewSharing, UiTheme.fontSlot3, Icons.sharingIcon, this, toolsMenu);
        // The submenu is hidden, so its three items cannot be opened from the menu, although they
        // are built and get mnemonics below.
        toolsMenu.setVisible( false );
		lockItem = new ThemedMenuItem(UiStrings.menuItemViewSecurity, UiTheme.fontSlot3, Icons.securityIcon, this, viewMenu);
		// Initial state comes from the current user's flag set at build time; setMenusEnabled and
		// setLockEnabled change it later.
		if (DeviceManager.getCurrentUser().getFlagSet().isEnabled())
		    lockItem.setEnabled(true);
		else
		    lockItem.setEnabled(false);
        // Check box whose state drives controller.setSidebarVisible in actionPerformed and
        // refreshOptionStates.
        autoRefreshItem = new LocalizedCheckBoxMenuItem(UiStrings.menuItemShowShortcuts, UiTheme.fontSlot3, Icons.defaultIcon, this, viewMenu);
        // Drops the icon passed to the constructor just above, so this check box shows no icon.
        autoRefreshItem.setIcon(null);

        // Submenu of four check boxes; actionPerformed stores each one's state under its own
        // preference key and refreshes the toolbars.
        optionsMenu = new HighlightMenu(UiStrings.menuViewToolbars, UiTheme.fontSlot3, Icons.defaultIcon, viewMenu);
        optionsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        option1Item = new LocalizedCheckBoxMenuItem(UiStrings.menuItemShowMyComputer, UiTheme.fontSlot3, Icons.computerIcon, this, optionsMenu);
        option2Item =  new LocalizedCheckBoxMenuItem(UiStrings.menuItemShowExploreMyComputer, UiTheme.fontSlot3, Icons.explorerIcon, this, optionsMenu);
        option3Item = new LocalizedCheckBoxMenuItem(UiStrings.menuItemShowSecurityManager, UiTheme.fontSlot3, Icons.securityIcon, this, optionsMenu);
        option4Item = new LocalizedCheckBoxMenuItem(UiStrings.menuItemShowWhoAmI, UiTheme.fontSlot3, Icons.whoAmIIcon, this, optionsMenu);

        detailsItem = new ThemedMenuItem(UiStrings.menuItemViewFileTransferDetails, UiTheme.fontSlot3, Icons.defaultIcon, this, viewMenu);
        languageMenu	= new HighlightMenu(UiStrings.menuLanguage, UiTheme.fontSlot3, menuBar);
        // inhibited until the timer started in the constructor releases it
        languageMenu.setInhibited(true);
        languageMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        languageMenu.setOpaque(false);
        englishItem     = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageEnglish, UiTheme.fontSlot3, this, languageMenu);
        germanItem      = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageGerman, UiTheme.fontSlot3, this, languageMenu);
        spanishItem   = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageSpanish, UiTheme.fontSlot3, this, languageMenu);
        frenchItem      = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageFrench, UiTheme.fontSlot3, this, languageMenu);
        italianItem     = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageItalian, UiTheme.fontSlot3, this, languageMenu);
        japaneseItem    = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageJapanese, UiTheme.fontSlot3, this, languageMenu);
        koreanItem      = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageKorean, UiTheme.fontSlot3, this, languageMenu);
        dutchItem   = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageDutch, UiTheme.fontSlot3, this, languageMenu);
        turkishItem   = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageTurkish, UiTheme.fontSlot3, this, languageMenu);
        traditionalChineseItem    = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageChineseTraditional, UiTheme.fontSlot3, this, languageMenu);
        simplifiedChineseItem    = new LocalizedCheckBoxMenuItem(UiStrings.menuItemLanguageChineseSimplified, UiTheme.fontSlot3, this, languageMenu);

        // Each language item gets a font derived for its own locale so its name can show in its
        // own script. hideUnsupportedLanguages tests these derived fonts, so this must run before
        // it.
        englishItem.setFont( UiTheme.deriveFont(englishItem.getFont(), Locale.ENGLISH) );
        germanItem.setFont( UiTheme.deriveFont(germanItem.getFont(), Locale.GERMAN) );
        spanishItem.setFont( UiTheme.deriveFont(spanishItem.getFont(),
            ClientConstants.LOCALE_SPANISH) );
        frenchItem.setFont( UiTheme.deriveFont(frenchItem.getFont(), Locale.FRENCH) );
        italianItem.setFont( UiTheme.deriveFont(italianItem.getFont(), Locale.ITALIAN) );
        japaneseItem.setFont( UiTheme.deriveFont(japaneseItem.getFont(), Locale.JAPANESE) );
        koreanItem.setFont( UiTheme.deriveFont(koreanItem.getFont(), Locale.KOREAN) );
        dutchItem.setFont( UiTheme.deriveFont(dutchItem.getFont(),
            ClientConstants.LOCALE_DUTCH) );
        turkishItem.setFont( UiTheme.deriveFont(turkishItem.getFont(),
            ClientConstants.LOCALE_TURKISH) );
        traditionalChineseItem.setFont( UiTheme.deriveFont(traditionalChineseItem.getFont(), Locale.TRADITIONAL_CHINESE) );
        simplifiedChineseItem.setFont( UiTheme.deriveFont(simplifiedChineseItem.getFont(), Locale.SIMPLIFIED_CHINESE) );
        // Items are removed first and the current language is checked afterwards, on whatever
        // items remain in the menu.
        hideUnsupportedLanguages();
        selectCurrentLanguage();

        // Built last on purpose: the constructor's timer task uses this assignment as its sign
        // that every top-level menu exists.
        helpMenu        = new HighlightMenu(UiStrings.menuHelp, UiTheme.fontSlot3, menuBar);
        // inhibited until the timer started in the constructor releases it
        helpMenu.setInhibited(true);
        helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        helpMenu.setOpaque(false);
        helpItem        = new ThemedMenuItem(UiStrings.menuItemHelpHelp, UiTheme.fontSlot3, Icons.helpIcon, this, helpMenu);
        supportItem     = new ThemedMenuItem(UiStrings.menuItemHelpAbout, UiTheme.fontSlot3, Icons.defaultIcon, this, helpMenu);


        // Mnemonics only need to be unique within one menu, so VK_T appears both in the File menu
        // and in the tools submenu, and VK_S likewise.
        fileMenu.setMnemonic(KeyEvent.VK_F);
        viewMenu.setMnemonic(KeyEvent.VK_V);
        languageMenu.setMnemonic(KeyEvent.VK_L);
        helpMenu.setMnemonic(KeyEvent.VK_H);

        connectItem.setMnemonic( KeyEvent.VK_I);
        disconnectItem.setMnemonic( KeyEvent.VK_T);
        logoffItem.setMnemonic( KeyEvent.VK_P);
        refreshItem.setMnemonic( KeyEvent.VK_S);
        aboutItem.setMnemonic( KeyEvent.VK_R);
        exitItem.setMnemonic( KeyEvent.VK_O);

        sizeSmallItem.setMnemonic( KeyEvent.VK_M);
        sizeMediumItem.setMnemonic( KeyEvent.VK_T);
        sizeLargeItem.setMnemonic( KeyEvent.VK_S);
        lockItem.setMnemonic( KeyEvent.VK_V);
        autoRefreshItem.setMnemonic( KeyEvent.VK_C);
        detailsItem.setMnemonic( KeyEvent.VK_D);       //file transfer details

        helpItem.setMnemonic( KeyEvent.VK_H);
        supportItem.setMnemonic( KeyEvent.VK_A);

        // Adds a 9-pixel left inset to the shortcuts check box, whose icon was removed above.
        autoRefreshItem.setBorder(BorderFactory.createEmptyBorder(0, 9, 0, 0));

        // Runs after every menu is added so the minimum size matches the full preferred width and
        // the bar does not shrink below its content.
        menuBar.setMinimumSize( menuBar.getPreferredSize() );
    }

	/**
	 * Tells whether any node shared with the current user is hidden.
	 * @return boolean
	 */
	public static boolean hasAlerts() {
	    // Any Throwable, such as a missing user or an element that is not a GroupNode, makes the
	    // method answer false instead of failing.
	    try {
	        // has an alert when any node is hidden
	        Person o = DeviceManager.getCurrentUser();
	        // Items shared with the current user; each element is cast to GroupNode below.
	        Vector v = DeviceManager.getUserInstance().getNodes().getSharedItemsWith(o);
	        for (int i=0; i<v.size(); i++) {
	            GroupNode node = (GroupNode) v.elementAt(i);
	            if ( node.isHidden() ) {
	                // Returns on the first hidden node; an empty vector or one with no hidden node
	                // gives false.
	                return true;
	            }
	        }
	        return false;
	    }
	    catch (Throwable e) {
	        // Never throw exceptions (no matter how rare)
	        return false;
	    }
	}

    /**
    * @return the menu bar built by buildMenus
    */
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Removes the language items whose own name cannot be displayed in
     * the item's font. The Japanese, Korean, Dutch and Turkish items are
     * always removed.
     */
    private void hideUnsupportedLanguages() {
        // Check if font can handle this locale.
        // Use first character in locale string (many will use the same font)
        if ( englishItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageEnglish).toString().charAt(0)) )
        {
            // canDisplay tests only the first character of the localized language name in the
            // item's derived font. A passing item stays; a failing one is taken out of
            // languageMenu altogether rather than hidden, so only a rebuild brings it back.
            englishItem.setVisible( true );
        }
        else {
            languageMenu.remove(englishItem);
        }
        if ( germanItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageGerman).toString().charAt(0)) )
        {
            germanItem.setVisible( true );
        }
        else {
            languageMenu.remove(germanItem);
        }
        if ( spanishItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageSpanish).toString().charAt(0)) )
        {
            spanishItem.setVisible( true );
        }
        else {
            languageMenu.remove(spanishItem);
        }
        if ( frenchItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageFrench).toString().charAt(0)) )
        {
            frenchItem.setVisible( true );
        }
        else {
            languageMenu.remove(frenchItem);
        }
        if ( italianItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageItalian).toString().charAt(0)) )
        {
            italianItem.setVisible( true );
        }
        else {
            languageMenu.remove(italianItem);
        }
        if ( japaneseItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageJapanese).toString().charAt(0)) )
        {
            // Both branches remove the item, so the font test does not change the outcome; the
            // same holds for the Korean, Dutch and Turkish items below.
            languageMenu.remove(japaneseItem);
        }
        else {
            languageMenu.remove(japaneseItem);
        }
        if ( koreanItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageKorean).toString().charAt(0)) )
        {
            languageMenu.remove(koreanItem);
        }
        else {
            languageMenu.remove(koreanItem);
        }
        if ( dutchItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageDutch).toString().charAt(0)) )
        {
            languageMenu.remove(dutchItem);
        }
        else {
            languageMenu.remove(dutchItem);
        }
        if ( turkishItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageTurkish).toString().charAt(0)) )
        {
            languageMenu.remove(turkishItem);
        }
        else {
            languageMenu.remove(turkishItem);
        }
        if ( traditionalChineseItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageChineseTraditional).toString().charAt(0)) )
        {
            // The two Chinese items use the same test as the first five: kept when the first
            // character of the name can be shown, removed otherwise.
            traditionalChineseItem.setVisible( true );
        }
        else {
            languageMenu.remove(traditionalChineseItem);
        }
        if ( simplifiedChineseItem.getFont().canDisplay(
                UiStrings.getString(UiStrings.menuItemLanguageChineseSimplified).toString().charAt(0)) )
        {
            simplifiedChineseItem.setVisible( true );
        }
        else {
            languageMenu.remove(simplifiedChineseItem);
        }
    }

    /**
     * Check the menu item for the current language
     */
    private void selectCurrentLanguage() {
        // Matching uses only the language code, with the first matching branch winning, so for
        // example en_GB still checks the English item. Chinese also needs the country: zh_TW
        // matches Locale.TRADITIONAL_CHINESE's country TW, while zh with any country other than CN
        // or TW checks nothing. An unlisted language leaves every item unchecked.
        String country = UiTheme.getLocale().getCountry();
        String language = UiTheme.getLocale().getLanguage();
        if ( language.equals(Locale.ENGLISH.getLanguage()) ) {
            englishItem.setSelected( true );
        }
        else if ( language.equals(Locale.GERMAN.getLanguage()) ) {
            germanItem.setSelected( true );
        }
        else if ( language.equals(
                ClientConstants.LOCALE_SPANISH.getLanguage()) )
        {
            spanishItem.setSelected( true );
        }
        else if ( language.equals(Locale.FRENCH.getLanguage()) ) {
            frenchItem.setSelected( true );
        }
        else if ( language.equals(Locale.ITALIAN.getLanguage()) ) {
            italianItem.setSelected( true );
        }
        else if ( language.equals(Locale.JAPANESE.getLanguage()) ) {
            // This item may already have been removed from languageMenu, in which case checking it
            // has no visible effect; the same applies to Korean, Dutch and Turkish.
            japaneseItem.setSelected( true );
        }
        else if ( language.equals(Locale.KOREAN.getLanguage()) ) {
            koreanItem.setSelected( true );
        }
        else if ( language.equals(
                ClientConstants.LOCALE_DUTCH.getLanguage()) )
        {
            dutchItem.setSelected( true );
        }
        else if ( language.equals(
                ClientConstants.LOCALE_TURKISH.getLanguage()) )
        {
            turkishItem.setSelected( true );
        }
        else if ( language.equals(Locale.CHINESE.getLanguage()) ){
            if ( country.equals(Locale.SIMPLIFIED_CHINESE.getCountry()) ) {
                simplifiedChineseItem.setSelected( true );
            }
            else if ( country.equals(Locale.TRADITIONAL_CHINESE.getCountry()) ) {
                traditionalChineseItem.setSelected( true );
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        // Items are told apart by object identity with the fields, so each branch depends on
        // buildMenus having assigned that field.
        Object obj = event.getSource();

        if ( obj == exitItem ) {
            controller.logout();
        } else if ( obj == connectItem ) {
            InvitationDialog.inviteFromFrame( parentFrame);
        } else if ( obj == disconnectItem ) {
            controller.closeInstance();
        } else if ( obj == aboutItem ) {
            new DeleteNodeDialog( TheApp.getTheAppUser().getTopLevelFrame() );
        } else if ( licenseItem != null && obj == licenseItem ) {
            ShareNotificationDialog.showDialog( parentFrame );
        } else if ( obj == logoffItem ) {
            new SettingsDialog(parentFrame, controller);
        } else if ( obj == refreshItem ) {
            // openSelectedRecord runs on a new thread, so this method returns at once; the item is
            // re-enabled right after start, not when that thread finishes.
            refreshItem.setEnabled( false );
            new Thread() {
                public void run() {
                    openSelectedRecord();
                } // run
            }.start();
            refreshItem.setEnabled(true);
        } else if ( obj == sizeSmallItem ) {
            // Each of the three tools-submenu items passes its own state number to the controller.
            controller.setMainPanelState( 1 );
        } else if ( obj == sizeMediumItem ) {
            controller.setMainPanelState( 2 );
        } else if ( obj == sizeLargeItem ) {
            controller.setMainPanelState( 3 );
        } else if ( obj == lockItem ) {
        	controller.showMainWindow();
        } else if ( obj == autoRefreshItem ) {
            // Swing toggles a check box before firing its action, so isSelected already holds the
            // new state.
            controller.setSidebarVisible( autoRefreshItem.isSelected() );
        } else if ( obj == detailsItem ) {
            TransferStatusWindow.showWindow( parentFrame );
        } else if ( obj == helpItem ) {
            TheApp.getTheAppUser().openHelp();
        } else if ( obj == supportItem ) {
            StatusDialog.showDialog( TheApp.getTheAppUser().getTopLevelFrame() );
        } else if ( obj == option1Item ) {
            // The check box's new state is saved under its preference key and the toolbars are
            // rebuilt from the preferences; the other three options follow the same pattern.
            UserPreferences.getInstance().setBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_MY_COMPUTER.toString(), option1Item.isSelected(), true);
            controller.refreshToolbars();
        } else if ( obj == option2Item ) {
            UserPreferences.getInstance().setBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_EXPLORE_MY_COMPUTER.toString(), option2Item.isSelected(), true);
            controller.refreshToolbars();
        } else if ( obj == option3Item ) {
            UserPreferences.getInstance().setBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_SECURITY_MANAGER.toString(), option3Item.isSelected(), true);
            controller.refreshToolbars();
        } else if ( obj == option4Item ) {
            UserPreferences.getInstance().setBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_WHO_AM_I.toString(), option4Item.isSelected(), true);
            controller.refreshToolbars();
        } else if ( obj == englishItem || obj == germanItem ||
                obj == spanishItem || obj == frenchItem || obj == italianItem ||
                obj == japaneseItem || obj == koreanItem || obj == dutchItem ||
                obj == turkishItem || obj == traditionalChineseItem || obj == simplifiedChineseItem ) {
            // Maps the chosen item to its locale; a source outside this group never reaches this
            // block because of the test above.
            if ( obj == englishItem ) {
                UiTheme.setLocale(Locale.ENGLISH);
            }
            else if ( obj == germanItem ) {
                UiTheme.setLocale(Locale.GERMAN);
            }
            else if ( obj == spanishItem ) {
                UiTheme.setLocale(ClientConstants.LOCALE_SPANISH);
            }
            else if ( obj == frenchItem ) {
                UiTheme.setLocale(Locale.FRENCH);
            }
            else if ( obj == italianItem ) {
                UiTheme.setLocale(Locale.ITALIAN);
            }
            else if ( obj == japaneseItem ) {
                UiTheme.setLocale(Locale.JAPANESE);

            }
            else if ( obj == koreanItem ) {
                UiTheme.setLocale(Locale.KOREAN);
            }
            else if ( obj == dutchItem ) {
                UiTheme.setLocale(ClientConstants.LOCALE_DUTCH);
            }
            else if ( obj == turkishItem ) {
                UiTheme.setLocale(ClientConstants.LOCALE_TURKISH);
            }
            else if ( obj == traditionalChineseItem ) {
                UiTheme.setLocale(Locale.TRADITIONAL_CHINESE);
            }
            else if ( obj == simplifiedChineseItem ) {
                UiTheme.setLocale(Locale.SIMPLIFIED_CHINESE);
            }
            // save locale in properties
            UserPreferences.getInstance().setLocale(UserPreferences.PREFERED_LOCALE, UiTheme.getLocale(), true);
            // The new locale is saved first so it survives the UI restart that follows.
            TheApp.getTheAppUser().restartUI();
        }
    }

    /**
     * These four getters report the current check-box states and need buildMenus to have run.
     */
    public boolean isOption1Selected() {
        return option1Item.isSelected();
    }

    public boolean isOption2Selected() {
        return option2Item.isSelected();
    }

    public boolean isOption4Selected() {
        return option4Item.isSelected();
    }

    public boolean isOption3Selected() {
        return option3Item.isSelected();
    }

    /**
    * Scan the user selected record
    */
    private void openSelectedRecord() {
        // Users for whom isAssignedToCurrentUser is false get a keyed message and no scan.
        if ( ! DeviceManager.getCurrentUser().isAssignedToCurrentUser() ) {
            Dialogs.showKeyedMessage(parentFrame,
                    UiStrings.preferencesFrameOnlyTheOwner,
                    UiStrings.preferencesFrameNotAllowed,
                    1);
            return;
        }
        // Looks up the node whose id comes from UserAppCommunicator.nextRequestId().getNodeId(-1).
        GroupNode node = DeviceManager.getUserInstance().getNodes().getNode(
            UserAppCommunicator.nextRequestId().getNodeId( -1 ));
        // The scan dialog is opened for that node before the controller is told about the action.
        DeviceScanDialog.openInFrame(parentFrame, node);
        controller.handleAction(3);
    }

    /**
     * Loads the check box states from the user preferences.
     */
    public void refreshOptionStates() {
        // Calling setSelected does not fire an ActionEvent, so actionPerformed is not called here
        // and the sidebar must be pushed to the controller directly. The four toolbar check boxes
        // are only set, with no refreshToolbars call.
        boolean autoRefresh = UserPreferences.getInstance().getBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_SHORTCUTS);
        autoRefreshItem.setSelected(autoRefresh);
        controller.setSidebarVisible(autoRefresh);
        boolean myComputer = UserPreferences.getInstance().getBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_MY_COMPUTER);
        option1Item.setSelected(myComputer);
        boolean explorer = UserPreferences.getInstance().getBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_EXPLORE_MY_COMPUTER);
        option2Item.setSelected(explorer);
        boolean security = UserPreferences.getInstance().getBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_SECURITY_MANAGER);
        option3Item.setSelected(security);
        boolean whoAmI = UserPreferences.getInstance().getBoolean(UserPreferences.HOMEFRAME_MENU_SHOW_WHO_AM_I);
        option4Item.setSelected(whoAmI);
    }

    /**
    * Enable or disable the invite, remove, help and security items.
    * The security item is only enabled when the current user's flag set allows it.
    * @param enabled boolean
    */
    public void setMenusEnabled(boolean enabled) {
        // Only the invite, remove, help and security items change; every other item keeps its
        // state.
        connectItem.setEnabled(enabled);
        aboutItem.setEnabled(enabled);
        helpItem.setEnabled(enabled);
        if (enabled) {
		    // When enabling, the flag set rather than the argument decides, so passing true can
		    // still leave the security item disabled.
		    boolean lockEnabled = DeviceManager.getCurrentUser().getFlagSet().isEnabled();
		    lockItem.setEnabled(lockEnabled);
        }
        else {
            lockItem.setEnabled(false);
        }
    }

    /**
     * @param toggle the new state of the shortcuts check box
     */
    public void setToggleSelected(boolean toggle) {
        // Sets only the check box; since setSelected fires no ActionEvent, the controller's
        // sidebar is not changed here.
        autoRefreshItem.setSelected(toggle);
    }

    /**
     * @param toggle whether the security item is enabled
     */
    public void setLockEnabled(boolean toggle) {
        // Sets the state directly, without checking the current user's flag set.
        lockItem.setEnabled(toggle);
    }

}
