package unnamed;

/**
 * Delivery state of a confirmed data stream towards one destination (its window start is the
 * destination id, its window end the number of chunks): which chunks were sent and which the
 * destination confirmed. getNextSendingSegmentNumber gives the next chunk to send, or one of
 * ConfirmDataStream's STATUS_ codes: NONE (waiting for confirmations), NACK (chunks were lost and
 * will be sent again), ABORT (the destination gave up; reported once), DONE.
 */
public class ConfirmTracking {

	private final int destination;
	private final int chunkCount;
	private final boolean[] sent;
	private final boolean[] confirmed;
	private boolean complete = false;
	private boolean cancelled = false;
	private boolean abortReported = false;
	private boolean lost = false;

	public ConfirmTracking(int destination, int chunkCount, boolean secure) {
		this.destination = destination;
		this.chunkCount = chunkCount;
		this.sent = new boolean[chunkCount];
		this.confirmed = new boolean[chunkCount];
	}

	public int getWindowStart() { return destination; }

	public int getWindowEnd() { return chunkCount; }

	public synchronized int getNextSendingSegmentNumber() {
		if (cancelled) {
			if (abortReported) return ConfirmDataStream.STATUS_DONE;
			abortReported = true;
			return ConfirmDataStream.STATUS_ABORT;
		}
		if (complete) return ConfirmDataStream.STATUS_DONE;
		if (lost) {
			lost = false;
			return ConfirmDataStream.STATUS_NACK;
		}
		for (int i = 0; i < chunkCount; i++) {
			if (!sent[i]) return i;
		}
		return ConfirmDataStream.STATUS_NONE;
	}

	public synchronized void markSent(int chunk) {
		if (chunk >= 0 && chunk < chunkCount) sent[chunk] = true;
	}

	/** All chunks have been sent at least once. */
	public synchronized boolean isEndReached() {
		for (int i = 0; i < chunkCount; i++) {
			if (!sent[i]) return false;
		}
		return true;
	}

	/**
	 * The destination confirmed chunks: bit i of mappedBits (32 chunks an int) stands for chunk i,
	 * for the first count chunks.
	 */
	public synchronized void applyConfirmation(int count, int[] mappedBits) {
		for (int i = 0; i < count && i < chunkCount && i / 32 < mappedBits.length; i++) {
			if ((mappedBits[i / 32] & (1 << (i % 32))) != 0) confirmed[i] = true;
		}
		for (int i = 0; i < chunkCount; i++) {
			if (!confirmed[i]) return;
		}
		complete = true;
	}

	/** An error from the destination: lost chunks are sent again, an abort cancels. */
	public synchronized void processAck(int errorCode) {
		if (errorCode == ConfirmDataStream.STATUS_ABORT) {
			cancelled = true;
		} else if (errorCode == ConfirmDataStream.STATUS_NACK) {
			for (int i = 0; i < chunkCount; i++) {
				if (!confirmed[i]) sent[i] = false;
			}
			lost = true;
		}
	}

	public synchronized void markComplete() { complete = true; }

	public synchronized void abort() { cancelled = true; }

	public synchronized void terminate() { cancelled = true; abortReported = true; }

	public synchronized boolean isCancelled() { return cancelled; }

	public synchronized boolean isComplete() { return complete; }
}
