package unnamed;

/**
 *  IdleTimer is a time class that keeps track of time and determines when a timeout period
 *  has expired.
 */
public class IdleTimer {
	/** Timeout in milleseconds */
	public final static int TIMEOUT_MILLIS = 15000;
	
	/** Store the last time the timer was reset */
	private long lastTouch = CurrentTimeClock.getCurrentTime();
	
	/** Store global singleton */
	private static IdleTimer instance = null;
	
	/**
	 *  Create the timer initially
	 */
	public IdleTimer() {
		lastTouch = CurrentTimeClock.getCurrentTime();
	}
	
	/**
	 *  Get the singleton
	 */
	public static IdleTimer getInstance() {
		// The instance is created lazily without synchronization, so two threads calling at the
		// same time can each create one.
		if (instance == null) {
			instance = new IdleTimer();
			instance.touch();
		}
		return instance;
	}
	
	/**
	 * Get the last touch time
	 */
	private synchronized long getLastTouch() {
		return lastTouch;
	}
	
	/**
	 * Reset the last touch time to the current time
	 */
	public synchronized void touch() {
		lastTouch = CurrentTimeClock.getCurrentTime();
	}
	
	/**
	 *  Return whether the timer has expired
	 */
	public boolean isExpired() {
		// Reads the time under the lock, then compares it outside the lock.
		long tmpLastTouch = getLastTouch();
		// Expires when more than 15000 ms have passed since the last touch. Exactly 15000 does not
		// count as expired.
		if (CurrentTimeClock.getCurrentTime()-tmpLastTouch > TIMEOUT_MILLIS)
			return true;
		else
			return false;
	}
}
