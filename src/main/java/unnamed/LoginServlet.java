/*
 * Handles a login form sent by GET or POST. It reads the credentials and navigation parameters,
 * attempts the login through SessionManager, and redirects. A failure redirects to the login page
 * with an error bit mask and the navigation parameters, except when the login was rejected for an
 * account the session marks as unfinished, which goes to a marketing-code page instead. On success
 * it clears the sign-out alliance value and may clear the account's expiration in the database. It
 * then redirects to a URL built from the alliance code, to a numbered screen, or to the account
 * page.
 */
package unnamed;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet extends HttpServlet {
    public static String USERNAME_PARAM = "username";

    public static String PASSWORD_PARAM = "password";

    /**
     * The error values are distinct powers of two (2, 4, 8), so one int carries any combination;
     * e.g. a blank username and a blank password give 6.
     */
    public static int ERR_USERNAME = 2;

    public static int ERR_PASSWORD = 2 * 2;

    public static int ERR_LOGIN_FAILED = 2 * 2 * 2;

    public static String NEXT_SCREEN_PARAM = "nextscreen";

    public static String DEST_URL_PARAM = "destu";

    public static String PHP_URL_PARAM = "phpu";

    public static String LOGIN_URL_PARAM = "loginurl";

    public static String DEFAULT_LOGIN_PAGE = "support/myAccountLogin.jsp";

    public static String VAP_PARAM = "vap";

    public LoginServlet() {
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST shares the GET handling, so either method can submit the form.
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        SessionManager session = new SessionManager(request);
        // try login
        String username = RequestParams.getParameterString(
                LoginServlet.USERNAME_PARAM, "", request);
        String password = RequestParams.getParameterString(
                LoginServlet.PASSWORD_PARAM, "", request);
        int nextScreen = RequestParams.getIntParameter(NEXT_SCREEN_PARAM, -1,
                request);
        String loginUrl = RequestParams.getParameterString(LOGIN_URL_PARAM,
                DEFAULT_LOGIN_PAGE, request);
        // computeLoginErrors performs the actual login, so the session values read below reflect
        // this attempt.
        int errors = computeLoginErrors(username, password, session);
        String destUrl = RequestParams.getParameterString(DEST_URL_PARAM, "",
                request);
        String element5Url = null;
        // The value held in phpUrl is read from the vap parameter and is sent back under vap.
        String phpUrl = RequestParams.getParameterString(VAP_PARAM, "", request);
        System.out.println("***LoginForm element5Url: "+destUrl);
        // Blank fields never carry the login-failed bit, because login is only tried when both
        // fields are present. Only a rejected login, with a known UserItemID and the page-two flag
        // unset, reaches the marketing page.
        if (errors > 0) {
            // If login failed, and account isn't finished, let them enter a
            // marketing code
            if (((errors & ERR_LOGIN_FAILED) != 0)
                    && (session.getInt("UserItemID", -1) != -1)
                    && (!session.getBoolean("IsSignupPage2Visited", false))) {
                String userNameStr = session.getString("Username", "");
                // The stored username is upper-cased and URL-encoded as UTF-8 before it goes into
                // the query string.
                response.sendRedirect(ServletProperties.getServerUrl()
                        + "get/tryMarketing.jsp?username="
                        + URLEncoder.encode(userNameStr.toUpperCase(), "UTF-8"));
            } else {
                // errors and nextScreen are written as numbers, while destUrl and the vap value
                // are URL-encoded, so the login page can resend all of them; e.g. errors 8 with no
                // next screen gives ?errors=8&nextscreen=-1&destu=...&vap=...
                response.sendRedirect(ServletProperties.getServerUrl()
                        + loginUrl + "?errors=" + errors + "&"
                        + LoginServlet.NEXT_SCREEN_PARAM + "=" + nextScreen
                        + "&" + DEST_URL_PARAM + "=" + URLEncoder.encode(destUrl, "UTF-8") + "&"
                        + LoginServlet.VAP_PARAM + "=" + URLEncoder.encode(phpUrl, "UTF-8"));
            }
        } else {
            // sign in user, and redirect
            session.setString("SignOutAllianceID", null);
            // Clear the expiration if it lies far past the signup date
            clearExpiredAccess(session);
            if (!StringUtil.isBlank(destUrl)) {
                String cardNumberStr = element5Url;
                String allianceCode = UserItemQueries.getAllianceId(session
                        .getUserItemId());
                // For the four listed alliance codes with no vap value, the target is a URL
                // derived from the alliance code, and the encrypted user id goes in hadditional2.
                // Otherwise the hex-encoded encrypted id is appended directly to the URL returned
                // by buildFinalUrl.
                if ((allianceCode.equals("AP") || allianceCode.equals("AP2")
                        || allianceCode.equals("AWDNAS") || allianceCode.equals("AWDMBOFFICE"))
                        && StringUtil.isBlank(phpUrl)) {
                    cardNumberStr = Element5EntryServlet
                            .encodeAllianceId(allianceCode);
                    response.sendRedirect(cardNumberStr
                            + "?hadditional2="
                            + PropertyFile.toHex(PropertyFile
                                    .encryptInt(session.getUserItemId())));
                } else {
                    String redirect = Element5EntryServlet.buildFinalUrl(destUrl,
                            allianceCode);
                    redirect += PropertyFile.toHex(PropertyFile
                            .encryptInt(session.getUserItemId()));
                    response.sendRedirect(redirect);
                }
            }
            else if (nextScreen != -1) {
                // -1 is the default when the parameter is absent; any other value is mapped to a
                // path by WebPaths.
                response.sendRedirect(WebPaths.getPathForCode(nextScreen));
            } else {
                response.sendRedirect("/myAccount/myAccount.do");
            }
        }
    }

    /**
     * The blank checks run first, and the session login is tried only when both fields are
     * present. The result is 0 on success, 2, 4 or 6 for blank input, or 8 for rejected
     * credentials.
     */
    public static int computeLoginErrors(String inUsername, String inPassword,
            SessionManager inSession) {
        int errors = 0;
        if (StringUtil.isBlank(inUsername)) {
            errors += ERR_USERNAME;
        }
        if (StringUtil.isBlank(inPassword)) {
            errors += ERR_PASSWORD;
        }
        if (errors <= 0) {
            if (!inSession.login(inUsername, inPassword)) {
                errors += ERR_LOGIN_FAILED;
            }
        }
        return errors;
    }

    public static void clearExpiredAccess(SessionManager session) {
        int userItemId = session.getUserItemId();
        long expiration = UserItemQueries.getExpiration(userItemId);
        long signupDate = UserItemQueries.getSignupDate(userItemId);
        // Check to see if the expiration is more than 1456 days after the signupDate.
        long difference = expiration - signupDate;
        // The threshold equals 1456 × 86,400,000, that many days counted in milliseconds.
        long theMil = 125798400000L;
        if (difference > theMil) {
            Connection con = null;
            PreparedStatement prepStmt = null;
            try {
                con = ConnectionManager2.getConnection();
                String sqlStmt = "update useirtem set expiration = null where useritemid = ?";
                prepStmt = con.prepareStatement(sqlStmt);
                prepStmt.setInt(1, userItemId);
                prepStmt.execute();
                con.commit();
                prepStmt.close();
                // The connection is released to ConnectionManager2 only on success; on an
                // SQLException the statement and connection go to closeQuietly instead.
                ConnectionManager2.releaseConnection(con);
            } catch (SQLException ex) {
                ex.printStackTrace();
                ConnectionManager2.closeQuietly(prepStmt, con);
            }
        }
    }
}
