package unnamed;

import java.util.Hashtable;

/**
 * The acknowledgements that a connection owes for the confirmed data streams it receives, by
 * stream id: InstructionReaders.sendAck drops a stream's entry, sendAckWithFlag records the flag
 * that the stream was acknowledged with.
 */
public class AckManagement {

	private final Hashtable streams = new Hashtable();

	public void cancelBySource(int streamId) {
		streams.remove(new Integer(streamId));
	}

	public void cancelStream(int streamId, int confirm) {
		streams.put(new Integer(streamId), new Integer(confirm));
	}
}
