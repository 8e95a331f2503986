package unnamed;

import java.util.Date;

/**
 * Base of the performance samples: when the sample was taken and the id of the
 * server that took it.
 */
public class ConnectionRecord {
	protected Date time;
	protected int serverId;

	public Date getTimestamp() {
		return time;
	}

	public int getServerId() {
		return serverId;
	}
}
