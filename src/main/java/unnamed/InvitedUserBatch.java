package unnamed;

/**
 * A user item as the usage ETL reads it through Hibernate (entity UserItem): id, names, locale,
 * country, opt-out answers, expiration and can.
 */
public class InvitedUserBatch {
	private Long batchId;
	private String firstName;
	private String lastName;
	private String email;
	private String company;
	private String invitedBy;
	private String region;
	private String status;
	private String role;
	private String token;
	private String source;
	private String reason;
	private Long updatedAt;
	private long createdAt;
	private long totalCount;

	/** The user item id. */
	public Long getBatchId() { return batchId; }
	public void setBatchId(Long batchId) { this.batchId = batchId; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	/** The connection server name. */
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	/** The locale. */
	public String getInvitedBy() { return invitedBy; }
	public void setInvitedBy(String invitedBy) { this.invitedBy = invitedBy; }
	/** The country. */
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	/** Whether mails are allowed (null when never answered). */
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	/** The user name. */
	public String getRole() { return role; }
	public void setRole(String role) { this.role = role; }
	/** The e-mail opt-out answer. */
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	/** The service opt-out answer. */
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	/** The payment message opt-out answer. */
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	/** The expiration, null when none is stored. */
	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
	/** The status bits. */
	public long getCreatedAt() { return createdAt; }
	public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
	/** The can id. */
	public long getTotalCount() { return totalCount; }
	public void setTotalCount(long totalCount) { this.totalCount = totalCount; }
}
