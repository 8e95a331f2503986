package unnamed;

import java.util.Date;

/**
 * Connection server totals over one sampling interval (a PM_CONNECTIONSERVERCOUNTERS row).
 */
public class TimedRecord extends ConnectionRecord {
	private final long totalBytesReceived;
	private final long totalBytesSent;
	private final int connectionCount;
	private final int canCount;
	private final long timeInterval;

	public TimedRecord(Date time, int serverId, long totalBytesReceived, long totalBytesSent, int connectionCount,
			int canCount, long timeInterval) {
		this.time = time;
		this.serverId = serverId;
		this.totalBytesReceived = totalBytesReceived;
		this.totalBytesSent = totalBytesSent;
		this.connectionCount = connectionCount;
		this.canCount = canCount;
		this.timeInterval = timeInterval;
	}

	public long getTotalBytesReceived() { return totalBytesReceived; }
	public long getTotalBytesSent() { return totalBytesSent; }
	public int getConnectionCount() { return connectionCount; }
	public int getCanCount() { return canCount; }
	public long getTimeInterval() { return timeInterval; }
}
