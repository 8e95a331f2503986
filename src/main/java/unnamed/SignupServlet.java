/*
 * Serves the second signup page. doGet redirects a visitor with no session username to the try
 * page. Otherwise it fills the signup template with the escaped user name and the stored profile
 * answers, then writes the result inside the outer template. doPost saves ten profile fields for a
 * logged-in user and then renders as doGet does. Database work takes a connection from
 * ConnectionManager2, releases it on success and closes it on failure. writeUsageOptions writes
 * one group of values per key of the table loadCountries returns, in sorted key order, marking the
 * keys the user already has.
 */
package unnamed;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignupServlet extends SignupServlet2 {

    /**
     * Static, so each instance's init overwrites the one shared value.
     */
    private static String title;
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    private HtmlTemplate loginPage2;
    private HtmlTemplate signupPage2;
    private HtmlTemplate template;
    /**
     * replaceOptionalInfo pairs the i-th value of the profile vector with the i-th name here, and
     * only the country entry is rendered as a select list.
     */
    public static String optionalFieldNames[] = {
        "numcomputer", "occupation", "companytype", "numemplocal", "numemptotal", "agegroup", "gender", "country", "zipcode", "media"
    };
    public static String COUNTRY_FIELD = "COUNTRY";

    /**
     * The three templates are loaded once per servlet instance from the primary-mode language root
     * and shared by all requests.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        title = "MioNet Signup";
        loginPage2 = new HtmlTemplate(WebPaths.getLanguageRoot(MODE_PRIMARY) + "LoginTable.html");
        signupPage2 = new HtmlTemplate(WebPaths.getLanguageRoot(MODE_PRIMARY) + "SignupPage2.html");
        template = new HtmlTemplate(WebPaths.getLanguageRoot(MODE_PRIMARY) + "Template.html");
    }

    /**
     * Saves the posted profile fields of the signed-in user, then shows the page as GET does.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse httpservletresponse) throws ServletException, IOException {
        SessionManager session = new SessionManager(request);
        if (session.isLoggedIn()) {
            // in the order of the columns that updateProfileDetails sets
            String[] names = {"agegroup", "gender", "country", "zipcode", "numcomputer", "occupation", "companytype", "numemplocal", "numemptotal", "media"};
            String[] profile = new String[names.length];
            // A missing parameter becomes an empty string, so every slot in profile is non-null.
            for (int i = 0; i < names.length; i++) {
                profile[i] = RequestParams.getParameterString(names[i], "", request);
            }
            Connection con = null;
            try {
                con = ConnectionManager2.getConnection();
                UserItemDatabase.updateProfileDetails(session.getUserItemId(), 1, profile, con);
                // Commit comes before release. On any exception, including a failed commit, the
                // connection is closed instead and the error is only printed, so doGet still runs.
                con.commit();
                ConnectionManager2.releaseConnection(con);
            } catch (Exception e) {
                e.printStackTrace();
                ConnectionManager2.closeConnection(con);
            }
        }
        doGet(request, httpservletresponse);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse httpservletresponse) throws ServletException, IOException {
        // set up the session manager
        SessionManager session = new SessionManager(request);
        HtmlMaker htmlMaker = new HtmlMaker(signupPage2);
        HtmlMaker template2 = new HtmlMaker(template);
        // Make sure user is in session, otherwise they should take the test.
        if (StringUtil.isBlank(session.getString("Username", ""))) {
            httpservletresponse.sendRedirect(ServletProperties.getServerUrl() + "get/try.jsp");
            return;
        }
        httpservletresponse.setContentType("text/html");
        RequestParams.disableCaching(httpservletresponse);

        int userItemId = session.getUserItemId();
        System.out.println("SignupPage2.doGet() useritemID: " + userItemId);
        StringBuffer body = new StringBuffer(4096);
        StringBuffer errorBuffer = new StringBuffer("");

        htmlMaker.setBufferOutput(body);
        String userName = session.getUsername();
        // Falls back to the username request parameter; the value is escaped before writing, as
        // every profile value is.
        if (StringUtil.isBlank(userName)) {
            userName = RequestParams.getParameterString("username", "", request);
        }
        htmlMaker.writeString(escapeHtml(userName));
        replaceOptionalInfo(htmlMaker, loadUserOptions(userItemId, MODE_PRIMARY));
        htmlMaker.close();
        writeResponse(template2, htmlMaker, session, errorBuffer, body, httpservletresponse, 2);
    }

    /**
     * On failure the empty table created above is returned, never null.
     */
    public static Hashtable loadCountries() {

        Connection con = null;
        Hashtable countries = new Hashtable();
        try {
            con = ConnectionManager2.getConnection();
            countries = UserItemQueries.getProductUsages(con);
            ConnectionManager2.releaseConnection(con);
            return countries;
        } catch (Throwable throwable) {
            ConnectionManager2.closeConnection(con);
        }
        return countries;
    }

    /**
     * Returns null on any failure, which replaceOptionalInfo treats the same as no saved data.
     */
    public Vector loadUserOptions(int userItemId, int mode) {
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();

            Vector userData;
            if (mode == MODE_PRIMARY) {
                userData = UserItemQueries.getUserProfile(con, userItemId);
            } else {
                userData = UserItemQueries.getProductUsageIds(con, userItemId);
            }
            ConnectionManager2.releaseConnection(con);
            return userData;
        } catch (Throwable throwable) {
            ConnectionManager2.closeConnection(con);
        }
        return null;
    }

    /**
     * When data exists, the loop stops at the shorter of the vector and the ten names, so a short
     * vector fills fewer slots.
     */
    public void replaceOptionalInfo(HtmlMaker htmlMaker, Vector v) {
        int i = 0;
        String load = "";

        if (v != null && !v.isEmpty()) {
            System.out.println("SignupPage2.doReplaceUserOtionalInfo() Vector not empty");

          Enumeration e = v.elements();

        	for (;e.hasMoreElements() && i < optionalFieldNames.length; i++) {

		        if (v.elementAt(i) != null) {
		            load = (String) v.elementAt(i);
		        }
		        if (optionalFieldNames[i].equalsIgnoreCase(COUNTRY_FIELD)) {
		            RequestParams.writeSelectOptions(load, Defaults.getCountryOptions(), Defaults.getCountryOptions(), htmlMaker);
		        } else {
		            htmlMaker.writeString(escapeHtml(load));
		        }
        	}
        } else {
            // With no saved data, each of the ten slots, including country, gets the empty string.
            for (int j = 0; j < optionalFieldNames.length; j++) {
                htmlMaker.writeString(load);
            }
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and returns null for null. Example:
     * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public HtmlMaker writeUsageOptions(HtmlMaker htmlmaker, int useritemID) {
        Vector userItemProductUsages = loadUserOptions(useritemID, MODE_SECONDARY);
        Hashtable countries = loadCountries();
        ArrayList sortedKeys = new ArrayList(countries.keySet());
        Collections.sort(sortedKeys);
        int x = 1;
        // The loop condition goes through doContinueLoop, which gets hasNext on each round; x
        // numbers the values usage1, usage2 and so on.
        for (Iterator i = sortedKeys.iterator(); htmlmaker.doContinueLoop(i.hasNext());) {
            String key = (String) i.next();
            System.out.println("key: " + key);
            String checked = "";
            // A key is marked checked only when the user's list contains an equal String, so both
            // sides must use the same key text.
            if (userItemProductUsages.contains(key)) {
                checked = "checked";
            }
            htmlmaker.writeString(checked);
            htmlmaker.writeString("usage" + x);
            htmlmaker.writeString(key);
            htmlmaker.writeString((String) countries.get(key));
            x++;
        }
        return htmlmaker;
    }
}
