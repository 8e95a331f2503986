/*
 * When run, aborts the wrapped handle by casting it to NioConnectionHandler; if the handle and
 * token are both non-null, the constructor also registers this runner with the TimedBuffer
 * singleton under that token.
 */
package unnamed;

public class NamedTaskRunner implements Runnable {
    private ConnectionHandle task = null;
    public NamedTaskRunner(ConnectionHandle task, String timeoutToken) {
        this.task = task;
		if (this.task != null && timeoutToken != null) {
			 TimedBuffer.getInstance().add(timeoutToken, this);
		}
    }

    public void run() {
        runTask(task); 
    }
    /**
     * Any Throwable is swallowed, including a ClassCastException for a handle of another type or a
     * NullPointerException for a null handle.
     */
    private void runTask(final ConnectionHandle t) {
        try {                       
            final NioConnectionHandler nio = (NioConnectionHandler) t; 
            nio.abort();
        } catch (Throwable thr) {
        }
    }    
}
