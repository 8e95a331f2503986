package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates an account from the wizard (registration.CreateUserItem, posted by RegistrationPanel as
 * a UserAccountData: user name, password, email, first name, last name, alliance, locale, then
 * third party info allowed, user name in use, email in use). Answers the same fields with the two
 * flags set when the user name or the email is taken; otherwise the account is made, with its
 * CAN and user connection, and its alliance.
 */
public class CreateUserItemServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        DataInputStream in = new DataInputStream(request.getInputStream());
        String[] fields = new String[7];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = in.readUTF();
        }
        boolean thirdPartyInfoAllowed = in.readBoolean();
        boolean usernameInUse = UserItemQueries.isUsernameTaken(fields[0].toUpperCase());
        boolean emailInUse = UserItemQueries.isEmailTaken(fields[2], -1);
        if (!usernameInUse && !emailInUse) {
            usernameInUse = createUser(fields[0], fields[1], fields[3], fields[4], fields[2],
                    String.valueOf(thirdPartyInfoAllowed), fields[6], fields[5]) < 0;
        }
        DataOutputStream out = AuthenticateServlet.openReply(response);
        for (int i = 0; i < fields.length; i++) {
            out.writeUTF(fields[i]);
        }
        out.writeBoolean(thirdPartyInfoAllowed);
        out.writeBoolean(usernameInUse);
        out.writeBoolean(emailInUse);
        out.flush();
    }

    /**
     * Makes the account (with its CAN, user connection and alliance): the new user item's id, or -1
     * when the user name is taken or the database fails. The web sign-up makes its accounts here too.
     */
    static int createUser(String username, String password, String first, String last, String email,
            String thirdPartyInfoAllowed, String locale, String alliance) {
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();
            int id = UserItemDatabase.insertNewUserItem(username, password, first, last, email, null,
                    System.currentTimeMillis() + WebPaths.EXPIRY_MS, WebPaths.RETRY_LIMIT, WebPaths.THREAD_LIMIT,
                    thirdPartyInfoAllowed, locale, con, null, alliance);
            if (id >= 0) {
                PreparedStatement ps = con.prepareStatement("insert into userreferralinfo (useritemid, referral, allianceid, generation, signupdate) values (?, -1, ?, 1, ?)");
                ps.setInt(1, id);
                ps.setString(2, alliance);
                ps.setLong(3, System.currentTimeMillis());
                ps.execute();
                ps.close();
            }
            con.commit();
            ConnectionManager2.releaseConnection(con);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            ConnectionManager2.closeConnection(con);
            return -1;
        }
    }
}
