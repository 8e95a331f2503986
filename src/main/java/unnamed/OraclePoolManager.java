package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Connection cache behind OracleConnectionPool. Connections it hands out go back to the cache when
 * the caller closes them. In mode 1 (dynamic) it opens connections past the maximum when all are
 * busy and closes those extra ones when they come back; in any other mode a caller waits for a
 * free connection.
 */
public class OraclePoolManager {

	public static final int MODE_DYNAMIC = 1;

	private final DataSourceConfig source;
	private final LinkedList<Connection> idle = new LinkedList<Connection>();
	private int minConnections;
	private int maxConnections;
	private int mode = MODE_DYNAMIC;
	private int total;
	private int active;
	private boolean closed;

	public OraclePoolManager(DataSourceConfig source) {
		this.source = source;
	}

	public synchronized void setMinConnections(int min) throws SQLException {
		this.minConnections = min;
		while (total < minConnections) {
			idle.add(open());
			total++;
		}
	}

	public synchronized void setMaxConnections(int max) { this.maxConnections = max; }
	public synchronized void setMode(int mode) { this.mode = mode; }
	public synchronized int getMinConnections() { return minConnections; }
	public synchronized int getMaxConnections() { return maxConnections; }
	public synchronized int getActiveCount() { return active; }
	public synchronized int getTotalCount() { return total; }

	private Connection open() throws SQLException {
		return DriverManager.getConnection(source.getUrl(), source.getUsername(), source.getPassword());
	}

	public synchronized Connection getConnection() throws SQLException {
		while (true) {
			if (closed) throw new SQLException("Connection cache is closed");
			Connection c;
			if (!idle.isEmpty()) {
				c = idle.removeFirst();
			} else if (total < maxConnections || mode == MODE_DYNAMIC) {
				c = open();
				total++;
			} else {
				try { wait(); } catch (InterruptedException e) { throw new SQLException(e); }
				continue;
			}
			active++;
			return wrap(c);
		}
	}

	private synchronized void giveBack(Connection c) throws SQLException {
		active--;
		if (closed || total > maxConnections) {
			total--;
			c.close();
		} else {
			idle.add(c);
			notifyAll();
		}
	}

	public synchronized void close() throws SQLException {
		closed = true;
		for (Connection c : idle) c.close();
		total -= idle.size();
		idle.clear();
		notifyAll();
	}

	// The caller's close() hands the real connection back instead of closing it.
	private Connection wrap(final Connection real) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
				new InvocationHandler() {
					private boolean returned;

					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("close") && m.getParameterTypes().length == 0) {
							if (!returned) {
								returned = true;
								giveBack(real);
							}
							return null;
						}
						if (m.getName().equals("isClosed") && m.getParameterTypes().length == 0 && returned) return Boolean.TRUE;
						if (returned) throw new SQLException("Connection has been returned to the cache");
						try {
							return m.invoke(real, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
