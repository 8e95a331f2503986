package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Bean for a scheduled delivery row. Only the start date is written back to the database.
 */
public class ScheduledDelivery {
    public static final int DELIVERY_CODE_0 = 0;
    public static final int DELIVERY_CODE_1 = 1;
    public static final int DELIVERY_CODE_2 = 2;
    public static final int DELIVERY_CODE_3 = 3;
    public static final int DELIVERY_CODE_4 = 4;
    public static final int DELIVERY_CODE_5 = 5;
    public static final int DELIVERY_CODE_6 = 6;
    public static final int DELIVERY_CODE_7 = 7;
    public static final int DELIVERY_CODE_8 = 8;
    public static final int DELIVERY_CODE_9 = 9;
    public static final int DELIVERY_CODE_10 = 10;
	private int scheduleId;
	private MessageSetBean target;
	/**
	 * Both the enabled and active accessor pairs read and write this one field.
	 */
	private boolean enabled;

	private int retryCount;
	private int maxRetries;
	private String startDate;
	/**
	 * @return Returns the scheduleId.
	 */
	public int getScheduleId() {
		return this.scheduleId;
	}
	/**
	 * @param scheduleId The scheduleId to set.
	 */
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}
	/**
	 * @return Returns the target.
	 */
	public MessageSetBean getTarget() {
		return this.target;
	}
	/**
	 * @param target The target to set.
	 */
	public void setTarget(MessageSetBean target) {
		this.target = target;
	}
  /**
   * @return Returns the enabled status.
   */
  public boolean isEnabled()
  {
    return enabled;
  }
  /**
   * @param enabled The enabled status to set.
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
	/**
	 * @return Returns the enabled.
	 */
	public boolean isActive() {
		return enabled;
	}
	/**
	 * @param active The active to set.
	 */
	public void setActive(boolean active) {
		this.enabled = active;
	}
	/**
	 * @return Returns the retryCount.
	 */
	public int getRetryCount() {
		return retryCount;
	}
	/**
	 * @param retryCount The retryCount to set.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	/**
	 * @return Returns the maxRetries.
	 */
	public int getMaxRetries() {
		return maxRetries;
	}
	/**
	 * @param maxRetries The maxRetries to set.
	 */
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
	/**
	 * @return Returns the startDate.
	 */
	public String getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate The startDate to set.
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	/**
	 * Updates only startDate, keyed by scheduleId. The commit is explicit, so the change is kept
	 * even if the connection does not autocommit.
	 */
	public void saveStartDate()
	{
		Connection c = null;
		PreparedStatement s = null;
		
		try
		{
			c = ConnectionManager2.getConnection();
			s = c.prepareStatement("update messageScheduledDelivery set startDate = ? where messagescheduleddeliveryid = ?");
			s.setString(1, this.getStartDate());
			s.setInt(2, this.getScheduleId());
			s.executeUpdate();
			c.commit();
			s.close();
			// On success the connection is released after the statement is closed.
			ConnectionManager2.releaseConnection(c);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			// Failures are logged and not thrown, so the caller cannot tell whether the date was
			// saved.
			ConnectionManager2.releaseResources(s, c);
		}
	}
}
