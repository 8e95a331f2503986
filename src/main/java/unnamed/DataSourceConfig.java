package unnamed;

/**
 * Where the Oracle pool's connections come from: the JDBC URL and the login.
 */
public class DataSourceConfig {
	private String url;
	private String username;
	private String password;

	public void setUrl(String url) { this.url = url; }
	public void setUsername(String username) { this.username = username; }
	public void setPassword(String password) { this.password = password; }
	public String getUrl() { return url; }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
}
