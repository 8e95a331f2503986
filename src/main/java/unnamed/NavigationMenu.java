/*
 * Builds and caches the HTML navigation menu of a web admin site as one process-wide instance.
 * addDefaultItems registers each entry into six parallel lists: id, highlighted id, level,
 * visibility flags, title and link. It then calls rebuildCache, which renders every entry once per
 * viewer variant through HtmlTemplate and HtmlMaker. getMenuHtml maps a page id, member status and
 * flag bits to one of those cached buffers, re-rendering them all first when template debugging is
 * on. Flag bits decide visibility, and levels 0 to 2, read in list order, give the tree shape, so
 * registration order defines which sub-items belong to which parent.
 */
package unnamed;

import java.util.Vector;

import lorlelin.util.typeSpecificVector.IntVector;

public class NavigationMenu
{
   private static NavigationMenu instance = null;

   /**
    * Visibility bits stored per item and tested with bitwise AND in buildItemHtmlFull; the same
    * bits in the flags argument of getMenuHtml choose which cached variant is returned.
    */
   public static int FLAG_GUEST = 0x01;
   public static int FLAG_MEMBER = 0x02;
   public static int FLAG_SUPPORT_ONLY = 0x04;
   public static int FLAG_SUPPORT = 0x08;
   public static int FLAG_ACCOUNT = 0x0800;
   public static int FLAG_MIAAT = 0x8000;
   public static int FLAG_HIDDEN = 0x40;

   private static int NO_FLAGS = 0;

   /**
    * Per-role defaults, each a single flag bit, used as the flags of registered items.
    */
   private static int DEFAULT_GUEST = FLAG_GUEST;
   private static int DEFAULT_MEMBER = FLAG_MEMBER;
   private static int DEFAULT_SUPPORT = FLAG_SUPPORT_ONLY;
   private static int DEFAULT_ADMIN = FLAG_SUPPORT;
   private static int DEFAULT_MIAAT = FLAG_MIAAT;
   private static int DEFAULT_ACCOUNT = FLAG_ACCOUNT;
   private static int DEFAULT_HIDDEN = FLAG_HIDDEN;
   /** Items with exactly these flags are added to the menu without checking whether to show them or not. */
   private static int ALWAYS_SHOWN = 17;

   /**
    * Ids are matched by value through indexOfItem, so they need not follow registration order;
    * MioNet Home (100) is registered first.
    */
   public static final int ID_MIONET_HOME = 100;
   public static final int ID_ADMIN_HOME = 0;
   public static final int ID_ITEM_1 = 1;
   public static final int ID_ITEM_2 = 2;
   public static final int ID_ITEM_3 = 3;
   public static final int ID_MY_ACCOUNT = 4;
   public static final int ID_ADD_COMPUTER = 5;
   public static final int ID_REMOVE_DEVICE = 6;
   public static final int ID_REMOVAL_CONFIRM = 7;
   public static final int ID_ITEM_8 = 8;
   public static final int ID_ITEM_9 = 9;
   public static final int ID_CHANGE_PASSWORD = 10;
   public static final int ID_ITEM_11 = 11;
   public static final int ID_ACCOUNT_INFO = 12;

   public static final int ID_ITEM_13 = 13;
   public static final int ID_ITEM_14 = 14;
   public static final int ID_ITEM_15 = 15;
   public static final int ID_ITEM_16 = 16;
   public static final int ID_ITEM_17 = 17;

   public static final int ID_LOGIN = 18;

   public static final int ID_ITEM_20 = 20;
   public static final int ID_ITEM_21 = 21;
   public static final int ID_ITEM_22 = 22;
   public static final int ID_ITEM_23 = 23;
   public static final int ID_ITEM_24 = 24;

   public static final int ID_LOGOUT = 26;

   public static final int ID_FORGOT_PASSWORD = 30;
   public static final int ID_PASSWORD_SENT = 31;
   public static final int ID_CONFIRM_ADDITION = 32;

   public static final int ID_ITEM_40 = 40;
   public static final int ID_ITEM_50 = 50;
   public static final int ID_ITEM_51 = 51;
   public static final int ID_ITEM_52 = 52;
   public static final int ID_MIAAT = 60;
   public static final int ID_ITEM_61 = 61;
   public static final int ID_SIGNUP_TRACKING = 62;
   public static final int ID_SYSTEM_ADMIN = 63;
   public static final int ID_MESSAGE_SYSTEM = 64;
   public static final int ID_FASTMARK = 65;

   // HTML resources
   private Vector defaultHtml = new Vector(50,10);

   /**
    * One cache per viewer variant, each holding one rendered menu per item at the same position as
    * in itemIds.
    */
   private Vector supportHtml = new Vector(50,10);
   private Vector miaatHtml = new Vector(50,10);
   private Vector accountHtml = new Vector(50,10);
   private Vector supportAccountHtml = new Vector(50,10);
   private Vector signupHtml = new Vector(50,10);
   private Vector systemHtml = new Vector(50,10);
   private Vector guestHtml = new Vector(50,10);

   // Menu structure
   private IntVector itemIds = new IntVector(50,10);
   /**
    * Parallel to itemIds: the id drawn as current when this item's page is shown, e.g. Add
    * Computer stores 4, so My Admin Account is highlighted.
    */
   private IntVector currentIds = new IntVector(50,10);
   /**
    * Depth 0, 1 or 2; a level 1 item belongs to the last level 0 item above it, a level 2 item to
    * the last level 1 item above it.
    */
   private IntVector levels = new IntVector(50,10);
   /**
    * ALWAYS_SHOWN is matched exactly and other values bit by bit; 0 means the item is never drawn,
    * though its page can still ask for a menu.
    */
   private IntVector flags = new IntVector(50,10);
   private StringVector titles = new StringVector(50,10);
   private StringVector links = new StringVector(50,10);

   /**
    * Creates the instance on first call; being synchronized, a concurrent caller waits until
    * addDefaultItems and the first rebuildCache finish instead of seeing an empty menu.
    */
   public static synchronized NavigationMenu getInstance() {
      if (instance != null)
         return instance;
      instance = new NavigationMenu();
      instance.addDefaultItems();
      return instance;
   }
   
   /**
    * Registers an item that is its own current item and links to the support login servlet.
    */
   private void addItem(String name, int id, int level, int flags) {
      addItemWithFlags(name, id, id, level, flags, "/servlet/lorlelin.webTop.server.support.SupportLogin");
   }

   /**
    * Like addItem with a caller-given link; the item highlights itself when its page is shown.
    */
   private void addItemWithLink(String name, int id, int level, int flags, String link) {
      addItemWithFlags(name, id, id, level, flags, link);
   }
   
   /**
    * Appends to all six lists together, keeping position i aligned across them; an item added
    * after rebuildCache has no cached HTML, and getMenuHtml would index past the end of the
    * caches.
    */
   private void addItemWithFlags(String name, int id, int currentId, int level, int flags, String link) {
      titles.addString(escapeSpaces(name));
      itemIds.add(id);
      currentIds.add(currentId);
      levels.add(level);
      this.flags.add(flags);
      links.addString(link);
   }
   
   /**
    * Replaces every space with a non-breaking space entity, e.g. "Add Computer" becomes
    * "Add&nbsp;Computer"; the loop ends because the inserted entity contains no space.
    */
   private static String escapeSpaces(String name) {
      while (name.indexOf(' ') != -1) {
         int space = name.indexOf(' ');
         name = name.substring(0, space) + "&nbsp;" + name.substring(space+1, name.length());
      }
      return name;
   }

   /**
    * Linear scan returning the first matching position, or -1; with duplicate ids, later entries
    * are never found.
    */
   private int indexOfItem(int id) {
      for (int i=0;i<itemIds.size();i++)
         if (itemIds.getInt(i) == id)
            return i;
      return -1;
   }
   
   /** The link of a menu item, or null when no item has this id. */
   public String getLink(int id) {
      int i = indexOfItem(id);
      return i == -1 ? null : links.getString(i);
   }

   /**
    * Returns null for an unknown id; guests always get guestHtml whatever their flags. For members
    * the bits are tested in order: SUPPORT with ACCOUNT (0x0808) gives supportAccountHtml, ACCOUNT
    * alone accountHtml, SUPPORT without MIAAT supportHtml, MIAAT with or without SUPPORT (e.g.
    * 0x8008) miaatHtml, anything else defaultHtml. The returned buffer is the cached object
    * itself, so a caller that changes it changes later responses.
    */
   public StringBuffer getMenuHtml(int id, boolean isMember, int flags) {
      // In template debug mode every call re-renders all caches, so the current template content
      // is always used.
      if (HtmlTemplate.isDebugHtml())
         rebuildCache();
      int itemIndex = indexOfItem(id);
      if (itemIndex == -1)
         return null;
      if (isMember) {
         if ( (flags & FLAG_SUPPORT) != 0 && (flags & FLAG_ACCOUNT) != 0)
            return (StringBuffer)supportAccountHtml.elementAt(itemIndex);
         else if ( (flags & FLAG_ACCOUNT) != 0)
            return (StringBuffer)accountHtml.elementAt(itemIndex);
         else if ( (flags & FLAG_SUPPORT) != 0 && (flags & FLAG_MIAAT) == 0)
            return (StringBuffer)supportHtml.elementAt(itemIndex);
         else if ((flags & FLAG_MIAAT) != 0)
            return (StringBuffer)miaatHtml.elementAt(itemIndex);
         else
            return (StringBuffer)defaultHtml.elementAt(itemIndex);
      }
      return (StringBuffer)guestHtml.elementAt(itemIndex);
   }

   /**
    * Clears all eight caches, then renders each item once per variant in item order, so cache
    * position i matches itemIds position i, which getMenuHtml relies on; the 21 default items cost
    * 168 renders.
    */
   private void rebuildCache() {
      supportHtml.removeAllElements();
      accountHtml.removeAllElements();
      supportAccountHtml.removeAllElements();
      defaultHtml.removeAllElements();
      guestHtml.removeAllElements();
      signupHtml.removeAllElements();
      systemHtml.removeAllElements();
      miaatHtml.removeAllElements();
      int size = itemIds.size();
      for (int i=0;i<size;i++) {
         // Cache as customized member menu
         int id = itemIds.getInt(i);
         // Arguments are member, support, signup, account and miaat; each variant differs only in
         // which extra flag bits it admits.
         supportHtml.add(buildItemHtmlMode(id, true, true));
         miaatHtml.add(buildItemHtmlFull(id, true, false, false, false, true));
         accountHtml.add(buildItemHtmlFull(id, true, false, false, true, false));
         supportAccountHtml.add(buildItemHtmlFull(id, true, true, false, true, false));
         defaultHtml.add(buildItemHtml(id, true));

         // Cache as customized guest menu
         guestHtml.add(buildItemHtml(id, false));

         // The signup variant admits FLAG_HIDDEN items; the system variant admits those plus
         // support and MIAAT items.
         signupHtml.add(buildItemHtmlFiltered(id, true, false, true));
         systemHtml.add(buildItemHtmlFiltered(id, true, true, true));
      }
   }

   /**
    * These overloads each fix the trailing arguments to false and end in buildItemHtmlFull.
    */
   private StringBuffer buildItemHtml(int id, boolean isMember) {
      return buildItemHtmlMode(id, isMember, false);
   }

   private StringBuffer buildItemHtmlMode(int id, boolean isMember, boolean isSupport) {
      return buildItemHtmlFiltered(id, isMember, isSupport, false);
   }

   private StringBuffer buildItemHtmlFiltered(int id, boolean isMember, boolean isSupport, boolean isSignup) {
      return buildItemHtmlFull(id, isMember, isSupport, isSignup, false, false);
   }

   /**
    * Walks every item once in list order, decides visibility from its flags and the viewer
    * arguments, then draws level 0 items always, level 1 items only inside the current main
    * section and level 2 items only inside the current sub-section; id must be registered, since
    * its index is used unchecked.
    */
   private StringBuffer buildItemHtmlFull(int id, boolean isMember, boolean isSupport, boolean isSignup, boolean includeAccount, boolean includeMiaat) {
      StringBuffer menuHtml = new StringBuffer(2000);
      
      int size = itemIds.size();   
      int currentIndex = indexOfItem(id);
      int currentLevel = levels.getInt(currentIndex);
      
      // A last level 0 section runs to size; -1 for the next level 1 means none follows, so level
      // 2 items run to the end.
      int currentLevel0Index = -1;
      int currentLevel0NextIndex = size;
      int currentLevel1Index = -1;
      int currentLevel1NextIndex = -1;

      // Find level 0 (main menu) index for this item
      if (currentLevel != 0) {
         // Walks up from the current item, itself included; Add Computer at index 9 finds My Admin
         // Account at 6.
         int i = currentIndex;
         while (i >= 0) {
            if (levels.getInt(i) == 0) {
               currentLevel0Index = i;
               break;
            }
            i--;
         }
      }
      else
         currentLevel0Index = currentIndex;
      
      // Find level 0 (main menu) next index (if same as a level 0 sibling, this is what it should be before)
      for (int i=currentIndex+1;i<size;i++) {
         // Searches only after the current item; for Add Computer (9) it stops at MIAAT (13), so
         // level 1 rows 6 to 12 are eligible.
         if (levels.getInt(i) == 0) {
            currentLevel0NextIndex = i;
            break;
         }
      }

      // Find level 1 (sub-menu) index for this item
      if (currentLevel != 1) { // if level is not 1, search up for the nearest level 1.  otherwise, this item is the index
         // Password Sent at index 5 walks up to Sign Up at 4.
         int i = currentIndex;
         while (i >= 0) {
            if (levels.getInt(i) == 1) {
               currentLevel1Index = i;
               break;
            }
            i--;
         }
      }
      else
         currentLevel1Index = currentIndex;

      // Acquire the next level 1's index, bounding the level 2 items shown.
      for (int i=currentIndex + 1;i<size;i++) {
         // For Password Sent (5) the next level 1 is Change Admin Password at 7, so level 2 rows 4
         // to 6 are eligible.
         if (levels.getInt(i) == 1) {
            currentLevel1NextIndex = i;
            break;
         }
      }

      // The highlighted id can differ from the requested one: Forgot Password stores 0, so Admin
      // Home is drawn as current.
      int currentId = currentIds.getInt(currentIndex);

      // The template is loaded for each rendered menu, and setBufferOutput routes the output into
      // menuHtml.
      HtmlTemplate template = new HtmlTemplate(WebPaths.getLanguageRoot(1) + "Menu.html");
      HtmlMaker maker = new HtmlMaker(template);
      maker.setBufferOutput(menuHtml);
      
      for (int i=0;i<size;i++) {
         int itemId = itemIds.getInt(i);
         int level = levels.getInt(i);
         int itemFlags = flags.getInt(i);
         String title = titles.getString(i);
         String link = links.getString(i);

         // 17 is FLAG_GUEST plus 0x10, so guests pass the guest test anyway; the exact match is
         // what shows these items to members.
         boolean isVisible = itemFlags == ALWAYS_SHOWN;

         if (!isVisible) {
            // Members test only FLAG_MEMBER and guests only FLAG_GUEST, so a member item such as
            // Logout is absent from the guest menu.
            int check = isMember ? FLAG_MEMBER : FLAG_GUEST;
            isVisible = (check & itemFlags) != 0;
         }

         // The remaining checks only widen visibility for members; support viewers admit
         // FLAG_SUPPORT and FLAG_MIAAT, so the separate MIAAT check applies only when isSupport is
         // false.
         if (!isVisible && isMember && isSupport) {
            isVisible = (FLAG_SUPPORT & itemFlags) != 0 || (FLAG_MIAAT & itemFlags) != 0;
         }

         if (!isVisible && isMember && includeMiaat && !isSupport)
            isVisible = (FLAG_MIAAT & itemFlags) != 0;

         if (!isVisible && isMember && includeAccount)
            isVisible = (FLAG_ACCOUNT & itemFlags) != 0;

         if (!isVisible && isMember && isSignup)
            isVisible = (FLAG_HIDDEN & itemFlags) != 0;

         boolean isCurrent = itemId == currentId;
         
         if (isVisible) {

            // Each drawn row starts with doContinueLoop(true), picks the template branch by level
            // and current state, then writes link and title in that order.
            if (level == 0) {
               maker.doContinueLoop(true);
               // Level 0 (main menu)
               if (isCurrent)
                  maker.doSwitchDecision("Level0Current");
               else
                  maker.doSwitchDecision("Level0NotCurrent");

               maker.writeString(link);
               maker.writeString(title);
            } else if (level == 1) {
               // Level 1 (sub-menu items)
               // Only display if item is a child of the current menu
               if (i >= currentLevel0Index && i < currentLevel0NextIndex) {
                  maker.doContinueLoop(true);
                  if (isCurrent)
                     maker.doSwitchDecision("Level1Current");
                  else
                     maker.doSwitchDecision("Level1NotCurrent");

                  maker.writeString(link);
                  maker.writeString(title);
               }
            } else if (level == 2) {
               // Level 2 (sub menu item)
               if (i >= currentLevel1Index && (i < currentLevel1NextIndex || currentLevel1NextIndex == -1)) {
                  maker.doContinueLoop(true);
                  if (isCurrent)
                     maker.doSwitchDecision("Level2Current");
                  else
                     maker.doSwitchDecision("Level2NotCurrent");

                  maker.writeString(link);
                  maker.writeString(title);
               }
            }
         }
      }

      // Reached even when no row was drawn.
      maker.doContinueLoop(false);
      maker.close();

      return menuHtml;
   }
   
   /**
    * Order matters because levels are resolved by position: each sub-item must follow its parent
    * and precede the next item of the parent's level.
    */
   private void addDefaultItems() {
      // Generic reusable prefix for navmenu items which point to webPage servlets.
      String webPageServlet = "/servlet/lorlelin.webTop.server.webPage.servlet.";

      // Generic reusable prefix for navmenu items which point to perfmon servlets.
      String perfmonServlet = "/servlet/lorlelin.communication.perfmon.servlet.";

      // Generic reusable prefix for navmenu items which point to backend servlets.
      String backendServlet = "/servlet/lorlelin.webTop.server.backend.";

      // Item name, itemId, level, equality flags

      // Set the link to MioNet Home
      addItemWithLink("MioNet Home", ID_MIONET_HOME, 0, ALWAYS_SHOWN, ServletProperties.getMioNetUrl());
      // FLAG_SUPPORT only, so Admin Home appears only in variants built with isSupport true.
      addItemWithLink("Admin Home", ID_ADMIN_HOME, 0, DEFAULT_ADMIN, webPageServlet + "Home");

      // Level 1 under Admin Home with current id 0 and no flags: never drawn, but its page
      // highlights Admin Home.
      addItemWithFlags("Forgot Password", ID_FORGOT_PASSWORD, 0, 1, NO_FLAGS, webPageServlet + "ForgotPassword");
      // The sign-up pages ask for the menu of items 1 and 2 (their language ids); hidden items.
      addItemWithFlags("Sign Up", ID_ITEM_1, 0, 1, NO_FLAGS, webPageServlet + "Signup");
      addItemWithFlags("Sign Up", ID_ITEM_2, 0, 1, NO_FLAGS, webPageServlet + "SignupPage2");
      addItemWithFlags("Password Sent", ID_PASSWORD_SENT, 0, 2, NO_FLAGS, webPageServlet + "PasswordSent");

      // Its level 1 children follow up to MIAAT and show only while the current item lies in this
      // section.
      addItemWithLink("My Admin Account", ID_MY_ACCOUNT, 0, ALWAYS_SHOWN, webPageServlet + "MyAccount?loginurl=support/myAccountLogin.jsp");
      // FLAG_MEMBER, so members see it and guests do not.
      addItemWithLink("Change Admin Password", ID_CHANGE_PASSWORD, 1, DEFAULT_MEMBER, webPageServlet + "EditPassword");
      addItemWithLink("Account Information", ID_ACCOUNT_INFO, 1, DEFAULT_MEMBER, webPageServlet + "Billing");
      // Current id 4 makes these account pages highlight My Admin Account.
      addItemWithFlags("Add Computer", ID_ADD_COMPUTER, 4, 1, NO_FLAGS, webPageServlet + "AdditionInfo");
      addItemWithFlags("Confirm Addition of Computer", ID_CONFIRM_ADDITION, 4, 1, NO_FLAGS, webPageServlet + "AdditionConfirm");
      addItemWithFlags("Remove Device", ID_REMOVE_DEVICE, 4, 1, NO_FLAGS, webPageServlet + "VerifyRemoval");
      addItemWithFlags("Removal Confirmation", ID_REMOVAL_CONFIRM, 4, 1, NO_FLAGS, webPageServlet + "ConfirmRemoval");

      // Administrative related (MIAAT, etc)
      addItemWithLink("MIAAT", ID_MIAAT, 0, DEFAULT_MIAAT, webPageServlet + "Admin");
      // MIAAT-flagged sub-items appear in the support, system and MIAAT variants; Message System
      // carries FLAG_SUPPORT, so the MIAAT-only variant omits it.
      addItemWithLink("Signup Tracking", ID_SIGNUP_TRACKING, 1, DEFAULT_MIAAT, backendServlet + "TotalSignupTracking");
      addItemWithLink("Message System", ID_MESSAGE_SYSTEM, 1, DEFAULT_ADMIN, "/MessageSets.jsp");
      addItemWithLink("FastMark", ID_FASTMARK, 1, DEFAULT_MIAAT, "/fastMark/fastMark.jsp");
      // No flags, so never drawn in any variant.
      addItemWithLink("System Admin", ID_SYSTEM_ADMIN, 0, NO_FLAGS, "/SystemAdmin.do");

      // Navigation buttons
      addItemWithFlags("Logout", ID_LOGOUT, 8, 0, DEFAULT_MEMBER, webPageServlet + "Home?logout=1");
      // Hidden login pages; this one highlights My Admin Account (4), the next one MIAAT (60).
      addItemWithFlags("Log In", ID_ITEM_3, 4, 0, NO_FLAGS, webPageServlet + "Login");
      addItemWithFlags("Log In", ID_LOGIN, 60, 0, NO_FLAGS, webPageServlet + "LoginAdmin");

      // Precompute cache of menu HTML
      rebuildCache();
   }
   
   /** Main function for testing */
   public static void main(String args[]) {
      // Get singleton instance of menu
      NavigationMenu.getInstance();

      // Generate menu HTML for a prominent navigated item as member
      StringBuffer menuHtml = NavigationMenu.getInstance().getMenuHtml(ID_MIAAT, true, 0);
      // Flags 0 select defaultHtml: for MIAAT it lists MioNet Home, My Admin Account and Logout,
      // since MIAAT and its sub-items are not member-visible.
      System.out.println("Menu:\r\n" + menuHtml.toString());
   
      // Generate menu HTML for the same item as member with support flag
      menuHtml = NavigationMenu.getInstance().getMenuHtml(ID_MIAAT, true, 8);

      // Flags 8 is FLAG_SUPPORT and selects supportHtml, which adds Admin Home, MIAAT drawn as
      // current, and Signup Tracking, Message System and FastMark.
      System.out.println("Menu:\r\n" + menuHtml.toString());
   }
}
