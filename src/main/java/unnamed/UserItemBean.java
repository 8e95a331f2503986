package unnamed;

/** A user item as Hibernate maps it (table UserItem), looked up by id or by its can. */
public class UserItemBean {
	private int userItemId;
	private String username;
	private String email;
	private int status;
	private int canId;

	public int getUserItemId() { return userItemId; }
	public void setUserItemId(int userItemId) { this.userItemId = userItemId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getCanId() { return canId; }
	public void setCanId(int canId) { this.canId = canId; }
}
