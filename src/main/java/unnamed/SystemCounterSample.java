/*
 * Holds one system-wide reading of five int counters: processor time, memory usage, bytes received
 * and sent per second, and uptime. PerfCounterProvider.collectSamples builds one per call from
 * extractValue results, so a counter of 0 may mean its formula or column was missing.
 */
package unnamed;

import java.util.Date;

/**
 * One system-wide counter sample. The broker id is stored in the inherited serverId field.
 */
public class SystemCounterSample extends ConnectionRecord {

    private int pctProcessorTime;
    private int memUsage;
    private int bytesReceivedPerSec;
    private int bytesSentPerSec;
    private int uptime;
    /**
     * Leaves all five counters at 0.
     */
    public SystemCounterSample() {
    }
    public SystemCounterSample(Date time, int samplingBrokerId, int pctProcessorTime, int memUsage,
                               int bytesReceivedPerSec, int bytesSentPerSec, int uptime) {
        // The Date reference is stored as given, not copied.
        this.time = time;
        this.serverId = samplingBrokerId;
        this.pctProcessorTime = pctProcessorTime;
        this.memUsage = memUsage;
        this.bytesReceivedPerSec = bytesReceivedPerSec;
        this.bytesSentPerSec = bytesSentPerSec;
        this.uptime = uptime;
    }
    public int getPctProcessorTime() {
        return pctProcessorTime;
    }

    public void setPctProcessorTime(int pctProcessorTime) {
        this.pctProcessorTime = pctProcessorTime;
    }

    public int getMemUsage() {
        return memUsage;
    }

    public void setMemUsage(int memUsage) {
        this.memUsage = memUsage;
    }

    public int getBytesReceivedPerSec() {
        return bytesReceivedPerSec;
    }

    public void setBytesReceivedPerSec(int bytesReceivedPerSec) {
        this.bytesReceivedPerSec = bytesReceivedPerSec;
    }

    public int getBytesSentPerSec() {
        return bytesSentPerSec;
    }

    public void setBytesSentPerSec(int bytesSentPerSec) {
        this.bytesSentPerSec = bytesSentPerSec;
    }

    /**
     * Truncated to int from extractValue's float sum, like the other counters.
     */
    public int getUptime() {
        return uptime;
    }

    public void setUptime(int uptime) {
        this.uptime = uptime;
    }
}
