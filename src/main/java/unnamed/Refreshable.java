/*
 * A callback for objects that can be told to refresh themselves.
 */
package unnamed;

public interface Refreshable {
	public void refresh();
}
