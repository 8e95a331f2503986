/*
 * Reads performance counter log files and turns their raw columns into typed samples.
 * readLatestSamples and purgeOldLogs both list the files in the configured directory whose names
 * match the configured prefix and suffix, then sort them by pathname. The first method reads the
 * row nearest a time from the last file, and the second deletes the earliest files beyond the keep
 * count. collectSamples reads formulas from the configuration properties, and extractValue
 * evaluates each one against a record's columns to fill one SystemCounterSample and one
 * ProcessCounterSample per configured process.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PerfCounterProvider implements CounterProvider {

    /**
     * Inner class LogFileFilter for implementing filtering of performance logs files.
     */
    public class LogFileFilter implements FilenameFilter {

        private String prefix = null;
        private String suffix = null;

        public LogFileFilter(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        /**
         * The directory argument is ignored; a name must both start with the prefix and end with
         * the suffix.
         */
        public boolean accept(File dir, String name) {
            if (name.startsWith(prefix) && name.endsWith(suffix)) {
                return true;
            }   
            return false;
        }
    }

    public Vector readLatestSamples(Date sampleTime, PerfMonitorConfig config)
    {
        Vector latestRecord = new Vector();

        try {
        File logFolder = new File(config.getLogsDir());
        FilenameFilter filter = new LogFileFilter(config.getLogsFileName(),
                                                  config.getLogsSuffix());
        // If the folder cannot be listed, listFiles yields null; with no matching files, the index
        // below is -1. Either way the exception is caught below and an empty Vector is returned.
        File[] logFiles = logFolder.listFiles(filter);
        java.util.Arrays.sort(logFiles);
        // Sorting File objects orders them by pathname, so this picks the greatest name, not the
        // newest modification time.
        File file = logFiles[logFiles.length - 1];
        RecordFileReader reader = new RecordFileReader(file);
        latestRecord = reader.findRowNearest(sampleTime);
        // Every element is cast to String, but only element 0 is printed. A failed cast is caught
        // below, and the row already found is still returned.
        for (int i=0; i < latestRecord.size(); i++)
        {
            String value=(String)latestRecord.get(i);
            if (i==0)
            System.out.println("[" + i + "] " + value);
        }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return latestRecord;
    }

    public Vector collectSamples(Date sampleTime, int samplingBrokerID,
                                 PerfMonitorConfig config, Vector records) {

        Vector ret = new Vector();

        Vector rSystemCounter = new Vector();
        Vector rProcessCounter = new Vector();

        Properties properties = config.getProperties();

        // A missing property gives extractValue a null formula, so that counter becomes 0.
        rSystemCounter.add(new SystemCounterSample(sampleTime,
                                                   samplingBrokerID,
        extractValue(properties.getProperty("systemcounter.PCT_PROCESSOR_TIME"), records),

        extractValue(properties.getProperty("systemcounter.MEM_USAGE"), records),

        extractValue(properties.getProperty("systemcounter.BYTES_RECEIVED_PER_SEC"), records),

        extractValue(properties.getProperty("systemcounter.BYTES_SENT_PER_SEC"),records),

        extractValue(properties.getProperty("systemcounter.UPTIME"), records)));

         Vector processes = new Vector();
         // The processes property must be present; a null value makes the StringTokenizer
         // constructor throw out of this method. Tokens are not trimmed, so "web, db" yields "
         // db".
         String pr=properties.getProperty("processcounter.processes");
         StringTokenizer st=new StringTokenizer(pr,",",false);
         while (st.hasMoreTokens())
            processes.add(st.nextToken());


         for (int i = 0; i < processes.size(); i++) {
             String proc = null;
             try {
                 proc = (String) processes.elementAt(i);
             } catch (ArrayIndexOutOfBoundsException ex) {
                 ex.printStackTrace();
                 continue;
             }

             // i+1 gives each process its 1-based position in the list; for "web,db", db gets
             // index 2 and reads keys such as "processcounter.db.MEM_USAGE".
             rProcessCounter.add(new ProcessCounterSample(sampleTime,
                     samplingBrokerID, i+1,
             extractValue(properties.getProperty("processcounter." +                               proc + ".PCT_PROCESSOR_TIME"), records),
             extractValue(properties.getProperty("processcounter." +                               proc + ".MEM_USAGE"), records),
             extractValue(properties.getProperty("processcounter." +                               proc + ".VMEM_USAGE"), records),
             extractValue(properties.getProperty("processcounter." +                               proc + ".THREAD_COUNT"), records),
             extractValue(properties.getProperty("processcounter." +                               proc + ".HANDLE_COUNT"), records),
             extractValue(properties.getProperty("processcounter." +                               proc + ".IO_READ_BYTES_PER_SEC"), records),
             extractValue(properties.getProperty("processcounter." +                               proc + ".IO_WRITE_BYTES_PER_SEC"),records),
             extractValue(properties.getProperty("processcounter." +                               proc + ".ELAPSED_TIME"),records)));
         }
         // Element 0 holds the single system sample and element 1 holds the process samples, in
         // list order.
         ret.add(rSystemCounter);
         ret.add(rProcessCounter);
         return ret;
     }

    public void purgeOldLogs(PerfMonitorConfig config) {

        try {
            File logFolder = new File(config.getLogsDir());
            FilenameFilter filter = new LogFileFilter(config.getLogsFileName(),
                    config.getLogsSuffix());
            File[] logFiles = logFolder.listFiles(filter);
            java.util.Arrays.sort(logFiles);
            // find number of files to be purged
            int p = logFiles.length - config.getLogsKeep();
            for (int i = 0; i < p; i++) {
                 logFiles[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates a formula of column indices joined by '+', summing those columns of records as
     * floats and truncating the sum to int. For example, "2+4" with columns 2 = "2.5" and 4 =
     * "1.7" gives 4.2, which becomes 4. A null formula, an out-of-range index or an unparsable
     * number gives 0.
     */
    public static int extractValue(String formula, Vector records)
    {
        if (formula == null) return 0;

        try{

        Vector v = new Vector();
        // Empty tokens are dropped, so "2++4" acts like "2+4". A space around an index makes
        // parseInt fail, which yields 0.
        StringTokenizer st = new StringTokenizer(formula,"+",false);

        while (st.hasMoreTokens())
        v.add(st.nextToken());
        float sum=0f;

        // use the formula to compute a value
        for (int i=0; i < v.size(); i++)
        {
          int index = Integer.parseInt((String)v.elementAt(i));
          float f=Float.valueOf((String)records.elementAt(index));

          sum=sum+f;
        }

          // Conversion truncates toward zero, so -1.9 becomes -1, and a sum above the int range
          // clamps to Integer.MAX_VALUE.
          return new Float(sum).intValue();

        } catch (ArrayIndexOutOfBoundsException e) {
          System.out.println("["+new Date()+"]"+
        "Performance Monitor ArrayIndexOutOfBoundsException Caught in "+
        "SystemLevelCountersProviderImpl"+
        ".extractValue(): "+e.getMessage());
          return 0;

        } catch (NumberFormatException e) {
          System.out.println("["+new Date()+"]"+
        "Performance Monitor NumberFormatException Caught in "+
        "SystemLevelCountersProviderImpl"+
        ".extractValue(): "+e.getMessage());
          return 0;

        } catch (Exception e) {
          e.printStackTrace();
          return 0;
        }
    }
}
