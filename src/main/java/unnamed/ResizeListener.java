package unnamed;

import java.awt.Component;

/**
 * Notified when a component's size changes and its container must be laid out again.
 */
public interface ResizeListener {
	/**
	 * Fires when the size of the given component needs to be refitted.
	 */
	public void onResize(Component c);
}
