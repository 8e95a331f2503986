package unnamed;

import java.io.Serializable;

/**
 * The database settings that Database Central reads from its settings file and hands to its
 * clients: which of the servers A and B is the master, their URLs and the logins.
 */
public class DbSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String master;
	private final String dbA;
	private final String urlA;
	private final String urlRootA;
	private final String dbB;
	private final String urlB;
	private final String urlRootB;
	private final String dbUser;
	private final String dbPassword;
	private final String replUser;
	private final String replPassword;

	public DbSettings(String master, String dbA, String urlA, String urlRootA, String dbB, String urlB,
			String urlRootB, String dbUser, String dbPassword, String replUser, String replPassword) {
		this.master = master;
		this.dbA = dbA;
		this.urlA = urlA;
		this.urlRootA = urlRootA;
		this.dbB = dbB;
		this.urlB = urlB;
		this.urlRootB = urlRootB;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.replUser = replUser;
		this.replPassword = replPassword;
	}

	/** "A" or "B": the server that takes the writes. */
	public String getMaster() { return master; }

	/** The other server of the two. */
	public String getSlave() { return "A".equalsIgnoreCase(master) ? "B" : "A"; }

	public String getDbA() { return dbA; }
	public String getUrlA() { return urlA; }
	public String getUrlRootA() { return urlRootA; }
	public String getDbB() { return dbB; }
	public String getUrlB() { return urlB; }
	public String getUrlRootB() { return urlRootB; }
	public String getDbUser() { return dbUser; }
	public String getDbPassword() { return dbPassword; }
	public String getReplUser() { return replUser; }
	public String getReplPassword() { return replPassword; }

	public String getHostA() { return hostOf(urlA); }
	public String getHostB() { return hostOf(urlB); }

	// jdbc:mysql://host:port/db -> host
	private static String hostOf(String url) {
		if (url == null) return null;
		int start = url.indexOf("//");
		String rest = start < 0 ? url : url.substring(start + 2);
		int end = 0;
		while (end < rest.length() && ":/?".indexOf(rest.charAt(end)) < 0) end++;
		return rest.substring(0, end);
	}

	public String getDescription() {
		return "Master: " + master + ", A: " + dbA + " " + urlA + ", B: " + dbB + " " + urlB;
	}
}
