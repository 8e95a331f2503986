package unnamed;

/**
 * The purpose of this class is to calculate the tx rate of a unicast keep
 * alive. It does this by calculating the number of keep alive messages that
 * occur in a time window. To avoid over timing, the parameter WINDOW_MS is
 * defined. At the end of the window time the average period of keep alives is
 * calculated. This value is increased by an offset of OFFSET so that the
 * period is never too narrow. Bounds checking is performed so that the average
 * period that can be arrived at never greater than MAX_PERIOD or less that
 * MIN_PERIOD.
 */
public class TimeSource {

	public static final int MIN_PERIOD = 50;
	public static final int MAX_PERIOD = 2500;
	public static final int OFFSET = 300;
	public static final int WINDOW_MS =	8000;
	private long lastResetTime = 0;
	private int count = 0;
	private int avePeriod = MAX_PERIOD;

	/**
	 * Creates a new instance of TimeSource
	 */
	public TimeSource() {
		resetTimer();
	}
	
	private synchronized void resetTimer(){
		count = 0;
		lastResetTime = System.currentTimeMillis();
	}

	/**
	 * A time source pokes this class periodically by calling this method. At
	 * the end of a calculation window, the average period is calculated and
	 * returned.
	 * 
	 * @return int The period requested according to the window
	 */
	public synchronized int nextAvePeriod() {
		count++;
		return computeAvePeriod();
	}

	/**
	 * Compute the avg. calculation period
	 * 
	 * @return int The next average descision time
	 */
	public synchronized int computeAvePeriod() {
		//Check for no action to perform
		if ((System.currentTimeMillis() - lastResetTime) < WINDOW_MS){
			return avePeriod;
		}
		
		//Perform required action
		if (count > 0) {
			// Elapsed time over tick count, for example 8000 ms over 16 ticks gives 500, plus
			// OFFSET gives 800.
			avePeriod = (int) ((System.currentTimeMillis() - lastResetTime) / count);
			//Add offset to avoid over timing.
			avePeriod = avePeriod + OFFSET;
			//Bound check the calculated next rate
			if (avePeriod < MIN_PERIOD) {
				// Result is clamped to MIN_PERIOD..MAX_PERIOD, 50..2500.
				avePeriod = MIN_PERIOD;
			}else if (avePeriod > MAX_PERIOD) {
				avePeriod = MAX_PERIOD;
			}

		} else {
			// A window with no ticks falls back to the slowest period.
			avePeriod = MAX_PERIOD;
		}
		//Reset
		resetTimer();
		return avePeriod;
	}

	/**
	 * The main function is used for testing this class
	 * 
	 * @param args
	 *            String[] Command line arg pstrs.
	 */
	public static void main(String[] args) {
		TimeSource ts = new TimeSource();
		
		for (int n = 0; n < 1000; n++){
			System.out.println(new StringBuffer().append("avePeriod *: ").append(ts.nextAvePeriod()).toString());
			try {
				Thread.sleep(512);
			} catch (Exception e) {
			}
		}
	}
}
