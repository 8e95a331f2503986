package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The connection parameters of the signed-in user's own connection (webPage.applet.SendAppletInfo,
 * read by ParameterFetcher as a property file): the marketing URL, the user item id, the host and
 * port of the connection server that holds the user's CAN, the connection id, CAN user type id,
 * CAN id, key id, auth code and the user's locale. A refused login answers only the login's error
 * as userItemID.
 */
public class SendAppletInfoServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        int userItemId = AuthenticateServlet.login(request);
        RequestParams.disableCaching(response);
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        out.print("userItemID=" + userItemId + "\r\n");
        if (userItemId < 0) {
            out.flush();
            return;
        }
        String url = request.getRequestURL().toString();
        out.print("mktURL=" + url.substring(0, url.indexOf("/servlet/") + 1) + "\r\n");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = ConnectionManager2.getConnection();
            ps = con.prepareStatement("select cs.name, u.connectionid, cs.port, c.canusertypeid, u.canid, can.keyid, c.authcode"
                    + " from useritem u, connection c, can, connectionserver cs where u.useritemid=? and c.connectionid=u.connectionid"
                    + " and can.canid=u.canid and cs.connectionserverid=can.connectionserverid");
            ps.setInt(1, userItemId);
            rs = ps.executeQuery();
            if (rs.next()) {
                String[] names = {"connectionServerName", "connectionID", "csPort", "canUserTypeID", "canID", "keyID", "authCode"};
                for (int i = 0; i < names.length; i++) {
                    out.print(names[i] + "=" + rs.getString(i + 1) + "\r\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConnectionManager2.closeQuietly(rs, ps, con);
        }
        String locale = UserItemQueries.getLocale(userItemId);
        out.print("locale=" + (locale == null ? "" : locale) + "\r\n");
        out.flush();
    }
}
