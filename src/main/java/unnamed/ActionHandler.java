package unnamed;

/**
 * Interface used for the ActionManager.performAction method.
 */
public interface ActionHandler {

	/**
	 * Implementations receive the settings with every action, and ActionManager stores them before
	 * acting on them.
	 */
	public void performAction(int action, DbSettings dbSetting, PoolSettings[][] poolSettings);

}
