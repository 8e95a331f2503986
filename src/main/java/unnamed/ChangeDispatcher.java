/*
 * Routes change notifications from the shared ChangeNotifier to the EventReporter that registered
 * the watched path an event falls under. Registration state is static and kept in two parallel
 * vectors, paths and listeners, whose entries share an index. Each static entry point creates the
 * shared instance on first use, and that instance is itself the listener on the notifier. The
 * instance callbacks look up the reporter by path prefix and forward the same call, and they drop
 * events that match no registered path.
 */
package unnamed;

import java.util.Vector;

/**
 * Dispatches file system change events to the reporter registered for the matching path.
 */
public class ChangeDispatcher
implements EventReporter {

	/**
	 * Shared notifier obtained in initialize; it delivers its events to instance.
	 */
	private static ChangeNotifier watcher; 
	/**
	 * The watched paths, in the same order as their reporters, used to find the
	 * EventReporter an event is forwarded to.
	 */
	private static StringVector paths;
	/**
	 * Holds the reporter for each entry of paths at the same index; addPath and removePath always
	 * change both vectors together so the indices stay aligned.
	 */
	private static Vector listeners;
	/**
	 * Null until the first static call, so it also serves as the flag that initialize has run.
	 */
	private static ChangeDispatcher instance;

	//---------------------------------------------------------------------------
	private static void initialize() {
		instance = new ChangeDispatcher();
		watcher = ChangeNotifier.getInstance();
		watcher.addListener(instance);
		paths = new StringVector(10, 10);
		listeners = new Vector(10, 10);
	}

	//---------------------------------------------------------------------------
	private static synchronized int indexOfPath(String path) {
		// Exact, case-sensitive match, unlike the prefix match in findListener; returns -1 when
		// the path is not registered.
		int size = paths.size();
		for(int i = 0; i < size; i++) {
			String reference = paths.getString(i);
			if(path.equals(reference)) {
				return i;
			}
		}
		return -1;
	}

	//--------------------------------------------------------------------------
	/**
	 * Check whether path monitoring is supported.
	 */
	public static synchronized boolean isRunning() {
		if (instance == null)
			initialize();
		// Reports whether the notifier supports watching; it does not depend on any path being
		// registered.
		return watcher.isSupported();
	}

	//--------------------------------------------------------------------------
	public static synchronized boolean removePath(String path) {
		int index = -1;

		if(null == instance) {
			initialize();
		}
		index = indexOfPath(path);

		if(-1 == index) {
			return false;
		}
		// Removing at the same index from both vectors keeps each remaining path paired with its
		// reporter.
		paths.removeElementAt(index);
		listeners.removeElementAt(index);
		watcher.removeWatchedTree(path, false);
		return true;
	}

	//---------------------------------------------------------------------------
	public static synchronized boolean addPath(String path, EventReporter reporter) {
		int index = -1;

		// a null reporter unregisters the path
		if (null == reporter) {
			return removePath(path);
		}
		if (null == instance) {
			initialize();
		}
		index = indexOfPath(path);
		// Registering a known path again only swaps its reporter; the tree is not added to the
		// notifier a second time.
		if (-1 != index) {
			listeners.setElementAt(reporter, index);
		}
		else {
			// New paths are appended, so when registered paths overlap, the earlier registration
			// wins in findListener.
			paths.addString(path);
			listeners.add(reporter);
			watcher.addWatchedTree(path);
		}
		return true;
	}

	//---------------------------------------------------------------------------
	/**
	 * Given a path, find the corresponding EventReporter by traversing the paths
	 * and returning the reporter associated with the matching starting substring.
	 */
	private static EventReporter findListener(String path) {
		try {
			String reference = null;
			// Walks the paths in registration order and returns the first one that is a prefix of
			// the event path, comparing case-insensitively after both sides pass through
			// toUnicodeEscapes. Example: with C:/Data registered, the event path c:/data/a.txt has
			// the 7-character prefix c:/data, which equals it ignoring case, so the reporter for
			// C:/Data is returned.
			for (int i = 0; i < paths.size(); i++) {
				reference = StringUtil.toUnicodeEscapes((String) paths.elementAt(i));
				if (path.length() >= reference.length()
						&& reference.equalsIgnoreCase(StringUtil.toUnicodeEscapes(path.substring(0, reference.length())))) {
					return (EventReporter) listeners.elementAt(i);
				}
			}
			return null;
		}
		catch (Exception e) {
			// Any exception during matching is printed and yields null, so the caller drops the
			// event.
			System.out.println("ChangeNotifyError");
			e.printStackTrace();
		}
		return null;
	}

	//---------------------------------------------------------------------------
	public void logInfo(String path) {
		// Each callback resolves the reporter from the path and forwards the call unchanged; an
		// event outside every registered path reaches no one.
		EventReporter reporter = findListener(path);
		if (reporter != null)
			reporter.logInfo(path);
	}

	//---------------------------------------------------------------------------
	public void logWarning(String path) {
		EventReporter reporter = findListener(path);
		if (reporter != null)
			reporter.logWarning(path);
	}

	//---------------------------------------------------------------------------
	public void logEntry(String oldPath, String newPath) {
		// The source path selects the first reporter to inform.
		EventReporter reporter = findListener(oldPath);
		if (reporter != null)
			reporter.logEntry(oldPath, newPath);
		// also inform the reporter of the target path, if it is a different one
		EventReporter targetReporter = findListener(newPath);
		// The comparison is by reference, so a move within one registered tree is reported once,
		// while a move across trees reaches both reporters.
		if (targetReporter != null && targetReporter != reporter)
			targetReporter.logEntry(oldPath, newPath);
	}

	//---------------------------------------------------------------------------
	public void logError(String path) {
		EventReporter reporter = findListener(path);
		if (reporter != null)
			reporter.logError(path);
	}

	//---------------------------------------------------------------------------
	public void logDebug(String path) {
		EventReporter reporter = findListener(path);
		if (reporter != null)
			reporter.logDebug(path);
	}
}
