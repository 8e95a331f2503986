/*
 * Static arithmetic on sequence numbers that run from MIN_SEQ to MAX_SEQ and wrap back to MIN_SEQ:
 * stepping, wrap-aware ordering and inclusive distance. runSelfTest prints orderings across the
 * wrap point.
 */
package unnamed;

public class SequenceNumbers
{
	public static final int MIN_SEQ = 1;
	public static final int MAX_SEQ = 2147483550;
	public static final int NUM_SEQ = MAX_SEQ;


	public static int nextSeq(int seq)
	{
		seq++;

		// Wraps past the top, so 2147483550 steps to 1. Zero, negatives and the overflow of
		// Integer.MAX_VALUE also land on MIN_SEQ.
		if (seq > MAX_SEQ) {
			seq = MIN_SEQ;
		} else if (seq < MIN_SEQ) {
			seq = MIN_SEQ;
		}

		return seq;
	}


	public static int compareSeq(int seq1, int seq2)
	{
		int result;

		if (seq2 == seq1) {
			result = 0;
		} else {
			// Returns 1 when seq2 is ahead of seq1 by less than half the range, counting across
			// the wrap, and -1 otherwise. The double arithmetic keeps seq1 plus half the range
			// from overflowing int. Example: compareSeq(MAX_SEQ, 1) gives 1, because 1 is below
			// MAX_SEQ minus half the range.
			if (seq1 < seq2 && seq2 < (seq1 + 0.5 * NUM_SEQ)) {
				result = 1;
			} else {
				if (seq2 < (seq1 - 0.5 * NUM_SEQ)) {
					result = 1;
				} else {
					result = -1;
				}
			}
		}

		return result;
	}


	public static int seqDistance(int seq1, int seq2)
	{
		if (seq1 == seq2) {
			return 1;
		}

		int larger;
		int smaller;
		if (seq1 > seq2) {
			larger = seq1;
			smaller = seq2;
		} else {
			larger = seq2;
			smaller = seq1;
		}

		// Both distances count both ends, and equal inputs return 1. For 3 and 5 the result is 3;
		// for MAX_SEQ and 1 the wrapped distance of 2 wins.
		int dist1 = larger - smaller + 1;
		int dist2 = (MAX_SEQ - larger + 1) + (smaller - MIN_SEQ + 1);

		return (dist1 < dist2) ? dist1 : dist2;
	}


	public static void runSelfTest(String[] args)
	{
		System.out.println("min seq: " + MIN_SEQ);
		System.out.println("max seq: " + MAX_SEQ);
		System.out.println("num seq: " + NUM_SEQ);

		int testCount = 6;
		int seq = MAX_SEQ - testCount/2;

		for (int i = 0; i < testCount; i++) {

			seq = nextSeq(seq);
			int seq2 = seq - testCount/2;

			for (int j = 0; j < testCount; j++) {
				if (seq2 < 0) {
					seq2 = MAX_SEQ + seq2 + 1;
				} else {
					seq2 = nextSeq(seq2);
				}
				int c = compareSeq(seq, seq2);
				if (c == 0) {
					System.out.println("comp " + seq + ":" + seq2 + " (0)");
				} else if (c > 0) {
					System.out.println("comp " + seq + ":" + seq2 + " (+)");
				} else {
					System.out.println("comp " + seq + ":" + seq2 + " (-)");
				}
			}
			System.out.println("");
		}
		System.out.println("sss: 2147483548");
	}
}
