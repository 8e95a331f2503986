package unnamed;

import java.util.Date;

/**
 * One connection's traffic over one sampling interval (a PM_CONNECTIONCOUNTERS row).
 */
public class SizedRecord extends ConnectionRecord {
	private final int connectionTypeId;
	private final int connectionId;
	private final int canId;
	private final long timeInterval;
	private final long bytesReceived;
	private final long bytesSent;

	public SizedRecord(Date time, int serverId, int connectionTypeId, int connectionId, int canId, long timeInterval,
			long bytesReceived, long bytesSent) {
		this.time = time;
		this.serverId = serverId;
		this.connectionTypeId = connectionTypeId;
		this.connectionId = connectionId;
		this.canId = canId;
		this.timeInterval = timeInterval;
		this.bytesReceived = bytesReceived;
		this.bytesSent = bytesSent;
	}

	public int getConnectionTypeId() { return connectionTypeId; }
	public int getConnectionId() { return connectionId; }
	public int getCanId() { return canId; }
	public long getTimeInterval() { return timeInterval; }
	public long getBytesReceived() { return bytesReceived; }
	public long getBytesSent() { return bytesSent; }
}
