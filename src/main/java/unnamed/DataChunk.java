/*
 * Splits a byte range into segments of at most 850 bytes. Each segment is a PendingPacket over the
 * shared array, carrying its own sequence number plus the first and last numbers of the chunk. A
 * sender takes the segments whose state is 0 through nextSegment, which walks a cursor that reset
 * rewinds. countStates and allComplete read each segment's state to follow progress. segmentCount
 * tells the caller how long the sequence-number array must be.
 */
package unnamed;

/**
 * Class used to representd data chunk to be put in packet(s), during
 * streaming to/from server.
 */
public class DataChunk {
	private static final int SEGMENT_SIZE = 850;

	private byte[] data = null;
	private PendingPacket[] segments = null;

	/**
	 * Index of the next segment nextSegment will look at; it only moves forward until reset.
	 */
	private int cursor = 0;

	/**
	 * sequenceNumbers is expected to have segmentCount(len) entries; its first and last values are handed
	 * to every segment.
	 */
	public DataChunk(byte[] data, int off, int len, int[] sequenceNumbers) {
		this.data = data;
		// The segment count comes from sequenceNumbers, not from len, so the caller sizes that
		// array with segmentCount(len).
		segments = new PendingPacket[sequenceNumbers.length];
		int nextOff = 0;

		for (int i = 0; i < segments.length; i++) {
			nextOff = i * SEGMENT_SIZE + off;

			// Example: off=500 and len=2000 give starts 500, 1350 and 2200. The third would end at
			// 3050, past 2500, so it gets only 300 bytes.
			if ((nextOff + SEGMENT_SIZE) > (off + len)) {
				//we have remaining segment, that should be shorter than full
				segments[i] = new PendingPacket(this.data, nextOff, (off + len - nextOff), sequenceNumbers[i], sequenceNumbers[0], sequenceNumbers[sequenceNumbers.length - 1]);
			} else {
				//we have standard segment (a number of them)
				segments[i] = new PendingPacket(this.data, nextOff, SEGMENT_SIZE, sequenceNumbers[i], sequenceNumbers[0], sequenceNumbers[sequenceNumbers.length - 1]);
			}
		}
	}

	public static int segmentCount(int dataLen) {
		// Rounds up: 1700 bytes give 2 segments, 1701 give 3, and 0 gives 0.
		if ((dataLen % SEGMENT_SIZE) == 0) {
			return dataLen / SEGMENT_SIZE;
		} else {
			return (dataLen / SEGMENT_SIZE + 1);
		}
	}

	public int getSize() {
		return segments.length;
	}

	/**
	 * The returned array is the chunk's own, so state changes on its packets show up in
	 * countStates and allComplete.
	 */
	public Packet[] getSegments() {
		return segments;
	}

	public void reset() {
		cursor = 0;
	}

	public PendingPacket nextSegment() {
		//find first segment in state 0
		while (cursor < segments.length) {
			// Segments in other states are passed over until reset, even if they later go back to
			// state 0.
			if (segments[cursor].getState() == 0) {
				cursor++;
				return segments[cursor - 1];
			}
			cursor++;
		}

		return null; //no segment in this state is found
	}

	public int[] countStates() {
		// The slots count states 0, 1 and 2; a segment in any other state is not counted.
		int[] out = new int[] { 0, 0, 0 };

		for (int i = 0; i < segments.length; i++) {
			if (segments[i].getState() == 0) {
				out[0]++;
			} else if (segments[i].getState() == 1) {
				out[1]++;
			} else if (segments[i].getState() == 2) {
				out[2]++;
			}
		}

		return out;
	}

	public boolean allComplete() {
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].getState() != 2) {
				return false;
			}
		}

		return true;
	}

	//////////////////////////////////////////////////////////////////
	// Test methods
	//////////////////////////////////////////////////////////////////

	private static void testSplit(int dataLength, int off, int len) {
		byte[] dataArray = new byte[dataLength];
		// The length is clipped to the end of the array. With off=32001 on 32001 bytes it becomes
		// 0, and the "negative len" branch returns.
		if ((off + len) > dataArray.length) {
			len = dataArray.length - off;
		}
		if (len <= 0) {
			System.out.println("negative len: " + len);

			return;
		}

		int numSegs = segmentCount(len);
		System.out.println("off: " + off + ", len: " + len + ", numSegs: " + numSegs + ",   dataLenght: " + dataArray.length);
		int[] sequenceNumbers = new int[numSegs];

		for (int i = 0; i < sequenceNumbers.length; i++) {
			sequenceNumbers[i] = i;
		}

		DataChunk dc = new DataChunk(dataArray, off, len, sequenceNumbers);
	}

	public static void runTests(String[] args) {
		// Lengths 15998 to 16002 all print 19 segments, since 19 × 850 = 16150.
		int defLen = 15998;

		for (int i = 0; i < 5; i++) {
			int nSegs = DataChunk.segmentCount(defLen + i);
			System.out.println("datalength: " + (defLen + i) + " : " + nSegs);
		}

		System.out.println("");
		System.out.println("");

		int defLen_local = 32001;
		int off = 0;
		int len = 32001;

		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);

		System.out.println("");
		defLen_local = 32001;
		off = 500;
		len = 32001;

		// With off=500 the length is clipped to 31501, which needs 38 segments, the last one 51
		// bytes long.
		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);
		System.out.println("");
		defLen_local = 32001;
		off = 500;
		len = 16001;

		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);
		System.out.println("");
		defLen_local = 32001;
		off = 10000;
		len = 16001;

		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);
		System.out.println("");
		defLen_local = 32001;
		off = 20000;
		len = 16001;

		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);
		System.out.println("");
		defLen_local = 32001;
		off = 32000;
		len = 1;

		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);
		System.out.println("");
		defLen_local = 32001;
		off = 32001;
		len = 1;

		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);
		System.out.println("");
		defLen_local = 32001;
		off = 32002;
		len = 1000;

		System.out.println("Test --- : " + defLen_local + " : " + off + " : " + len);
		testSplit(defLen_local, off, len);
	}
}
