package unnamed;

/**
 * Size limit, set at the connection server's start, of the threads that write to client links.
 */
public class LabClientWriteThreadPool {
	public static int maxThreads = 50;
}
