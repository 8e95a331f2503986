package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lorlelin.service.messaging.Message;

/**
 * Signs a client in (registration.Authenticate, called by Authentication.authenticateWithServer)
 * with the login rules of MessageMaker.handleLogin. Answers the user item id as a long (-4 when
 * the user name and password do not match), the user's alliance, whether the account is
 * verified, and its e-mail address.
 */
public class AuthenticateServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Message login = MessageFactory.createRequestMessage(10000L);
        login.addParameterString(parameter(LoginServlet.USERNAME_PARAM, request));
        login.addParameterString(parameter(LoginServlet.PASSWORD_PARAM, request));
        Message result = MessageMaker.handleLogin(login);
        int userItemId = result.getParameterInt(0);
        DataOutputStream out = openReply(response);
        out.writeLong(userItemId);
        out.writeUTF(userItemId < 0 ? "" : UserItemQueries.getAllianceId(userItemId));
        out.writeBoolean(result.getParameterBoolean(1));
        out.writeUTF(result.getParameterString(2));
        out.flush();
    }

    /** The binary reply of the registration servlets, not cached. */
    static DataOutputStream openReply(HttpServletResponse response) throws IOException {
        RequestParams.disableCaching(response);
        response.setContentType("application/octet-stream");
        return new DataOutputStream(response.getOutputStream());
    }

    /** The user item id of the request's user name and password, -4 when they do not match. */
    static int login(HttpServletRequest request) {
        return UserItemQueries.getUserItemIdByLogin(parameter(LoginServlet.USERNAME_PARAM, request), parameter(LoginServlet.PASSWORD_PARAM, request));
    }

    /** A value that the client encoded with StringUtil.urlEncode, read back; "" when absent. */
    static String parameter(String name, HttpServletRequest request) {
        return StringUtil.urlDecode(RequestParams.getParameterString(name, "", request));
    }
}
