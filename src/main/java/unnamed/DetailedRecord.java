package unnamed;

/**
 * Report of a confirmed data stream: its id, size and whether it was aborted, and per destination
 * (window start) whether all was sent, whether it was cancelled and whether it was confirmed.
 */
public class DetailedRecord {

	private final int streamId;
	private final int size;
	private final boolean aborted;
	private int[] windowStarts;
	private byte[] bitstream;
	private boolean[] finished;
	private boolean[] cancelled;
	private boolean[] completed;

	public DetailedRecord(int streamId, int size, boolean aborted) {
		this.streamId = streamId;
		this.size = size;
		this.aborted = aborted;
	}

	public void setArrays(int[] windowStarts, byte[] bitstream, boolean[] finished, boolean[] cancelled, boolean[] completed) {
		this.windowStarts = windowStarts;
		this.bitstream = bitstream;
		this.finished = finished;
		this.cancelled = cancelled;
		this.completed = completed;
	}
}
