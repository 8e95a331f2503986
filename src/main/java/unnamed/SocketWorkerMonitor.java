package unnamed;

/**
 * Guards a UrlCommWorker's reads: once armed, the worker is closed (which ends a blocked read)
 * unless the guard is cancelled or armed again within the timeout. Arming a terminated guard
 * starts it again, since a worker is reused after it closes.
 */
public class SocketWorkerMonitor implements Runnable
{
	private final UrlCommWorker worker;
	private long deadline = -1;
	private boolean terminated = false;
	private Thread thread = null;

	public SocketWorkerMonitor(UrlCommWorker worker)
	{
		this.worker = worker;
	}

	public synchronized void arm(int timeoutMillis)
	{
		deadline = System.currentTimeMillis() + timeoutMillis;
		terminated = false;
		if (thread == null)
		{
			thread = new Thread(this, "SocketWorkerMonitor");
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	public synchronized void cancel()
	{
		deadline = -1;
		notifyAll();
	}

	public synchronized void terminate()
	{
		terminated = true;
		deadline = -1;
		notifyAll();
	}

	public void run()
	{
		boolean expired = false;
		synchronized (this)
		{
			while (!terminated && !expired)
			{
				long now = System.currentTimeMillis();
				try
				{
					if (deadline == -1)
						wait();
					else if (now >= deadline)
						expired = true;
					else
						wait(deadline - now);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
			thread = null;
		}
		if (expired)
		{
			System.out.println("SocketWorkerMonitor: no reply in time, closing the worker");
			worker.close();
		}
	}
}
