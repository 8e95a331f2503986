package unnamed;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The administrators' sign-in, where SessionManager sends a session without the admin flags. The
 * user name and password are checked as LoginServlet checks them; an account with an admin type
 * (AdminUserType rows) gets the session's admin flag (the view-only admin's flag when its status
 * is the view-only admin's, 32768, without the admin's, 8) and goes on to the admin user page.
 * Anyone else gets the form again with its error.
 */
public class AdminLoginServlet extends HttpServlet {
    public static final String ADMIN_PAGE = "/servlet/lorlelin.webTop.server.backend.UserInfo";

    private HtmlTemplate template;

    public void init(ServletConfig conf) throws ServletException {
        super.init(conf);
        template = new HtmlTemplate(WebPaths.getLanguageRoot(1) + "backend/AdminLogin.html");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        SessionManager session = new SessionManager(request);
        String username = RequestParams.getParameterString(LoginServlet.USERNAME_PARAM, "", request);
        String password = RequestParams.getParameterString(LoginServlet.PASSWORD_PARAM, "", request);
        int errors = 0;
        if (request.getParameter(LoginServlet.USERNAME_PARAM) != null) {
            session.logoutAdmin();
            errors = LoginServlet.computeLoginErrors(username, password, session);
            if (errors == 0 && AdminManager.getAdminTypes(session.getUserItemId()).isEmpty()) {
                session.logout();
                errors = LoginServlet.ERR_LOGIN_FAILED;
            } else if (errors == 0) {
                StatusFlags status = UserItemQueries.getUserStatus(session.getUserItemId());
                session.setBoolean(status.isFlag32768() && !status.isFlag8() ? SessionManager.IS_VIEW_ONLY_ADMIN_LOGGED_IN_KEY
                        : SessionManager.IS_ADMIN_LOGGED_IN_KEY, true);
                response.sendRedirect(ADMIN_PAGE);
                return;
            }
        }
        HtmlMaker out = new HtmlMaker(template);
        response.setContentType("text/html");
        RequestParams.disableCaching(response);
        out.setResponseOutput(response);
        WebPaths.writeOnloadFocus(out, out);
        out.doSwitchDecision(String.valueOf(errors));
        out.close();
    }

}
