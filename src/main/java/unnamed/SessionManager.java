/*
 * Wraps one HTTP session for a request: typed getters and setters store login state under the
 * public key constants, and redirect helpers send the browser elsewhere when that state calls for
 * it. The constructor must run first on each request; it expires idle sessions by comparing the
 * stored last-access time with the clock, then restamps it. login fills the identity attributes
 * and logout resets them to sentinel values, which the getters' defaults mirror. Each redirect
 * helper returns true when it sent a redirect and false when the caller may carry on.
 */
package unnamed;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * SessionManager manages the attributes of the user's HTTP session. Sessions time out after 30 minutes of inactivity.
 */
public class SessionManager {
    /**
     * Intervals are milliseconds: 30 * 60 * 1000 is 1,800,000 and the 90-minute values are
     * 5,400,000, well inside int range.
     */
    private final static int DEFAULT_TIMEOUT = 30 * 60 * 1000;  // 30 Minutes
    private final static int INACTIVITY_TIMEOUT = 30 * 60 * 1000;  // 30 Minutes
    private final static int ADMIN_TIMEOUT = 90 * 60 * 1000;  // 90 Minutes
    private final static int MARKETING_ADMIN_TIMEOUT = 90 * 60 * 1000;  // 90 Minutes

    /**
     * Obtained once in the constructor; every accessor reads and writes this session, and the
     * request is kept for changeSessionId during login.
     */
    private HttpSession session;
    private HttpServletRequest request;

    /**
     * Holds a Long of epoch milliseconds; a missing value is read as the current time, so a new or
     * logged-out session never times out on its first check.
     */
    public static final String LAST_ACCESSED_TIME_KEY = "LastAccessedTime";

    public static final String IS_LOGGED_IN_KEY = "IsLoggedIn";
    public static final String USER_ITEM_ID_KEY = "UserItemID";
    public static final String USER_ITEM_STATUS_KEY = "UserItemStatus";
    public static final String USERNAME_KEY = "Username";
    public static final String PREF_NAME_KEY = "PrefName";
    public static final String REFERAL_KEY = "Referal";
    public static final String IS_SIGNUP_PAGE2_VISITED_KEY = "IsSignupPage2Visited";
    public static final String SUBSCRIPTION_ID_KEY = "SubcriptionID";
    public static final String BILLING_INFO_ID_KEY = "BillingInfoID";
    public static final String ALLIANCE_ID_KEY = "AllianceID";
    public static final String SIGN_OUT_ALLIANCE_ID_KEY = "SignOutAllianceID";
    public static final String CREATE_ACCOUNT_ALLIANCE_ID_KEY = "CreateAccountAllianceID";
    public static final String PROFILE_ID_KEY = "ProfileID";
    public static final String ORDER_SUBMITTED_KEY = "OrderSubmitted";

    public static final String TRANSACTIONS_KEY = "Transactions";
    public static final String OLD_SUBSCRIPTION_ID_KEY = "OldSubscriptionID";


    public static final String IS_ADMIN_LOGGED_IN_KEY = "IsAdminLoggedIN";
    public static final String IS_VIEW_ONLY_ADMIN_LOGGED_IN_KEY = "IsViewOnlyAdminLoggedIN";


    public static final String DEVICE_ITEM_ID_KEY = "DeviceItemID";

    public SessionManager(HttpServletRequest request) {
        System.out.println("===Enter SessionManager constructor===");

        this.request = request;
        // getSession(true) creates a session when none exists, so session is never null after this
        // line.
        session = request.getSession(true);
        System.out.println("^^^^^^session.getLastAccessedTime(): " +
                TimeUtil.formatMillis("MM/dd/yy 'at' HH:mm:ss", "PST", getLong(LAST_ACCESSED_TIME_KEY, System.currentTimeMillis())));
        System.out.println("^^^^^^System.currentTimeMillis(): " +
                TimeUtil.formatMillis("MM/dd/yy 'at' HH:mm:ss", "PST", System.currentTimeMillis()));

        // Status is looked up for whatever id the session holds, -1 included, but the admin branch
        // also needs a real id, so a logged-out session always takes the ordinary 30-minute path.
        StatusFlags flags = UserItemQueries.getUserStatus(getUserItemId());
        if (getUserItemId() != -1 && (flags.isFlag8() || flags.isFlag32768())) { //separate timeouts for regular admin and marketingAdmin
            // 90 minutes for the two ids listed in timeoutForUser, 30 minutes for any other admin.
            int timeoutForUser = timeoutForUser(getUserItemId());

            // Example: an ordinary admin idle 40 minutes has 40 > 30, so the admin flags are
            // cleared; 40 > 90 fails, so the regular login survives. Idle 100 minutes, both checks
            // pass and the full logout also runs.
            if (System.currentTimeMillis() - getLong(LAST_ACCESSED_TIME_KEY, System.currentTimeMillis())
                    > timeoutForUser)
            {
                System.out.println("^^^^^^Admin timeout from admin session due to inactivity^^^^^ ");
                logoutAdmin();
            }

            // This limit is a fixed 90 minutes for every admin, so admin rights always lapse no
            // later than the regular login.
            if (System.currentTimeMillis() - getLong(LAST_ACCESSED_TIME_KEY, System.currentTimeMillis())
                    > MARKETING_ADMIN_TIMEOUT)
            {
                System.out.println("^^^^^^Admin timeout from regular session due to inactivity^^^^^ ");
                logout();     //This resets the user's session attributes.
            }
        } else {

            // Example: last access 31 minutes ago gives 1,860,000 > 1,800,000, so the user is
            // logged out.
            if (System.currentTimeMillis() - getLong(LAST_ACCESSED_TIME_KEY, System.currentTimeMillis())
                    > INACTIVITY_TIMEOUT) {
                System.out.println("^^^^^^timeout due to inactivity^^^^^ ");
                logout();     //This resets the user's session attributes.
            }
        }

        // Stamped only after the checks; writing it first would make every elapsed time zero and
        // disable the timeouts. logout removes the key and this line recreates it.
        setLong(LAST_ACCESSED_TIME_KEY, System.currentTimeMillis());

    }

    /**
     * Returns the 90-minute limit for two hard-coded user ids and 30 minutes for anyone else.
     */
    private int timeoutForUser(int userItemId) {
        if (userItemId == 12205 || userItemId == 23571) {
            System.out.println("***marketing admin***");
            return MARKETING_ADMIN_TIMEOUT;
        } else {
            return INACTIVITY_TIMEOUT;
        }
    }

    /**
     * Falls back to defaultValue only when the attribute is absent; an attribute stored as another
     * type makes the Integer cast throw ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        int rc = defaultValue;

        Integer i = (Integer) session.getAttribute(key);
        if (i != null) {
            rc = i.intValue();
        }

        return rc;
    }

    public void setInt(String key, int value) {
        Integer i = new Integer(value);
        session.setAttribute(key, i);
    }

    /**
     * As with getInt, only absence gives the default; a stored empty string is returned as is.
     */
    public String getString(String key, String defaultValue) {
        String rc = (String) session.getAttribute(key);
        if (rc == null) {
            rc = defaultValue;
        }

        return rc;
    }

    public void setString(String key, String value) {
        session.setAttribute(key, value);
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean b = (Boolean) session.getAttribute(key);
        if (b == null) {
            return defaultValue;
        } else {
            return b.booleanValue();
        }
    }

    public void setBoolean(String key, boolean value) {
        session.setAttribute(key, new Boolean(value));
    }

    public void setObject(String key, Object value) {
        session.setAttribute(key, value);
    }

    /**
     * No default: returns null when the attribute is absent.
     */
    public int[] getIntArray(String key) {
        return (int[]) session.getAttribute(key);
    }

    public Object getObject(String key) {
        return session.getAttribute(key);
    }

    /**
     * The default lets the constructor treat a missing timestamp as now; a non-Long value makes
     * the cast throw.
     */
    public long getLong(String key, long defaultValue) {
        Object b = session.getAttribute(key);
        if (b == null) {
            return defaultValue;
        } else {
            return ((Long) b).longValue();
        }
    }


    public void setLong(String key, long value) {
        session.setAttribute(key, new Long(value));
    }



    /**
     * Returns false without touching the session when the lookup gives a negative id; otherwise
     * stores the uppercased name, the id, the logged-in flag, the alliance id and the preferences.
     * A null userName throws NullPointerException from toUpperCase.
     */
    public boolean login(String userName, String password) {
        // translate to uppercase
        userName = userName.toUpperCase();
        int userItemID = UserItemQueries.getUserItemIdByLogin(userName, password);

        System.out.println("***SessionManager.login()***userItemID: " + userItemID);

        if (userItemID < 0)
            return false;

        // The session id is changed before any identity attribute is written, so the logged-in
        // state is never tied to the id the client held before; existing attributes carry over to
        // the new id.
        request.changeSessionId();

        setInt(SessionManager.USER_ITEM_ID_KEY, userItemID);
        setString(SessionManager.USERNAME_KEY, userName);
        setBoolean(SessionManager.IS_LOGGED_IN_KEY, true);

        // Fetching the Alliance ID from the DB and storing in the session
        String allianceID = UserItemQueries.getAllianceId(userItemID);
        setString(SessionManager.ALLIANCE_ID_KEY, allianceID);
        System.out.println("***AllianceID: " + allianceID);

        // Must follow the setInt above, because loadUserPrefs reads the user id back from the
        // session.
        loadUserPrefs();

        return true;
    }

    /**
     * Resets attributes to sentinels (-1, false, empty string, empty Vector) instead of
     * invalidating the session, so the getters keep returning logged-out values; the timestamp and
     * status keys are removed outright.
     */
    public void logout() {
        setInt(USER_ITEM_ID_KEY, -1);
        setBoolean(IS_LOGGED_IN_KEY, false);
        setBoolean(IS_SIGNUP_PAGE2_VISITED_KEY, false);
        setString(USERNAME_KEY, "");
        setInt(SUBSCRIPTION_ID_KEY, -1);
        setInt(BILLING_INFO_ID_KEY, -1);
        setString(ALLIANCE_ID_KEY, "");
        setString(PROFILE_ID_KEY, "");
        session.removeAttribute(LAST_ACCESSED_TIME_KEY);
        session.removeAttribute(USER_ITEM_STATUS_KEY);
        setString(ORDER_SUBMITTED_KEY, "");
        setObject(TRANSACTIONS_KEY, new Vector());
        setInt(OLD_SUBSCRIPTION_ID_KEY, -1);
        setBoolean(IS_ADMIN_LOGGED_IN_KEY, false);
        setBoolean(IS_VIEW_ONLY_ADMIN_LOGGED_IN_KEY, false);

        setString(DEVICE_ITEM_ID_KEY, "");

        // Under the servlet API, setAttribute with a null value removes the attribute, so these
        // short keys are dropped.
        setString("fw", null);
        setString("ic", null);
        setString("spe", null);
        setString("spo", null);
        setString("sc", null);
        setLong("sessionID", 0);
        setBoolean("isVista", false);
    }

    /**
     * Clears only the two admin flags; the regular login and user id stay in place.
     */
    public void logoutAdmin() {
        setBoolean(IS_ADMIN_LOGGED_IN_KEY, false);
        setBoolean(IS_VIEW_ONLY_ADMIN_LOGGED_IN_KEY, false);
    }

    /**
     * Redirects to the add page if the user is not already logged in.
     *
     * @param request  the request object we are operating on
     * @param response the response object we are responding to
     * @return true if the user needs to log in, false otherwise
     */
    public boolean redirectToAddPage(HttpServletRequest request, HttpServletResponse response) {
        return redirectToLoginUrl(request, response, "/get/add.jsp");
    }

    public boolean redirectToLoginAdmin(HttpServletRequest request, HttpServletResponse response) {
        return redirectToLoginUrl(request, response, "/servlet/lorlelin.webTop.server.webPage.servlet.LoginAdmin");
    }


    /**
     * Redirects only when no user is logged in. A failed sendRedirect is printed and still
     * reported as true, so callers stop processing either way.
     */
    public boolean redirectToLoginUrl(HttpServletRequest request, HttpServletResponse response, String url) {
        System.out.println("***doFailedLoginForwarding loginUrl: " + url);
        if (isLoggedIn())
            return false;

        try {
            response.sendRedirect(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


    /**
     * Admins (flag8 or flag32768) get false and no redirect. Others go to the account host
     * matching the server URL: the production and staging prefixes are swapped for their account
     * hosts and any other URL is kept as is before /myAccount/myAccount.do is appended.
     */
    public boolean redirectToMyAccount(int userItemId, HttpServletRequest request, HttpServletResponse response) {
        StatusFlags regularLogin = UserItemQueries.getUserStatus(userItemId);
        if (regularLogin.isFlag8() || regularLogin.isFlag32768())      // is an admin
            return false;

        try {
            String url = ServletProperties.getServerUrl();
            if (url.startsWith("https://server.example")) {
                url = "https://account.example";
            } else if (url.startsWith("https://staging-server.example")) {
                url = "https://staging-account.example";
            }

            response.sendRedirect(url + "/myAccount/myAccount.do");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


    /**
     * Users whose status has flag2048 set stay where they are; everyone else is sent to the Home
     * servlet.
     */
    public boolean redirectToHome(int userItemId, HttpServletRequest request, HttpServletResponse response) {
        StatusFlags loginStatus = UserItemQueries.getUserStatus(userItemId);
        if (loginStatus.isFlag2048())
            return false;

        try {
            response.sendRedirect("/servlet/lorlelin.webTop.server.webPage.servlet.Home");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public boolean redirectToAddScreen(HttpServletRequest request, HttpServletResponse response, int screenToDisplay) {
        if (isLoggedIn())
            return false;

        try {
            response.sendRedirect("/get/add.jsp?nextscreen=" + screenToDisplay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Example: screenContext "/get/add.jsp" and screen 3 give "/get/add.jsp?nextscreen=3", the
     * same URL redirectToAddScreen builds.
     */
    public boolean redirectToScreen(HttpServletRequest r, HttpServletResponse rs, int screenToDisplay, String screenContext) {
        if (isLoggedIn())
            return false;

        try {
            rs.sendRedirect(screenContext + "?nextscreen=" + screenToDisplay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Alliance ids are written through sessionMgr, which need not be this instance. If both
     * affinity flags are true the no-alliance one wins; hasAlliance alone keeps the stored
     * alliance id. Only that branch adds the VAP parameter set to Y, and element5 is the
     * destination parameter in both.
     */
    public boolean redirectToBuyLogin(HttpServletRequest request, HttpServletResponse response,
                                      String element5, boolean hasAlliance, boolean noAllianceAffinityMOSet,
                                      boolean mbOfficeAllianceAffinityMOSet, SessionManager sessionMgr) {
        if (isLoggedIn())
            return false;

        try {
            if (hasAlliance || noAllianceAffinityMOSet || mbOfficeAllianceAffinityMOSet) {
                if (noAllianceAffinityMOSet) {
                    sessionMgr.setString(ALLIANCE_ID_KEY, "AWDNAS");
                } else if (mbOfficeAllianceAffinityMOSet) {
                    sessionMgr.setString(ALLIANCE_ID_KEY, "AWDMBOFFICE");
                }
                System.out.println("***doFailedLoginForwarding() allianceID: " + sessionMgr.getString(ALLIANCE_ID_KEY, ""));
                response.sendRedirect(ServletProperties.getServerUrl() + "get/buyLogin.jsp" + "?"
                        + LoginServlet.DEST_URL_PARAM + "=" + element5 + "&" + LoginServlet.VAP_PARAM + "=Y");

            } else {
                System.out.println("***doFailedLoginForwarding sent to login screen element5Url: " + element5);

                response.sendRedirect(ServletProperties.getServerUrl() + "get/buyLogin.jsp" + "?"
                        + LoginServlet.DEST_URL_PARAM + "=" + element5);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;

    }

    /**
     * Either admin flag counts as an admin login here.
     */
    public boolean redirectToAdminLoginIfNoAdmin(HttpServletRequest request, HttpServletResponse response) {
        if (isAdminLoggedIn() || isViewOnlyAdminLoggedIn())
            return false;

        try {
            response.sendRedirect("/servlet/lorlelin.webTop.server.webPage.servlet.AdminLogin");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Only the view-only flag triggers the redirect; a full admin without it gets false.
     */
    public boolean redirectToAdminIfAdmin(HttpServletRequest request, HttpServletResponse response) {
        if (!isViewOnlyAdminLoggedIn())
            return false;

        try {
            response.sendRedirect("/servlet/lorlelin.webTop.server.webPage.servlet.Admin");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


    /**
     * Ignores the session flags and asks MessageDeliveryManager.isAuthAdmin about the request.
     */
    public boolean redirectIfNotAuthenticated(HttpServletRequest request, HttpServletResponse response) {
        if (MessageDeliveryManager.isAuthAdmin(request))
            return false;

        try {
            response.sendRedirect("/servlet/lorlelin.webTop.server.webPage.servlet.AdminLogin");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


    /**
     * Reads the id back from the session, -1 when absent, and caches the full name and raw status
     * so getPrefName and getUserItemStatus can read them from the session.
     */
    private void loadUserPrefs() {
        int userItemID = getInt(USER_ITEM_ID_KEY, -1);

        String prefName = UserItemQueries.getFullName(userItemID);
        setString(PREF_NAME_KEY, prefName);

        int status = UserItemQueries.getStatus(userItemID);
        setInt(USER_ITEM_STATUS_KEY, status);
    }



    /**
     * The placeholder default shows only when nothing is stored; after logout this returns an
     * empty string.
     */
    public String getUsername() {
        return getString(USERNAME_KEY, "username");
    }

    public String getPrefName() {
        return getString(PREF_NAME_KEY, "first last");
    }

    public int getUserItemId() {
        return getInt(USER_ITEM_ID_KEY, -1);
    }

    /**
     * Gives 0 after logout, because logout removes this key instead of resetting it.
     */
    public int getUserItemStatus() {
        return getInt(USER_ITEM_STATUS_KEY, 0);
    }

    public boolean isLoggedIn() {
        return getBoolean(IS_LOGGED_IN_KEY, false);
    }

    public int getSubscriptionId() {
        return getInt(SUBSCRIPTION_ID_KEY, -1);
    }

    public int getBillingInfoId() {
        return getInt(BILLING_INFO_ID_KEY, -1);
    }

    public boolean isAdminLoggedIn() {
        return getBoolean(IS_ADMIN_LOGGED_IN_KEY, false);
    }

    public boolean isViewOnlyAdminLoggedIn() {
        return getBoolean(IS_VIEW_ONLY_ADMIN_LOGGED_IN_KEY, false);
    }
}
