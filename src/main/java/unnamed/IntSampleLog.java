package unnamed;

import lorlelin.util.typeSpecificVector.IntVector;

/**
 * One chunk of a confirmed stream ready to go out: the stream's chunk count (alpha), the chunk
 * number (beta), its offset (gamma) and length (delta) in the stream's bytes, and the
 * destinations that need it.
 */
public class IntSampleLog {

	private final int alpha;
	private final int beta;
	private final int gamma;
	private final int delta;
	private final IntVector ids = new IntVector(4);

	public IntSampleLog(int alpha, int beta, int gamma, int delta) {
		this.alpha = alpha;
		this.beta = beta;
		this.gamma = gamma;
		this.delta = delta;
	}

	public int getAlpha() { return alpha; }
	public int getBeta() { return beta; }
	public int getGamma() { return gamma; }
	public int getDelta() { return delta; }

	public void add(int destination) {
		ids.add(destination);
	}

	/** The destinations, in the order added. */
	public int[] toArray() {
		return ids.getArray();
	}

	public void clear() {
		ids.removeAllElements();
	}
}
