package unnamed;

import java.util.Vector;

/**
 * One client connection of the connection server as a ConnectionCan holds it: its slot and flags,
 * the destinations of the message being relayed, its traffic counters, and the protocol
 * operations that the can calls (the protocol, CommunicationChannel, implements them).
 */
public abstract class ConnectionHandler {

	/** Slot of this connection in its can. */
	public int mode = -1;
	public boolean handshakeDone = false;
	public boolean keepAlive = true;
	/** Set when the can replaced this connection, so closing it tells nobody it left. */
	public boolean retryOnClose = false;
	/** Destination connection ids (Integer) of the message being relayed. */
	public Vector entries = new Vector();
	/** Connection id and online flag of a presence sync request. */
	public int presenceSourceId;
	public int presenceOnlineFlag;

	public final Counter readCounter = new Counter();
	public final Counter writeCounter = new Counter();

	/** True once the connection has logged in and can be relayed to. */
	public abstract boolean isReady();

	/** The connection type, for statistics. */
	public abstract int getLog();

	/** Builds a can notice (-12 users online, -13 joined, -14 left) for this protocol. */
	public abstract byte[] encodeMessage(int code, int destination, int connectionId, int userId, int canId);

	/** Sends bytes as they are; false when the connection cannot take them. */
	public abstract boolean sendDataChecked(byte[] data, int offset, int length);

	/** Forwards a packet relayed from another connection of the can. */
	public abstract void readHeader(byte[] packet, int length);

	/**
	 * Bytes counted since the connection opened and since the last interval read, each with the
	 * milliseconds it was counted over: {bytes, millis}.
	 */
	public static class Counter {
		private final long start = System.currentTimeMillis();
		private long intervalStart = start;
		private long total;
		private long interval;

		public synchronized void add(int bytes) {
			total += bytes;
			interval += bytes;
		}

		public synchronized long[] getTotals() {
			return new long[] { total, System.currentTimeMillis() - start };
		}

		public synchronized long[] getIntervalTotals() {
			long now = System.currentTimeMillis();
			long[] result = new long[] { interval, now - intervalStart };
			interval = 0;
			intervalStart = now;
			return result;
		}
	}
}
