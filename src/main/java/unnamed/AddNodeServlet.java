package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds a computer to the signed-in user's account (registration.AddNode, called by
 * AddNodeRequest): the node with its own connection and its default devices, the desktop and the
 * video camera. Answers the new node's id, or the login's error (-4) when the user name and
 * password do not match.
 */
public class AddNodeServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        int result = AuthenticateServlet.login(request);
        if (result >= 0) {
            String name = AuthenticateServlet.parameter("name", request);
            result = UserItemDatabase.insertUserItem(result, name, name, true, true, new String[0], new String[0]);
        }
        DataOutputStream out = AuthenticateServlet.openReply(response);
        out.writeInt(result);
        out.flush();
    }
}
