package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Reads counter logs, turns them into sample records and cleans up old logs.
 */
public interface CounterProvider {
    /**
     * Reads the latest performance counters samples.
     *
     * @param sampleTime sample collected time.
     * @param config configuration of the Windows Performance Monitor.
     * @return A vector containing the data that represents the latest sample.
     */
    public Vector readLatestSamples(Date sampleTime, PerfMonitorConfig config);

    /**
     * Collects sample from performance counters
     *
     * @param sampleTime time when a sample is collected of vectors.
     * @param samplingBrokerID sampling broker id.
     * @param config a reference to the perfmon configuraion.
     * @param records vector containing the retrieved counters values.
     * @return a vector containing vectors of system and process records.
     */
    public Vector collectSamples(Date sampleTime, int samplingBrokerID,
                                 PerfMonitorConfig config, Vector records);

    /**
     * Purges old performance monitor logs from disk
     *
     * @param config a reference to the perfmon configuration.
     */
    public void purgeOldLogs(PerfMonitorConfig config);
}
