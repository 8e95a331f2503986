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
 * Registers one of the signed-in user's computers to the machine that asks
 * (registration.RegisterNode, read by NodeRegistration): the node id, its connection id, CAN id,
 * CAN user type id, auth code and key id, the host and port of the connection server that holds
 * the CAN, the user's alliance, the node's version and its node message (MessageMaker's snapshot,
 * serialized). A refused registration answers only an id of 0 or less: the login's error, or -1
 * for a node that is not the user's.
 */
public class RegisterNodeServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        int userItemId = AuthenticateServlet.login(request);
        int nodeId = RequestParams.getIntParameter("nodeID", -1, request);
        DataOutputStream out = AuthenticateServlet.openReply(response);
        if (userItemId < 0) {
            out.writeInt(userItemId);
            out.flush();
            return;
        }
        int[] values = new int[6];
        String csName = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = ConnectionManager2.getConnection();
            ps = con.prepareStatement("select n.connectionid, c.canid, c.canusertypeid, n.authcode, can.keyid, cs.port, cs.name"
                    + " from node n, connection c, can, connectionserver cs where n.nodeid=? and n.ownerid=?"
                    + " and c.connectionid=n.connectionid and can.canid=c.canid and cs.connectionserverid=can.connectionserverid");
            ps.setInt(1, nodeId);
            ps.setInt(2, userItemId);
            rs = ps.executeQuery();
            if (rs.next()) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getInt(i + 1);
                }
                csName = rs.getString(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConnectionManager2.closeQuietly(rs, ps, con);
        }
        if (csName == null) {
            out.writeInt(-1);
            out.flush();
            return;
        }
        out.writeInt(nodeId);
        for (int i = 0; i < 5; i++) {
            out.writeInt(values[i]);
        }
        out.writeUTF(csName);
        out.writeInt(values[5]);
        out.writeUTF(UserItemQueries.getAllianceId(userItemId));
        out.writeInt(TransactionProcessor.getNodeVersion(nodeId));
        byte[] nodeMessage = MessageMaker.serializeMessage(MessageMaker.buildUserSnapshotMessage(nodeId));
        out.writeInt(nodeMessage.length);
        out.write(nodeMessage);
        out.flush();
    }
}
