/*
 * Writes two-line banners to a commons-logging logger. The first line holds the current time,
 * class name, method name and message, and the second is a closing rule. The logger's Class is
 * looked up by name once and cached in webPagesLoggerClass.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebPagesLogger 
{
  private static Log log = 
	  LogFactory.getLog(WebPagesLogger.webPagesLoggerClass == null? 
	  WebPagesLogger.webPagesLoggerClass = loadClass("unnamed.WebPagesLogger") : 
	  WebPagesLogger.webPagesLoggerClass);
  private static Vector history = new Vector();
  public WebPagesLogger() {}
  
  public static void logBanner(String theClassName, 
    String theMethodName, String theString)
  {
    Date theDate = new Date();
    log.info("/---[" + theDate + 
      "] [" + theClassName + "] " + theMethodName + 
      ": " + theString + "---\\");
    log.info("\\-------------------------------------------------------------/");
  }
  /**
   * ClassNotFoundException is turned into NoClassDefFoundError carrying its cause, then rethrown
   * unchecked through rethrowUnchecked.
   */
  public static Class loadClass(String className)
  {
	    try {
	        Class loadedClass;
	        try {
	            loadedClass = Class.forName(className);
	        }
	        catch(ClassNotFoundException e) {
	            throw (new NoClassDefFoundError()).initCause(e);
	        }
	        return loadedClass;
	    }
	    catch(Throwable throwable) {
	        throw rethrowUnchecked(throwable);
	    }
	}

	private static <T extends java.lang.Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
	        throws T {
	    throw (T)throwable;
	}
  public static Class webPagesLoggerClass;
}
