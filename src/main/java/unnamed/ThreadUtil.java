package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.swing.SwingUtilities;

public class ThreadUtil
	{
	static public boolean sleep(int millisecondsToSleep)
		{
		try
			{
			Thread.currentThread();
			Thread.sleep(millisecondsToSleep);
			
			return(true);
			}
		catch (Exception err)
			{
			return(false);
			}
		}

	static public boolean sleep(long millisecondsToSleep)
		{
		try
			{
			Thread.currentThread();
			Thread.sleep(millisecondsToSleep);

			return(true);
			}
		catch (Exception err)
			{
			return(false);
			}
		}
	
	public static void main(String[] args)
		{
		System.out.println("hello world");
		}
	
	/**
	 * Returns line 4 of a freshly captured trace, which appears to be a caller frame a few levels
	 * above this method.
	 */
	static public String getTrimmedStackTrace()
		{
		String result = "";
		result = captureStackTrace();
		result = StringUtil.getLine(result, 4);
		return(result);
		}
	

	/**
	 * Returns the stack trace of the exception as a string.
	 */
	public static String getStackTraceString(Exception e) 
		{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		PrintWriter pw = new PrintWriter(baos);
		e.printStackTrace(pw);
		pw.flush();
		return(new String(baos.toByteArray()));
		}
	
	/**
	 * Returns the stack trace of the throwable as a string.
	 */
	public static String getStackTraceString(Throwable e) 
		{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		PrintWriter pw = new PrintWriter(baos);
		e.printStackTrace(pw);
		pw.flush();
		return(new String(baos.toByteArray()));
		}
	

	
	/**
	 * The current call stack as text.
	 */
	static public String getStackTrace()
		{
		return(captureStackTrace());
		}
	
	/**
	 * This returns the stack trace of a created exception object. this exception is not thrown out of
	 * this method. we're just executing this code to walk up the stack and get a trace.
	 */
	static public String captureStackTrace()
		{
		String result = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		
		try
			{
			//we catch a created exception here to capture the current call stack
			throw new Exception();
			}
		catch (Exception err)
			{
			err.printStackTrace(ps);

			try
				{
				ps.flush();
				result = baos.toString();
				ps.close();
				}
			catch (Exception err2)
				{
				System.out.println("ThreadUtil.getStackTrace failed with exception "+err2);
				err2.printStackTrace();
				}
			
			return(result);
			}
		}
	
	/**
	 * Detect if we are running on the swing event dispatch thread
	 * @return true if current thread is the event thread
	 */
	static public boolean isEventDispatchThread()
		{
		String threadName = Thread.currentThread().getName();
		System.out.println("current thread name: >" + threadName + "<");
		return(threadName.startsWith("AWT-EventQueue-"));
		}
	

	/**
	 * Run a runnable on the event thread if required, otherwise just run it.
	 */
	static public void runOnEventThread(Runnable runnable)
		{
		if (ThreadUtil.isEventDispatchThread() == true)
			{
			runnable.run();
			}
		else
			{
			try
				{
				SwingUtilities.invokeAndWait(runnable);
				}
			catch (Exception err)
				{
				err.printStackTrace();
				}
			}
		}
	}
