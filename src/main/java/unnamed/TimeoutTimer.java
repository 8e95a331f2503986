/*
 * Background thread that sleeps for the given number of seconds and then cancels the target
 * statement; abort interrupts the sleep, so the cancel is skipped.
 */
package unnamed;

import java.sql.SQLException;

public class TimeoutTimer extends Thread {
	public StatementImpl target;
	public long delayMillis;
	public TimeoutTimer(StatementImpl target, int seconds) {
		this.delayMillis = seconds * 1000;
		this.target = target;
	}
	public void run() {
		try {
			Thread.sleep(delayMillis);
			target.cancel();
		} catch (SQLException ex) {
		} catch (InterruptedException ex) {
		}
	}
	public void abort() {
		interrupt();
	}
}
