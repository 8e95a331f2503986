/*
 * Print stream whose println(String) puts FileLogger.logPrefix() before each line.
 */
package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;

public class PrefixedPrintStream extends PrintStream
	{
	public PrefixedPrintStream(OutputStream out)
		{
		super(out);
		}
	
	public void println(String x)
		{
		super.println(FileLogger.logPrefix()+x);
		}
	
	}
