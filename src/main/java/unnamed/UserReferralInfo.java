package unnamed;

/** A row of UserReferralInfo as Hibernate reads it for the usage ETL. */
public class UserReferralInfo {
	private long userItemId;
	private long size;
	private String name;
	private int count;
	private long endTime;

	public long getUserItemId() { return userItemId; }
	public void setUserItemId(long userItemId) { this.userItemId = userItemId; }
	/** The signup date. */
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	/** The alliance id. */
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	/** The referral generation. */
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	/** The referring user's id. */
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
}
