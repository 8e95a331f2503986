/*
 * Remembers one set of send arguments, two long arrays and a sequence number, so a later call can
 * tell whether it repeats them. It also holds three plain flags that a caller sets and reads.
 * Callers usually compare with matches before they call store, and matches checks each part value
 * by value.
 */
package unnamed;

public class DeviceInfoState {

    /**
     * With these initial values, a fresh state matches only two null arrays with sequence -1.
     */
    private long[] storedIds = null;
    private long storedSeq = -1;
    private long[] storedArray = null;
    private boolean busy = false;
    private long timestamp = 0;
    private boolean pending = false;

    public DeviceInfoState() {
    }

    /**
     * Keeps the given array references, not copies, so any later change the caller makes to those
     * arrays changes what matches compares against.
     */
    public void store(long[] ids, long seq, long[] array) {
        storedIds = ids;
        storedSeq = seq;
        storedArray = array;
    }

    /**
     * True only when both arrays hold the same values in the same order and seq is equal; the
     * arrays need not be the same objects.
     */
    public boolean matches(long[] ids, long seq, long[] array) {
        if (arraysEqual(storedIds, ids) == false) {
            return false;
        }

        if (storedSeq != seq) {
            return false;

        }
        if (arraysEqual(storedArray, array) == false) {
            return false;
        }

        return true;
    }

    // two null arrays count as equal
    private boolean arraysEqual(long[] first, long[] second) {
        if (first == null && second != null) {
            return false;
        }

        if (first != null && second == null) {
            return false;
        }

        if (first != null && second != null) {
            if (first.length != second.length) {
                return false;
            }

            for (int i = 0; i < first.length; ++i) {
                if (first[i] != second[i]) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean v) {
        busy = v;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long ts) {
        timestamp = ts;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean flag) {
        pending = flag;
    }
    /**
     * Stores one set and compares it with separately built arrays of the same values, so it prints
     * "Compare: true v: 1:1".
     */
    public static void runComparisonDemo(String[] commandLines) {

        long[] ids1 = new long[] {
                21,
                22,
                23
            }
                ;
        long seq1 = 1L;
        long[] array1 = new long[] {
                33,
                34,
                35,
                36
            }
                ;

        long[] ids2 = new long[] {
                21,
                22,
                23
            }
                ;
        long seq2 = 1L;
        long[] array2 = new long[] {
                33,
                34,
                35,
                36
            }
                ;

        DeviceInfoState state = new DeviceInfoState();
        state.store(ids1, seq1, array1);

        System.out.println("Compare: " + state.matches(ids2, seq2, array2) +
                (" v: " + seq1) + ":" + seq2);

    }


}
