package unnamed;

/**
 * Receives pointer events from a video component, in that component's coordinates.
 */
public interface MenuEventListener {

	/**
	 * Fires with mouse coordinates for a menu event on a video component.
	 * @param x X-coordinate of the click
	 * @param y Y-coordinate of the click
	 */
	public void onMenuEvent(int x, int y);
	
	/**
	 * Fires with mouse coordinates for a mouse click on a video component.
	 * @param x X-coordinate of the click
	 * @param y Y-coordinate of the click
	 */
	public void onMouseClick(int x, int y);
}
