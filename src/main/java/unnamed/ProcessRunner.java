/*
 * Runs an external command on a background thread and waits a limited time for its standard output
 * text. execute is the entry point. An exception in runCommand produces FAILURE_MARKER, which
 * waitForResult turns into null, and a result not set within timeoutMillis also gives null.
 * launchProcess starts a command without waiting, after setting the current directory to the
 * install directory.
 */
package unnamed;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

public class ProcessRunner implements Runnable
	{
	public String command;
	public String result = null;
	public int timeoutMillis;
	public Thread thread;
	/**
	 * Since any result equal to this text is turned into null, command output that is exactly this
	 * string is also read as failure.
	 */
	public static final String FAILURE_MARKER = "SNVD_FAILURE";
	
	private ProcessRunner(String command, int timeoutMillis) 
		{
		this.command = command; 
		this.timeoutMillis = timeoutMillis;
		thread = new Thread(this);
		}
	
	public void run()
		{
		result = ProcessRunner.runCommand(command, timeoutMillis);
		}
	
	/**
	 * Starts the worker thread and polls result every 10 ms until it is set or timeoutMillis has
	 * passed. It returns whatever result holds at that moment, which is null on timeout.
	 */
	private String waitForResult()
		{
		thread.start();
		long startTime = System.currentTimeMillis();
		
		while ((System.currentTimeMillis()-startTime) < timeoutMillis && result == null)
			{
			System.out.println("Waiting");
			ThreadUtil.sleep(10);
			}
		
		if (result != null && result.equals(FAILURE_MARKER))
			return(null);
		
		return(this.result);
		}
	
	public static String execute(String command, int timeoutMillis)
		{
		ProcessRunner runner = new ProcessRunner(command, timeoutMillis);
		return(runner.waitForResult());
		}
	
	
	private static String runCommand(String cmd, int timeoutInMilliseconds)
		{
		Process p = null;
		
		try
			{
			p = Runtime.getRuntime().exec(cmd);

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler("stdin", p.getInputStream());

			// any error message?
			StreamGobbler errorGobbler = new StreamGobbler("stderr", p.getErrorStream());

			// kick them off
			outputGobbler.startReading();
			errorGobbler.startReading();

			// Blocks until the process exits. Standard output is then collected with the same
			// timeout, and the process is destroyed after that.
			p.waitFor();

			String output = outputGobbler.waitForOutput(timeoutInMilliseconds);
			p.destroy();
			
			return (output);
	
			}
		catch (Exception e)
			{
			e.printStackTrace();
			return(FAILURE_MARKER);
			}
		}
	
	public static boolean launchProcess(String execString)
		{
		// set current drive
		WindowsUtil.setCurrentDir(TheApp.getInstallDirectoryStr());
		
		try
			{
			// The exec call is not waited on, so true only means the process was started.
			Runtime.getRuntime().exec(execString);
			return(true);
			}
		catch(Exception err)
			{
			err.printStackTrace();
			}
		
		return(false);
		}
	
	}
