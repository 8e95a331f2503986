/*
 * Lets code poll whether its owning task should keep running.
 */
package unnamed;

public interface RunState {

	boolean isRunning();

}
