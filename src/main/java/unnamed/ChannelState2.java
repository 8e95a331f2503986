package unnamed;

/**
 * Snapshot of one connection of a can, taken by ConnectionCan for statistics: the connection id
 * (recvWindow), its slot (lastSeq), its type (sendWindow), bytes read and written and the seconds
 * they were counted over (packetsSent, packetsReceived).
 */
public class ChannelState2 {
	public int recvWindow;
	public int sendWindow;
	public int lastSeq;
	public ConnectionHandler transport;
	public long bytesSent;
	public long bytesReceived;
	public int packetsSent;
	public int packetsReceived;
}
