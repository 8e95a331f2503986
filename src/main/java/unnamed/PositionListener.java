/*
 * Declares one callback that passes an integer x, y position to its implementer.
 */
package unnamed;

public interface PositionListener {
	/**
	 * VideoFrame forwards both values in an update message, doing nothing without a subscription.
	 */
	public void sendPosition(int x, int y);
}
