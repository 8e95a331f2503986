/*
 * Writes the JVM's used, free, total and max memory to the log under a caller-supplied label and
 * timestamp, framed by banner lines. main fills a static Vector with strings over ten one-second
 * steps and logs after each addition, so the figures can be compared as memory grows.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemoryUsageLogger
{
    private static Log logger =  LogFactory.getLog(loadClass("unnamed.MemoryUsageLogger"));
    
    /**
     * This list is static so that every added string stays reachable for the whole run of main.
     */
    private static Vector entries = new Vector();
    
    public static void logMemory(String label)
    {
        Runtime rt = Runtime.getRuntime();
        
        Date logTime = new Date();

        logger.info("/--------- [" + label + "] ["+logTime+"] ----------\\");
        // Used memory is derived as total minus free. For example, a 64 MB heap with 48 MB free
        // logs 16 MB used.
        logger.info("Used Memory [" + (rt.totalMemory() - rt.freeMemory()) + "]");
        logger.info("Free Memory [" + rt.freeMemory() + "]");
        logger.info("Total Memory [" + rt.totalMemory() + "]");
        logger.info("Max Memory [" + rt.maxMemory() + "]");
        logger.info("\\-------------------------------------------------------------/");
    }
    
    public static void main(String [] args)
    {
       for (int i = 0; i < 10; i++)
       {
           entries.add("11111111111111111111111111111111111111111111111111111111111" + i);
           logMemory("Label " + i);
           
           try
           {
               Thread.sleep(1000);
           }
           catch (InterruptedException e)
           {
               // An interrupted sleep is printed, and the loop goes on to its next step.
               e.printStackTrace();
           }
       }
    }

    // resolves the logger's class by name
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
