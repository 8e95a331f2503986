package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Hands out the integer row ids of the database from one shared sequence, the auto-increment
 * table IdSequence, so ids stay unique across tables. Returns -1 when the database fails.
 */
public class IdGenerator {

	/** An id taken on a pooled connection of its own. */
	public static int nextId() throws SQLException {
		Connection con = ConnectionManager2.getConnection();
		try {
			int id = nextId(con);
			con.commit();
			return id;
		} finally {
			ConnectionManager2.releaseConnection(con);
		}
	}

	public static int nextId(Connection con) {
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			stmt.executeUpdate("insert into IdSequence () values ()");
			ResultSet rs = stmt.executeQuery("select last_insert_id()");
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				// already failed or done
			}
		}
	}
}
