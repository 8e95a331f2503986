package unnamed;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Shared by the web tier's tests: the database through Database Central (started once, as the
 * servers do), users made in it, and a bare request that carries parameters and attributes.
 */
final class WebTestSupport {
	private static boolean started = false;

	static synchronized void startDatabase() throws Exception {
		if (!started) {
			started = true;
			Thread t = new Thread(() -> DatabaseCentralServer.main(new String[0]), "DatabaseCentralServer");
			t.setDaemon(true);
			t.start();
		}
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				ConnectionManager2.releaseConnection(ConnectionManager2.getConnection());
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(200);
			}
		}
	}

	/** A user with a fresh id and name, the given password, e-mail and status; returns its id. */
	static int createUser(String prefix, String password, String email, int status, long signupDate) throws Exception {
		Connection c = ConnectionManager2.getConnection();
		try {
			int id = IdGenerator.nextId(c);
			PreparedStatement ps = c.prepareStatement("insert into useritem (useritemid, username, password, firstname, lastname, email, status, locale) values (?,?,?,?,?,?,?,?)");
			ps.setInt(1, id);
			ps.setString(2, (prefix + id).toUpperCase());
			ps.setString(3, password);
			ps.setString(4, "Ann");
			ps.setString(5, "Lee");
			ps.setString(6, email);
			ps.setInt(7, status);
			ps.setString(8, "en_US");
			ps.executeUpdate();
			ps = c.prepareStatement("insert into userreferralinfo (useritemid, referral, allianceid, generation, signupdate) values (?,?,?,?,?)");
			ps.setInt(1, id);
			ps.setInt(2, -1);
			ps.setString(3, "");
			ps.setInt(4, 1);
			ps.setLong(5, signupDate);
			ps.executeUpdate();
			c.commit();
			return id;
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}

	/**
	 * Copies a user's rows to the slave database, as replication would: the jobs that only read
	 * (the billing batch's user list) read from there.
	 */
	static void replicate(int id) throws Exception {
		Connection master = ConnectionManager2.getConnection();
		Connection slave = ConnectionManager2.getSlaveConnection();
		try {
			for (String table : new String[] {"useritem", "userreferralinfo"}) {
				java.sql.ResultSet rs = master.createStatement().executeQuery("select * from " + table + " where useritemid=" + id);
				rs.next();
				int n = rs.getMetaData().getColumnCount();
				StringBuilder sql = new StringBuilder("insert into " + table + " (");
				for (int i = 1; i <= n; i++) sql.append(i > 1 ? "," : "").append(rs.getMetaData().getColumnName(i));
				sql.append(") values (").append("?,".repeat(n - 1)).append("?)");
				PreparedStatement ps = slave.prepareStatement(sql.toString());
				for (int i = 1; i <= n; i++) ps.setObject(i, rs.getObject(i));
				ps.executeUpdate();
			}
			slave.commit();
		} finally {
			ConnectionManager2.releaseConnection(master);
			ConnectionManager2.releaseConnection(slave);
		}
	}

	static String username(String prefix, int id) {
		return (prefix + id).toUpperCase();
	}

	/** A request with these parameters (name, value, ...) and a map of attributes. */
	static HttpServletRequest request(String... params) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		Map<String, Object> attributes = new HashMap<>();
		return (HttpServletRequest) Proxy.newProxyInstance(WebTestSupport.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, m, args) -> {
					switch (m.getName()) {
						case "getParameter": return p.get(args[0]);
						case "getAttribute": return attributes.get(args[0]);
						case "setAttribute": attributes.put((String) args[0], args[1]); return null;
						case "removeAttribute": attributes.remove(args[0]); return null;
						default: throw new UnsupportedOperationException(m.getName());
					}
				});
	}
}
