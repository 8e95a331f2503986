/*
 * Handles a forgot-password request: it resolves an account from a username or email, limits each
 * account to six requests per ten minutes, asks the messaging layer to deliver the password
 * message, and redirects back to a form page. doGet does all of the work, and doPost simply
 * forwards to it. Lookups return a user id, where any value of 0 or less means no account was
 * found. The outcome goes into the redirect query string, either as found=1 or as errors set to a
 * sum of the ERROR_ flags.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import lorlelin.util.typeSpecificVector.IntVector;

public class AccountChecker extends HttpServlet
{
    /**
     * The error codes are distinct powers of two, so their sum in errorFlag is a bitmask. For
     * example, when both fields are blank, no lookup runs and NOT_FOUND is also added, which gives
     * errors=6.
     */
    public static final int ERROR_BOTH_BLANK = 2;
    public static final int ERROR_NOT_FOUND = 4;
    public static final int ERROR_AMBIGUOUS_EMAIL = 8;
    public static final int ERROR_TOO_MANY_REQUESTS = 16;

    private static Log logger = LogFactory.getLog(loadClass("unnamed.AccountChecker"));

    private static HtmlTemplate emailTemplate = null;

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
                                                                                       IOException
    {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
                                                                                       IOException
    {
        String username = RequestParams.getParameterString("username", "", request);
        String email = RequestParams.getParameterString("email", "", request);
        String mioNetWeb = RequestParams.getParameterString("mioNetWeb", "", request);
        String myAccount = RequestParams.getParameterString("myAccount", "", request);
        String redirectPath = "/get/forgotPassword.jsp";

        if(mioNetWeb.equals("Y"))
            redirectPath = "/support/mioNetWeb/MWForgotPassword.jsp";
        // This check runs after the mioNetWeb one, so when both parameters are "Y" the
        // /support/forgotPassword.jsp page wins.
        if(myAccount.equals("Y"))
            redirectPath = "/support/forgotPassword.jsp";

        System.out.println("***Enter MioNetForgotPassword.java***username: " + username + " email: " + email);
        int userId = -1;
        int errorRedirect = 0;
        int errorFlag = 0;

        if (StringUtil.isBlank(username) && StringUtil.isBlank(email))
            errorFlag += ERROR_BOTH_BLANK;

        // A non-blank username takes priority, and the email is used only when the username lookup
        // yields no id.
        if (username.trim().length() > 0)
        {
            userId = findUserByUsername(username);
            if (userId <= 0 && !StringUtil.isBlank(email))     //fall back to the email
                userId = findUserByEmail(email);
        }
        else if (email.trim().length() > 0)
        {
            int countWithEmail = UserItemQueries.countUsersWithEmail(email);
            int activeCountWithEmail = UserItemQueries.countActiveUsersWithEmail(email);
            // When exactly one account has the email, the plain email query is used. When several
            // accounts share it and exactly one is counted as active, the query that also needs
            // status bit 512 is used. Several accounts with no single active one give AMBIGUOUS.
            // No match at all leaves userId at -1.
            if (countWithEmail > 0 && countWithEmail == 1)
            {
                userId = findUserByEmail(email);
            }
            else if (countWithEmail > 1 && activeCountWithEmail == 1)
            {
                userId = findUniqueUserByEmail(email);
                //a single active user
            }
            else if (countWithEmail > 1)            //several users and no single active one
                errorFlag += ERROR_AMBIGUOUS_EMAIL;
        }

        boolean found = (userId > 0);

        if (found)
        {
            //check to see if they've done too many requests in the last 10 minutes
            long TIME_LIMIT = 10 * 60 * 1000; // 10 minutes
            int MAX_REQUESTS = 6;
            int numRecentRequests = UserRequestLog.countRecentRequests("FORGOT_PASSWORD",
                                                                       userId,
                                                                       TIME_LIMIT);

            if (numRecentRequests < MAX_REQUESTS)
            {
                // A request is logged only when the send reports success, so failed sends do not
                // count toward the six-request limit.
                if (resetAndSend(userId, username))
                    UserRequestLog.insertRequest("FORGOT_PASSWORD", userId);
            }
            else
            {
                errorRedirect = 1;
                errorFlag += ERROR_TOO_MANY_REQUESTS;
            }
        }
        else
        {                              //User Item not found which is basically an error case
            // This test keeps an ambiguous email from also being reported as not found. With
            // ambiguity the redirect carries errors=8, not 12.
            if ((errorFlag & ERROR_AMBIGUOUS_EMAIL) == 0)  //Only set ERROR_NOT_FOUND if we don't already
                errorFlag += ERROR_NOT_FOUND;          //know it's ambiguous
        }

        if (found && (errorRedirect == 0))
        {
            response.sendRedirect(redirectPath+"?found=1");
        }
        else
        {
            // A found account that hit the rate limit lands here with errors=16.
            response.sendRedirect(redirectPath+"?errors=" + errorFlag);
        }
    }


    public int findUserByUsername(String username)
    {
        String sql = "select userItemID from userItem where username=?";
        // Only the input is upper-cased, and the column is compared as it is stored. The 0 passed
        // below is what the caller's userId <= 0 test treats as no match.
        String upperUsername = username.toUpperCase();

        return DbQuery.queryIntByString(sql, upperUsername, 0);
    }

    public int findUniqueUserByEmail(String email)
    {
        String sql = "select userItemID from userItem where upper(email)=upper(?) and upper(username) != upper(?) and status & 512 != 0";
        return DbQuery.queryIntByTwoStrings(sql, email, "INVITEE", 0);
    }

    public int findUserByEmail(String email)
    {
        // Email matching ignores case, and any row whose username is INVITEE, in any case, is
        // excluded.
        String sql = "select userItemID from userItem where upper(email)=upper(?) and upper(username) != upper(?) ";
        return DbQuery.queryIntByTwoStrings(sql, email, "INVITEE", 0);
    }

    public boolean resetAndSend(int userItemId, String username)
    {
        boolean ok = false;

        String password = UserItemQueries.getPassword(userItemId);
        String fullName = UserItemQueries.getFullName(userItemId);
        String email = UserItemQueries.getEmail(userItemId);
        // The resolved username is not used after this line.
        username = StringUtil.isBlank(username) ? UserItemQueries.getUsername(userItemId) : username;

        // Nothing is sent when the stored password, full name or email comes back null.
        if (password == null || fullName == null || email == null)
        {
            ok = false;
        }
        else
            ok = sendPassword(userItemId);

        return ok;
    }

    /**
     * It is static so that main can call it without a servlet instance. It wraps the single id in
     * an IntVector and asks for delivery of message kind 10.
     */
    public static boolean sendPassword(int userItemId)
    {
        System.out.println("***MioNetForgotPasswprd.java sendPassword***");

        IntVector users = new IntVector();
        users.add(userItemId);
        try
        {
            MessageDeliveryManager.deliverToSelectedUsers(10, users);

            return true;
        }
        catch (Exception e)
		{
			e.printStackTrace();

			StringWriter os = new StringWriter();
			PrintWriter printWriter = new PrintWriter(os);
			e.printStackTrace(printWriter);
			logger.info("==== Oops, send Forgot Password email throws an Exception: " + os.toString());
			return false;
		}

    }

    /**
     * It is synchronized so that concurrent first callers cannot each build a template, and the
     * first call fixes the instance for later ones.
     */
    private static synchronized HtmlTemplate getEmailTemplate()
    {
        if (emailTemplate == null)
            emailTemplate = new HtmlTemplate(WebPaths.getLanguageRoot(1) + "ForgotPasswordEmail.txt");

        return emailTemplate;
    }

    //Test
    public static void main(String[] args)
    {
        boolean ok = sendPassword(1456);
        		
        System.out.println("Success: " + ok);
    }

    // resolves the logger's class by name
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException is wrapped in an unchecked error so that the
            // static logger initializer can call this method.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
