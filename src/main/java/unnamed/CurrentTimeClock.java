package unnamed;

/**
 * The clock that timers and queues read. With logging on, a clock that steps back is reported.
 */
public class CurrentTimeClock {
    private static boolean logging = false;
    private static long last = 0;

    public static long getCurrentTime() {
        long now = System.currentTimeMillis();
        synchronized (CurrentTimeClock.class) {
            if (logging && now < last)
                System.out.println("CurrentTimeClock: clock went back " + (last - now) + " ms");
            last = now;
        }
        return now;
    }

    public static synchronized void updateLogging(boolean on) {
        logging = on;
    }
}
