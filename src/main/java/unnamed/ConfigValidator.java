package unnamed;

import java.util.Objects;

/**
 * Watches Database Central's settings file. It hands the first settings read, and each later
 * change, to the ActionHandler (1 init, 2 master switch, 3 database change, 100000 + application
 * type for a pool change, 0 every minute for a status log), and shuts the server down when the
 * file requests it. Its static checks compare two settings.
 */
public class ConfigValidator implements Runnable {

	private static final int CHECK_INTERVAL_MS = 2000;
	private static final int STATUS_INTERVAL_MS = 60000;

	private final DatabaseCentralServer server;
	private final ActionHandler handler;
	private final String settingsFile;
	private boolean running = true;

	public ConfigValidator(DatabaseCentralServer server, ActionHandler handler, String settingsFile) {
		this.server = server;
		this.handler = handler;
		this.settingsFile = settingsFile;
		new Thread(this, "ConfigValidator").start();
	}

	public synchronized void shutdown() {
		running = false;
	}

	private synchronized boolean isRunning() {
		return running;
	}

	public void run() {
		QueryResult current = null;
		long lastStatus = System.currentTimeMillis();
		while (isRunning()) {
			try {
				QueryResult read = new PoolConfigLoader(settingsFile).readConfig();
				if (read.isShutdownRequested()) {
					shutdown();
					server.shutdown();
					break;
				}
				current = apply(current, read);
			} catch (Exception e) {
				LogHolder.getLogger().write("ConfigValidator: " + e);
			}
			if (System.currentTimeMillis() - lastStatus > STATUS_INTERVAL_MS && current != null) {
				lastStatus = System.currentTimeMillis();
				handler.performAction(0, current.getDbSettings(), current.getPools());
			}
			ThreadUtil.sleep(CHECK_INTERVAL_MS);
		}
	}

	private QueryResult apply(QueryResult current, QueryResult read) {
		DbSettings db = read.getDbSettings();
		PoolSettings[][] pools = read.getPools();
		if (current == null) {
			handler.performAction(1, db, pools);
			return read;
		}
		if (isSwitchRequired(current.getDbSettings(), db)) {
			handler.performAction(2, db, pools);
		} else if (!sameDbSettings(current.getDbSettings(), db)) {
			handler.performAction(3, db, pools);
		}
		for (int i = 0; i < pools.length; i++) {
			if (i >= current.getPools().length || !samePoolGroup(current.getPools()[i], pools[i])) {
				handler.performAction(100000 + i, db, pools);
			}
		}
		return read;
	}

	/** A change that needs the pools drained and rebuilt: a first setting or a new master. */
	public static boolean hasCriticalChanges(DbSettings oldSettings, DbSettings newSettings) {
		return oldSettings == null || isSwitchRequired(oldSettings, newSettings);
	}

	public static boolean isSwitchRequired(DbSettings oldSettings, DbSettings newSettings) {
		return !oldSettings.getMaster().equalsIgnoreCase(newSettings.getMaster());
	}

	public static boolean sameDbSettings(DbSettings a, DbSettings b) {
		return Objects.equals(a.getMaster(), b.getMaster()) && Objects.equals(a.getDbA(), b.getDbA())
				&& Objects.equals(a.getUrlA(), b.getUrlA()) && Objects.equals(a.getUrlRootA(), b.getUrlRootA())
				&& Objects.equals(a.getDbB(), b.getDbB()) && Objects.equals(a.getUrlB(), b.getUrlB())
				&& Objects.equals(a.getUrlRootB(), b.getUrlRootB()) && Objects.equals(a.getDbUser(), b.getDbUser())
				&& Objects.equals(a.getDbPassword(), b.getDbPassword()) && Objects.equals(a.getReplUser(), b.getReplUser())
				&& Objects.equals(a.getReplPassword(), b.getReplPassword());
	}

	public static boolean samePoolSettings(PoolSettings a, PoolSettings b) {
		return a.getOperationType() == b.getOperationType() && Objects.equals(a.getDriver(), b.getDriver())
				&& a.getConnectionCountMin() == b.getConnectionCountMin()
				&& a.getConnectionCountMax() == b.getConnectionCountMax()
				&& a.getConnectionTimeMax() == b.getConnectionTimeMax() && a.getReaperInterval() == b.getReaperInterval()
				&& a.getVerificationInterval() == b.getVerificationInterval()
				&& a.getMaximumUnusedTime() == b.getMaximumUnusedTime()
				&& a.getMaxUsagesBeforeRenewal() == b.getMaxUsagesBeforeRenewal() && a.getLogInterval() == b.getLogInterval()
				&& a.isTraceEnable() == b.isTraceEnable() && Objects.equals(a.getTraceOutputFile(), b.getTraceOutputFile());
	}

	private static boolean samePoolGroup(PoolSettings[] a, PoolSettings[] b) {
		if (a.length != b.length) return false;
		for (int i = 0; i < a.length; i++) {
			if (!samePoolSettings(a[i], b[i])) return false;
		}
		return true;
	}
}
