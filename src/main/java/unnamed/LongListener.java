package unnamed;

/**
 *
 * This interface allows observers to get notified of long value changes.
 */
public interface LongListener {
    /**
     * Called with the new value.
     */
    public void onValue(final long value);
}
