package unnamed;

/**
 * A task for trying out the timed buffer by hand (TimedBuffer.main): it prints its number and
 * sleeps for the given milliseconds.
 */
public class TestTask implements Runnable {
    private int number;
    private int sleepMillis;

    public TestTask(int number, int sleepMillis) {
        this.number = number;
        this.sleepMillis = sleepMillis;
    }

    public void run() {
        System.out.println("TestTask " + number + " runs at " + System.currentTimeMillis());
        ThreadUtil.sleep(sleepMillis);
    }
}
