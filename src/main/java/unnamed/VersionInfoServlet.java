package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The clients' update check (VersionInfo2, read by UpdateDownloader): the newest version of the
 * application (table VersionInfo) and, when it is not the caller's current one, its label and
 * files (table VersionUpdateInfo: type, file name, the version's download folder as base URL,
 * destination type and folder, size, hash). An application without versions answers the
 * caller's own version, which means up to date. The node's current version is kept on its row.
 */
public class VersionInfoServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        int currentVersionId = RequestParams.getIntParameter("currentVersionID", -1, request);
        int applicationId = RequestParams.getIntParameter("applicationID", -1, request);
        UserItemDatabase.updateVersionInfoID(RequestParams.getIntParameter("nodeID", -1, request), currentVersionId);
        DataOutputStream out = AuthenticateServlet.openReply(response);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = ConnectionManager2.getConnection();
            ps = con.prepareStatement("select versioninfoid, label, downloaddir from versioninfo where applicationid=? order by versioninfoid desc");
            ps.setInt(1, applicationId);
            rs = ps.executeQuery();
            if (!rs.next() || rs.getInt(1) == currentVersionId) {
                out.writeInt(currentVersionId);
                return;
            }
            int versionId = rs.getInt(1);
            out.writeInt(versionId);
            out.writeUTF(rs.getString(2));
            String baseUrl = rs.getString(3);
            rs.close();
            ps.close();
            ps = con.prepareStatement("select type, filename, desttype, destdir, size, hash from versionupdateinfo where versioninfoid=? order by filename");
            ps.setInt(1, versionId);
            rs = ps.executeQuery();
            java.io.ByteArrayOutputStream items = new java.io.ByteArrayOutputStream();
            DataOutputStream item = new DataOutputStream(items);
            int count = 0;
            for (; rs.next(); count++) {
                item.writeInt(rs.getInt(1));
                item.writeUTF(rs.getString(2));
                item.writeUTF(baseUrl);
                item.writeInt(rs.getInt(3));
                item.writeUTF(rs.getString(4) == null ? "" : rs.getString(4));
                item.writeInt(rs.getInt(5));
                item.writeInt(rs.getInt(6));
            }
            out.writeInt(count);
            out.write(items.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConnectionManager2.closeQuietly(rs, ps, con);
            out.flush();
        }
    }
}
