package unnamed;

import java.util.Vector;

/**
 * Tasks are kept sorted by run time. One timer thread dispatches due tasks to a pool of daemon
 * Runner threads that grows on demand and shrinks at most once per idleTimeoutMs.
 */
public class TimerManager implements Runnable {
	private Thread thread;
	private Vector<Task> tasks;
	private Vector<Runner> runners;
	private int minRunners;
	
	/** Time (in system millis) of the last time the system shrank. */
	private long lastShrinkTime = -1;
	/** Recent-most peak number of busy threads. */
	private int peakBusy = 0;
	/** Percentage of extra runners kept above the peak when shrinking. */
	private int growthPercent = 25;
	private int idleTimeoutMs = 60000;
	
	private static TimerManager instance;

	/** Minimum number of runners available */
	public static final int MIN_RUNNERS = 3;

	public static final int CAPACITY_STEP = 10;
	public static final int NO_REPEAT = -1;

	public static synchronized TimerManager getInstance() {
		if (instance == null) {
			instance = new TimerManager(MIN_RUNNERS);
		}
		return instance;
	}
	

	/** Creates a new TimerManager. */
	public TimerManager(int aMinRunners) {
		// Task control structures
		minRunners = aMinRunners;

		tasks = new Vector<Task>(10, 10);

		// Runner control structures
		runners = new Vector<Runner>(CAPACITY_STEP, CAPACITY_STEP);
		for (int i = 0; i < minRunners; i++) {
			Runner r = new Runner();
			runners.addElement(r);
		}

		// Start thread last
		thread = new Thread(this, "TimerManager");
		thread.start();
	}

	public synchronized void schedule(Runnable runnable) {
		insertTask(new Task(runnable, System.currentTimeMillis(), NO_REPEAT));
	}

	public synchronized void scheduleDelayed(Runnable runnable, long delay,
			long period) {
		long runAt = System.currentTimeMillis() + delay;
		insertTask(new Task(runnable, runAt, period));
	}

	private synchronized void insertTask(Task task) {
		int idx = findInsertIndex(task.time);
		tasks.insertElementAt(task, idx);

		// A new front task: wake the timer thread so it recomputes its sleep
		if (idx == 0) {
			// Reached from run() as well, when a rescheduled task lands at the front. The thread
			// then interrupts itself, so its next sleep returns at once and the wait is
			// recomputed.
			thread.interrupt();
		}
	}

	/**
	 * Equal times go after the existing entries, so tasks due at the same moment run in insertion
	 * order.
	 */
	private int findInsertIndex(long timeToInsert) {
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.elementAt(i);
			if (task.time > timeToInsert) {
				// The new task goes before the first later one.
				return i;
			}
		}

		// If the new insert task hasn't passed by any, it goes on the end
		return tasks.size();
	}

	public synchronized void cancel(Runnable runnable) {
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.elementAt(i);
			if (task.runnable == runnable) {
				task.period = NO_REPEAT;
				tasks.removeElementAt(i);
				// Step back so the element shifted into this slot is checked too.
				i--;
			}
		}
	}

	public synchronized void setPeriod(Runnable toChange, int newPeriodInMillis) {
		for (int i = 0; i < tasks.size(); i++) {
			Task tmpTask = taskAt(i);

			if (tmpTask.runnable == toChange) {
				// Takes effect at the next reschedule; the pending run time is unchanged.
				tmpTask.period = newPeriodInMillis;
			}
		}
	}

	/**
	 * Returns the task at the given position.
	 */
	private Task taskAt(int index) {
		return tasks.elementAt(index);
	}

	public void run() {
		long sinceLast;

		try {
			while (true) {
				// Determine time at which the next task is scheduled
				synchronized (this) {
					// With no tasks the thread naps 10 seconds, or less if an insert interrupts
					// it.
					sinceLast = tasks.size() == 0 ? 10000 : taskAt(0).time
							- System.currentTimeMillis();
				}
				if (sinceLast > 0) {
					// wake at either the time to run or 10 seconds,
					// whichever comes first
					try {
						Thread.sleep(sinceLast);
					} catch (InterruptedException ex) {
					}
				}

				// Save peak busy runners.
				int currentBusy = countBusyRunners() + 1;
				if (currentBusy > peakBusy)
					peakBusy = currentBusy;
				// Has enough time passed since the last shrink?
				if (System.currentTimeMillis() - lastShrinkTime > idleTimeoutMs) {
					// Keep the peak plus a rounded growth margin, but no fewer
					// than the minimum.
					int newRunnerSize = peakBusy
							+ (peakBusy * growthPercent + 50) / 100;
					if (newRunnerSize < minRunners) {
						newRunnerSize = minRunners;
					}
					int removeFromIdle = runners.size() - newRunnerSize;
					if (removeFromIdle > 0) {
						for (int i2 = 0; i2 < removeFromIdle; i2++) {
							Runner r = acquireRunner();
							runners.removeElement(r);
							r.requestStop();
						}
					}
					peakBusy = 0;
					lastShrinkTime = System.currentTimeMillis();
				}
				// See how many tasks ready to run
				synchronized (this) {
					if (tasks.size() == 0) {
						continue;
					}
					// Get first task in list
					Task t = taskAt(0);

					if (t.time > System.currentTimeMillis()) {
						continue;
					}
					// A task is ready!
					tasks.removeElementAt(0);
					Runner r = acquireRunner();
					r.assignTask(t.runnable);
					synchronized (r) {
						r.notify();
					}
					// Reschedule as needed
					if (t.period != NO_REPEAT) {
						// Set new time, then insert
						t.time = System.currentTimeMillis() + t.period;
						insertTask(t);
					}
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private synchronized int countBusyRunners() {
		int busyCount = 0;
		for (int i = 0; i < runners.size(); i++) {
			Runner r = runners.elementAt(i);
			if (r.busy)
				busyCount++;
		}
		return busyCount;
	}

	private synchronized Runner acquireRunner() {
		// Reuse an idle runner if there is one
		for (int i = 0; i < runners.size(); i++) {
			Runner r = runners.elementAt(i);

			if (!r.busy) {
				r.busy = true;
				return r;
			}
		}
		// Otherwise add a new runner
		Runner r = new Runner();
		runners.addElement(r);
		r.busy = true;
		System.out.println("New runner count = " + runners.size());
		return r;
	}

	/**
	 * A basic representation of a task to run. Dependent on enclosing TimerManager.
	 */
	public class Task {
		public Runnable runnable;

		public long time;

		public long period;

		/** Constructs a new task, given all required information. */
		public Task(Runnable runnable, long scheduledAt, long repeatCycle) {
			this.runnable = runnable;

			time = scheduledAt;

			period = repeatCycle;
		}
	}

	/**
	 * A executor threads that executes a Runnable. Dependent on enclosing TimerManager.
	 */
	public class Runner implements Runnable {
		public boolean busy;

		private Runnable pending;

		public boolean ready;

		private boolean stopRequested;

		public Runner() {
			busy = false;
			pending = null;
			ready = false;
			stopRequested = false;
			Thread t = new Thread(this, "TimerTimerManager.Runner");
			t.setDaemon(true);
			t.start();
			// Blocks until the new thread has entered its synchronized wait block.
			while (!ready) {
				try {
					Thread.sleep(10);
				} catch (Exception eignored) {
				}
			}
		}

		public synchronized void requestStop() {
			stopRequested = true;
			// Wake the runner so it can exit.
			this.notifyAll();
		}

		public void run() {
			while (true) {
				try {
					Runnable r;
					synchronized (this) {
						ready = true;
						// pending is rechecked before waiting, so a notify sent before the wait
						// starts is not lost.
						while (pending == null && !stopRequested) {
							wait(); // waiting for a notify
						}
					}
					// Check stop immediately after waking.
					if (stopRequested) {
						break;
					}
					if (pending != null) {
						r = pending;
						try {
							r.run();
						} catch (Throwable tosh) {
							tosh.printStackTrace();
						}
					}
					// busy is cleared only after the task finishes; acquireRunner sets it under
					// the manager lock.
					pending = null;
					busy = false;
				} catch (Throwable ignored) {
				}
			}
		}

		public void assignTask(Runnable r) {
			pending = r;
		}
	}
}
