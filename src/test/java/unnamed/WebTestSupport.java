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

	/** Points the clients' security server address (URL_SECURITY_SERVER of urls.properties) at url. */
	static void securityServerAt(String url) throws Exception {
		URLManager.loadAll();
		java.lang.reflect.Field urls = URLManager.class.getDeclaredField("urls");
		urls.setAccessible(true);
		((java.util.Properties) urls.get(null)).setProperty("URL_SECURITY_SERVER", url);
	}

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

	/** Runs one statement with these values and commits it. */
	static void sql(String sql, Object... values) throws Exception {
		Connection c = ConnectionManager2.getConnection();
		try {
			sql(c, sql, values);
			c.commit();
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}

	/** Runs one statement with these values on c, without committing. */
	static void sql(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
		ps.executeUpdate();
	}

	static String username(String prefix, int id) {
		return (prefix + id).toUpperCase();
	}

	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler h) {
		return Proxy.newProxyInstance(WebTestSupport.class.getClassLoader(), new Class[] {type}, h);
	}

	/**
	 * Runs a servlet's GET in this JVM on a request whose session holds these attributes;
	 * returns the page written, or "redirect:" and the target.
	 */
	static String run(javax.servlet.http.HttpServlet servlet, Map<String, Object> sessionAttributes, HttpServletRequest bare) throws Exception {
		javax.servlet.http.HttpSession session = (javax.servlet.http.HttpSession) proxy(javax.servlet.http.HttpSession.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getAttribute": return sessionAttributes.get(a[0]);
				case "setAttribute": sessionAttributes.put((String) a[0], a[1]); return null;
				case "removeAttribute": sessionAttributes.remove(a[0]); return null;
				default: return null;
			}
		});
		HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class,
				(p, m, a) -> m.getName().equals("getSession") ? session : m.getName().equals("getMethod") ? "GET"
						: m.getName().equals("changeSessionId") ? "renewed" : m.invoke(bare, a));
		java.io.StringWriter out = new java.io.StringWriter();
		String[] redirect = {null};
		javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse) proxy(javax.servlet.http.HttpServletResponse.class, (p, m, a) -> {
			if (m.getName().equals("getWriter")) return new java.io.PrintWriter(out);
			if (m.getName().equals("sendRedirect")) redirect[0] = (String) a[0];
			return null;
		});
		servlet.init((javax.servlet.ServletConfig) proxy(javax.servlet.ServletConfig.class, (p, m, a) -> null));
		servlet.service((javax.servlet.ServletRequest) request, (javax.servlet.ServletResponse) response);
		return redirect[0] != null ? "redirect:" + redirect[0] : out.toString();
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
