package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the signed-in user's computers (registration.ServeNodeDataArray, read by
 * NodeReportLoader): the count, then for each node its id, name, description and flags. A user
 * name and password that do not match get an empty list.
 */
public class ServeNodeDataArrayServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Vector rows = new Vector();
        int userItemId = AuthenticateServlet.login(request);
        if (userItemId >= 0) {
            Connection con = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                con = ConnectionManager2.getConnection();
                ps = con.prepareStatement("select nodeid, name, description, flags from node where ownerid=? order by nodeid");
                ps.setInt(1, userItemId);
                rs = ps.executeQuery();
                while (rs.next()) {
                    rows.addElement(new Object[] {new Integer(rs.getInt(1)), rs.getString(2), rs.getString(3), new Integer(rs.getInt(4))});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ConnectionManager2.closeQuietly(rs, ps, con);
            }
        }
        DataOutputStream out = AuthenticateServlet.openReply(response);
        out.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.elementAt(i);
            out.writeInt(((Integer) row[0]).intValue());
            out.writeUTF(row[1] == null ? "" : (String) row[1]);
            out.writeUTF(row[2] == null ? "" : (String) row[2]);
            out.writeInt(((Integer) row[3]).intValue());
        }
        out.flush();
    }
}
