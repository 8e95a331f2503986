/*
 * Holds one process's counter readings for one sample time as int fields. It reuses the time and
 * serverId fields of ConnectionRecord for the sample time and the broker id.
 * PerfCounterProvider.collectSamples creates one per configured process, filling each counter from
 * extractValue. Because extractValue returns 0 for a missing formula, a missing column or an
 * unparsable value, a zero here may mean no data. The getters and setters read and write the
 * fields directly, with no range checks.
 */
package unnamed;

import java.util.Date;

public class ProcessCounterSample extends ConnectionRecord {
    /**
     * In collectSamples, the 1-based position of this process in the comma-separated processes
     * list.
     */
    private int index;
    private int pctProcessorTime;
    private int memUsage;
    private int vmemUsage;
    private int threadCount;
    private int handleCount;
    private int ioReadBytesPerSec;
    private int ioWriteBytesPerSec;
    private int elapsedTime;

    /**
     * Leaves every counter and the index at 0.
     */
    public ProcessCounterSample() {
    }

    /**
     * The broker id goes into the inherited serverId field, as in SystemCounterSample.
     */
    public ProcessCounterSample(Date time,
                                int samplingBrokerId,
                                int index,
                                int pctProcessorTime,
                                int memUsage,
                                int vmemUsage,
                                int threadCount,
                                int handleCount,
                                int ioReadBytesPerSec,
                                int ioWriteBytesPerSec,
                                int elapsedTime) {
        // The Date reference is stored as given, so later changes to that Date object show up in
        // this sample.
        this.time = time;
        this.serverId = samplingBrokerId;
        // Not checked against the processes list, so any int is accepted.
        this.index = index;
        this.pctProcessorTime = pctProcessorTime;
        this.memUsage = memUsage;
        this.vmemUsage = vmemUsage;
        this.threadCount = threadCount;
        this.handleCount = handleCount;
        this.ioReadBytesPerSec = ioReadBytesPerSec;
        this.ioWriteBytesPerSec = ioWriteBytesPerSec;
        this.elapsedTime = elapsedTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public int getVmemUsage() {
        return vmemUsage;
    }

    public void setVmemUsage(int vmemUsage) {
        this.vmemUsage = vmemUsage;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getHandleCount() {
        return handleCount;
    }

    public void setHandleCount(int handleCount) {
        this.handleCount = handleCount;
    }

    public int getIoReadBytesPerSec() {
        return ioReadBytesPerSec;
    }

    public void setIoReadBytesPerSec(int ioReadBytesPerSec) {
        this.ioReadBytesPerSec = ioReadBytesPerSec;
    }

    public int getIoWriteBytesPerSec() {
        return ioWriteBytesPerSec;
    }

    public void setIoWriteBytesPerSec(int ioWriteBytesPerSec) {
        this.ioWriteBytesPerSec = ioWriteBytesPerSec;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Like every counter here, this holds the truncated int sum that extractValue computes from
     * the configured columns.
     */
    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
