/*
 * Manages a pair of MySQL servers named A and B. It keeps heartbeat connections to the current
 * master and slave, and it swaps their replication roles on request. The constructor and
 * updateSettings open the shared static connections and prepare one HeartBeat query per server,
 * which checkMasterConnection and checkSlaveConnection run to report liveness. switchOver first
 * polls the server that is to become master until its replication has caught up. It then makes the
 * old master read-only, promotes the new one and points the old master at it, each over
 * short-lived root connections. Only after both phases succeed does updateSettings reopen the
 * heartbeat connections.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseSwitcher {
	
	/**
	 * The three placeholders are bound to the new master's host and to the replication user and
	 * password before the demoted server is repointed.
	 */
	private static final String changeMasterQuery = "CHANGE MASTER TO MASTER_HOST = ?, MASTER_USER = ?, MASTER_PASSWORD = ?";
	private static final String resetMasterQuery = "RESET MASTER";
	private static final String setReadOnlyOnQuery = "SET GLOBAL read_only = 1";
	private static final String setReadOnlyOffQuery = "SET GLOBAL read_only = 0";
	private static final String showMasterStatusQuery = "SHOW MASTER STATUS";
	private static final String showProcessListQuery = "SHOW PROCESSLIST";
	private static final String showSlaveStatusQuery = "SHOW SLAVE STATUS";
	private static final String showStatusQuery = "SHOW STATUS";
	private static final String heartBeatQuery = "SELECT NAME FROM HeartBeat";
	private static final String startSlaveQuery = "START SLAVE";
	private static final String stopSlaveQuery = "STOP SLAVE";
	private static final String stopSlaveIoThreadQuery = "STOP SLAVE IO_THREAD";
	private static final String stopSlaveSqlThreadQuery = "STOP SLAVE SQL_THREAD";
	/**
	 * Compared with exact, case-sensitive equals against the first column of SHOW SLAVE STATUS,
	 * which in MySQL is the replica I/O thread state.
	 */
	private static final String waitingForMasterMessage = "Waiting for master to send event";
	/**
	 * Matched against column 7 of SHOW PROCESSLIST, the State column, meaning the replication SQL
	 * thread has applied everything it received.
	 */
	private static final String relayLogCaughtUpMessage = "Has read all relay log; waiting for the slave I/O thread to update it";

	/**
	 * Loads the class through classForName on first use and caches it in switchImplementerClass.
	 * That field has no initializer, so the value stored here is not reset when static
	 * initialization reaches its declaration.
	 */
	private static Log logger = LogFactory
	.getLog(DatabaseSwitcher.switchImplementerClass == null ? (DatabaseSwitcher.switchImplementerClass = classForName("unnamed.DatabaseSwitcher")) : DatabaseSwitcher.switchImplementerClass);
	
	/**
	 * These are static, so every DatabaseSwitcher instance shares these connections and
	 * statements, and closing or reopening them through one instance affects all others.
	 */
	private static Connection masterConnection = null;
	private static Connection slaveConnection = null;
	private static PreparedStatement masterHeartBeatStatement = null;
	private static PreparedStatement slaveHeartBeatStatement = null;
	
	/**
	 * Replaced only by updateSettings. switchOver compares it with the requested settings, and
	 * waitForSlaveSync takes the root password from it rather than from the new settings.
	 */
	private DbSettings settings = null;
		
	/**
	 * The constructor swallows connection failures. Afterwards the heartbeat statements may still
	 * be null, and the check methods would then return false.
	 */
	public DatabaseSwitcher(DbSettings aSettings) {
		settings = aSettings;
		openConnections();
	}
	
	/**
	 * A driver load error returns before anything is connected. An SQLException after the master
	 * connection opens leaves the heartbeat statements unassigned, so the checks report false.
	 */
	private void openConnections() {
        logger.info("SwitchImplementer init");

        try {
            // Instantiating the driver class registers it with DriverManager.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            Properties properties = new Properties();
            properties.setProperty("user", settings.getDbUser());
            properties.setProperty("password", settings.getDbPassword());
            // autoReconnect is a MySQL driver property. It is enabled for these long-lived
            // heartbeat connections but disabled for the short-lived root connections used during
            // a switch.
            properties.setProperty("autoReconnect", "true");

            // Any master value other than A, compared case-insensitively, makes B the master and A
            // the slave.
            if (settings.getMaster().equalsIgnoreCase("A")) {
                masterConnection = DriverManager.getConnection(settings.getUrlA(),
                                                               properties);
                slaveConnection = DriverManager.getConnection(settings.getUrlB(), properties);
            } else {
                masterConnection = DriverManager.getConnection(settings.getUrlB(),
                                                               properties);
                slaveConnection = DriverManager.getConnection(settings.getUrlA(), properties);
            }
            
            // Prepared once here and reused by every heartbeat check until the next close.
            masterHeartBeatStatement = masterConnection.prepareStatement(heartBeatQuery);
            slaveHeartBeatStatement = slaveConnection.prepareStatement(heartBeatQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Closes statements before their connections and nulls each field, so a repeated call skips
	 * fields that are already null. An SQLException from any close skips the remaining ones and
	 * leaves those fields set.
	 */
	public void closeConnections() {
		
		logger.info("SwitchImplementer terminate");

		try {
			if (masterHeartBeatStatement != null) {
				masterHeartBeatStatement.close();
				masterHeartBeatStatement = null;
			}

			if (slaveHeartBeatStatement != null) {
				slaveHeartBeatStatement.close();
				slaveHeartBeatStatement = null;
			}

			if (masterConnection != null) {
				masterConnection.close();
				masterConnection = null;
			}

			if (slaveConnection != null) {
				slaveConnection.close();
				slaveConnection = null;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes before reopening, since openConnections overwrites the static fields without closing
	 * what they hold.
	 */
	public void updateSettings(DbSettings aNewSettings) {
		logger.info("DatabaseSettingUpdate");
		
		settings = aNewSettings;
		closeConnections();
		openConnections();
	}

	/**
	 * Returns true only when the HeartBeat query yields at least one row. A missing statement, an
	 * empty table or an SQLException all give false.
	 */
	public boolean checkMasterConnection() {
		logger.info("check MASTER DatabaseConnection, Master: "
						+ settings.getMaster());

		boolean result = false;
		ResultSet rs = null;

		try {
			if (masterHeartBeatStatement == null) {
				return false;
			}
			rs = masterHeartBeatStatement.executeQuery();
			if (rs.next()) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			// Closing the result set leaves the reused prepared statement ready for the next
			// check; close errors are ignored.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}	
			}
			catch (SQLException e) {
			}
		}

		return result;
	}

	/**
	 * Works like checkMasterConnection, but against the slave heartbeat statement.
	 */
	public boolean checkSlaveConnection() {
		logger.info("check SLAVE DatabaseConnection, Slave: "
						+ settings.getSlave());

		boolean result = false;
		ResultSet rs = null;

		try {
			if (slaveHeartBeatStatement == null) {
				return false;
			}
			rs = slaveHeartBeatStatement.executeQuery();
			if (rs.next()) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}	
			}
			catch (SQLException e) {
			}
		}

		return result;
	}

	/**
	 * The new master is first checked for having caught up as a slave, and only then are the roles
	 * swapped. If either phase fails, an exception carries its message and the current settings
	 * and connections are kept. On success, the heartbeat connections are reopened with the new
	 * settings.
	 */
	public void switchOver(DbSettings aNewSettings, int aTimeoutMillis) throws Exception {

		// When ConfigValidator reports no switch is needed, returns without touching servers,
		// settings or connections.
		if (ConfigValidator.isSwitchRequired(settings, aNewSettings) == false) {
			return;
		}

		String message = "";
		
		if (aNewSettings.getMaster().equalsIgnoreCase("A")) {
			// The server that will become master is the one polled for replication catch-up. The
			// swap does not run when this wait fails.
			if (false == waitForSlaveSync(aNewSettings.getUrlRootA(), aTimeoutMillis)) {
				message = message + "Error in waitToBeToSynchronized: " + aNewSettings.getUrlRootA() + ".   ";
			}
		}
		else {
			if (false == waitForSlaveSync(aNewSettings.getUrlRootB(), aTimeoutMillis)) {
				message = message + "Error in waitToBeToSynchronized: " + aNewSettings.getUrlRootB() + ".   ";
			}
		}
		
		// A non-empty message here means the catch-up wait failed, so the role swap is never
		// attempted.
		if (!message.equalsIgnoreCase("")) {
			throw new Exception(message);
		}
		
		if (false == implementMasterAndSlave(aNewSettings, aTimeoutMillis)) {
			message = message + "Error in implementMasterAndSlaveDatabases.";
		}
		
		if (!message.equalsIgnoreCase("")) {
			throw new Exception(message);
		}
		
		// Reached only when both phases succeeded; it replaces settings and reopens the shared
		// heartbeat connections against the new roles.
		updateSettings(aNewSettings);
	}	
	
	/**
	 * Connects as root to the given URL and polls until the replica I/O thread is waiting for
	 * events and the SQL thread has applied the whole relay log, or until the time budget runs
	 * out.
	 */
	private boolean waitForSlaveSync(String aNewMasterIp, int aTimeoutMillis)
	{
		logger.info("waitToBeToSynchronized: " + aNewMasterIp);

		boolean result = false;

		Connection remoteConnection = null;
		PreparedStatement remoteShowSlaveStatusStatement = null;
		PreparedStatement remoteShowProcessListStatement = null;
		
		ResultSet rs = null;
		
		try {

			// The budget shrinks only by 1000 per failed poll and the clock is not read again, so
			// query time is not counted. With 3000 ms the loop runs at most three polls; with zero
			// or less it never runs and false is returned.
			long now = System.currentTimeMillis();
			long end = now + aTimeoutMillis;
			
            Properties properties = new Properties();
            properties.setProperty("user", "root");
            properties.setProperty("password", settings.getDbPassword());
            properties.setProperty("autoReconnect", "false");
            
            remoteConnection = DriverManager.getConnection(aNewMasterIp,
                    properties);
            
            remoteShowSlaveStatusStatement = remoteConnection.prepareStatement(showSlaveStatusQuery);
            remoteShowProcessListStatement = remoteConnection.prepareStatement(showProcessListQuery);
            
            while (end - now > 0) {
            	
            	boolean successStep = false;
            	
            	// No row, as on a server not configured as a replica, counts as not yet
            	// synchronized.
            	rs = remoteShowSlaveStatusStatement.executeQuery();
            	if (rs.next() && rs.getString(1).equals(waitingForMasterMessage)) {
            		successStep = true;
            	}

            	rs.close();
            	rs = null;
            	
            	if (successStep == false) {
            		
            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}
            		
            		now += 1000;
            		continue;
            	}

            	// if here, it's ok for the first step
            	
            	successStep = false;

            	// Any single process row in the caught-up state is enough; the scan stops at the
            	// first match.
            	rs = remoteShowProcessListStatement.executeQuery();
            	while (rs.next()) {
            		if (relayLogCaughtUpMessage.equals(rs.getString(7))) {
            			successStep = true;
            			break;
            		}
            	}
            			
            	rs.close();
            	rs = null;

            	if (successStep == false) {
            		
            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}
            		
            		now += 1000;
            		continue;
            	}

            	result = true;
            	break;
            }			
		} catch (SQLException e) {
			// An SQLException, including a failed connection, ends polling at once with false,
			// without waiting out the remaining budget.
			e.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (remoteShowSlaveStatusStatement != null) {
					remoteShowSlaveStatusStatement.close();
					remoteShowSlaveStatusStatement = null;
				}
                if (remoteShowProcessListStatement != null) {
                    remoteShowProcessListStatement.close();
                    remoteShowProcessListStatement = null;
                }
                if (remoteConnection != null) {
                	remoteConnection.close();
                	remoteConnection = null;
                }
			}
			catch (SQLException e) {
			}
		}
		
		return result;
	}
	
	/**
	 * Runs five admin statements in order and returns true only when each reports 0 from
	 * executeUpdate within the budget. A failed step sleeps one second and restarts the whole
	 * sequence from the first statement, so earlier steps run again.
	 */
	private boolean implementMasterAndSlave(DbSettings aNewSettings, int aTimeoutMillis)	{
		
		logger.info("implementMasterAndSlaveDatabases: " + aNewSettings.getMaster());

		boolean result = false;

		String newMaster = null;
		
		// These locals shadow the static heartbeat fields, which are not touched here.
		// masterConnection here is the server being demoted, and slaveConnection is the one being
		// promoted.
		Connection masterConnection = null;
		Connection slaveConnection = null;
		
		PreparedStatement masterChangeMasterStatement = null;
		PreparedStatement masterStartStatement = null;
		PreparedStatement masterSetReadOnlyOnStatement = null;
		PreparedStatement slaveStopStatement = null;
		PreparedStatement slaveResetMasterStatement = null;
		PreparedStatement slaveSetReadOnlyOffStatement = null;
		
		int changeMasterQueryResult = -1;
		int stopQueryResult = -1;
		int resetQueryResult = -1;
		int setReadOnlyOffQueryResult = -1;
		int startQueryResult = -1;
		int setReadOnlyOnQueryResult = -1;
		
        try {
            long now = System.currentTimeMillis();
            long end = now + aTimeoutMillis;

            Properties properties = new Properties();
            properties.setProperty("user", "root");
            properties.setProperty("password", aNewSettings.getDbPassword());
            properties.setProperty("autoReconnect", "false");

            // With master A, masterConnection goes to B, slaveConnection goes to A, and newMaster
            // ends as host A, so B is later told to replicate from A. The first assignment of
            // newMaster in each branch is overwritten.
            if (aNewSettings.getMaster().equalsIgnoreCase("A")) {
            	newMaster = aNewSettings.getHostB();
            	masterConnection = DriverManager.getConnection(aNewSettings.getUrlRootB(), properties);
            	newMaster = aNewSettings.getHostA();
            	slaveConnection = DriverManager.getConnection(aNewSettings.getUrlRootA(), properties);
            }
            else {
            	newMaster = aNewSettings.getHostA();
            	masterConnection = DriverManager.getConnection(aNewSettings.getUrlRootA(), properties);
            	newMaster = aNewSettings.getHostB();
            	slaveConnection = DriverManager.getConnection(aNewSettings.getUrlRootB(), properties);
            }

            // Uses the same budget rule as waitForSlaveSync: each retry adds 1000 to now, so a
            // 5000 ms timeout allows at most five passes.
            while (end - now > 0) {

            	boolean successStep = false;
            	
            	// The old master is made read-only first, so no client write reaches it after the
            	// new master stops replicating.
            	setReadOnlyOnQueryResult = -1;
            	masterSetReadOnlyOnStatement = masterConnection.prepareStatement(setReadOnlyOnQuery);
            	if (masterSetReadOnlyOnStatement.executeUpdate() == 0) {
            		successStep = true;
            	}

            	masterSetReadOnlyOnStatement.close();
            	masterSetReadOnlyOnStatement = null;

            	if (successStep == false) {

            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}

            		now += 1000;
            		continue;
            	}

            	// Replication on the promoted server is stopped only after the old master refuses
            	// writes.
            	successStep = false;
            	
            	stopQueryResult = -1;
                slaveStopStatement = slaveConnection.prepareStatement(stopSlaveQuery);
                if (slaveStopStatement.executeUpdate() == 0) {
                	// successfully stopped slave
                	successStep = true;
                }
                
                slaveStopStatement.close();
                slaveStopStatement = null;
                
            	if (successStep == false) {

            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}

            		now += 1000;
            		continue;
            	}
            	
            	// if here, it's first step ok

            	successStep = false;
            	
            	resetQueryResult = -1;
            	// RESET MASTER deletes the promoted server's binary logs and starts a new one.
            	slaveResetMasterStatement = slaveConnection.prepareStatement(resetMasterQuery);
            	if (slaveResetMasterStatement.executeUpdate() == 0) {
            		successStep = true;
            	}

            	slaveResetMasterStatement.close();
            	slaveResetMasterStatement = null;

            	if (successStep == false) {

            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}

            		now += 1000;
            		continue;
            	}
            	
            	// if here, it's second step ok

            	successStep = false;
            	
            	setReadOnlyOffQueryResult = -1;
            	// Opens the promoted server to client writes.
            	slaveSetReadOnlyOffStatement = slaveConnection.prepareStatement(setReadOnlyOffQuery);
            	if (slaveSetReadOnlyOffStatement.executeUpdate() == 0) {
            		successStep = true;
            	}

            	slaveSetReadOnlyOffStatement.close();
            	slaveSetReadOnlyOffStatement = null;

            	if (successStep == false) {

            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}

            		now += 1000;
            		continue;
            	}

            	
            	// if here, it's third step ok

            	successStep = false;

                changeMasterQueryResult = -1;
                // Points the demoted server at newMaster, using the replication credentials from
                // the new settings.
                masterChangeMasterStatement = masterConnection.prepareStatement(changeMasterQuery);
                masterChangeMasterStatement.setString(1, newMaster);
                masterChangeMasterStatement.setString(2, aNewSettings.getReplUser());
                masterChangeMasterStatement.setString(3, aNewSettings.getReplPassword());

                if (masterChangeMasterStatement.executeUpdate() == 0) {
                	successStep = true;
                }
                
                masterChangeMasterStatement.close();
                masterChangeMasterStatement = null;

            	if (successStep == false) {

            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}

            		now += 1000;
            		continue;
            	}
            	
            	// if here, it's fourth step ok

            	successStep = false;

            	startQueryResult = -1;
                // Starts replication on the demoted server. When this step succeeds, the loop ends
                // with true.
                masterStartStatement = masterConnection.prepareStatement(startSlaveQuery);
              	if (masterStartStatement.executeUpdate() == 0) {
              		successStep = true;
              	}
              	
              	masterStartStatement.close();
              	masterStartStatement = null;

            	if (successStep == false) {

            		try {
            			Thread.sleep(1000);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}

            		now += 1000;
            		continue;
            	}

            	// if here, it's fifth step ok
            	
            	result = true;
            	
            	break;
            }
			} catch (SQLException e) {
			// An SQLException, including a failed connection, ends the sequence at once with
			// false; steps already run are not undone.
			e.printStackTrace();
		}
		finally {
			// Closes any statement left open by an exception, then the connections; close errors
			// are ignored.
			try {
				if (masterChangeMasterStatement != null) {
					masterChangeMasterStatement.close();
					masterChangeMasterStatement = null;
				}
                if (slaveStopStatement != null) {
                    slaveStopStatement.close();
                    slaveStopStatement = null;
                }
                if (slaveResetMasterStatement != null) {
                    slaveResetMasterStatement.close();
                    slaveResetMasterStatement = null;
                }
                if (slaveSetReadOnlyOffStatement != null) {
                    slaveSetReadOnlyOffStatement.close();
                    slaveSetReadOnlyOffStatement = null;
                }
                if (masterStartStatement != null) {
                    masterStartStatement.close();
                    masterStartStatement = null;
                }
                if (masterSetReadOnlyOnStatement != null) {
                    masterSetReadOnlyOnStatement.close();
                    masterSetReadOnlyOnStatement = null;
                }
                if (masterConnection != null) {
                	masterConnection.close();
                	masterConnection = null;
                }
                if (slaveConnection != null) {
                    slaveConnection.close();
                    slaveConnection = null;
                }
			}
			catch (SQLException e) {
			}
		}
		
		return result;
	}		

	/**
	 * Caches the Class that names the logger; the logger field's initializer assigns it during
	 * static initialization.
	 */
	public static Class switchImplementerClass;

	
	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError carrying it as the
	 * cause, so a static field initializer can call it.
	 */
	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} 
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
