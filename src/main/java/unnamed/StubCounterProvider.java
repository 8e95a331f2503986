/*
 * Returns fixed counter values as a Vector of two lists: timed records and sized records. It
 * always reports enabled and ignores setEnabled.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public class StubCounterProvider implements ConnectionServerInterface {
    public boolean getEnabled()
    {
        return true;
    }
    public void setEnabled(boolean value) {
    }
    public synchronized Vector collectStatistics(boolean flag, Date sampleTime, int samplingBrokerId) {

        Vector timeCounters = new Vector();

        timeCounters.add(new TimedRecord(sampleTime,
                samplingBrokerId,
        123456789L,
        987654321L,
        111,
        222,
        333));

        Vector sizeCounters = new Vector();
        // With flag false the second list stays empty, but it is still added, so the result always
        // has two elements.
        if (flag)
        sizeCounters.add(new SizedRecord(
                sampleTime,
                samplingBrokerId,
                1,
        222,
        333,
        123,
        456L,
        789L));
        Vector ret = new Vector();
        ret.add(timeCounters);
        ret.add(sizeCounters);
        return ret;
    }
}
