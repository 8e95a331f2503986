package unnamed;

import java.io.Serializable;

/**
 * The settings of one JDBC pool, master (operation type 0) or slave (1), as read from an
 * application type's pool file and handed to the clients by Database Central.
 */
public class PoolSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int operationType;
	private final String driver;
	private final int connectionCountMin;
	private final int connectionCountMax;
	private final int connectionTimeMax;
	private final int reaperInterval;
	private final int verificationInterval;
	private final int maximumUnusedTime;
	private final int maxUsagesBeforeRenewal;
	private final int logInterval;
	private final boolean traceEnable;
	private final String traceOutputFile;

	public PoolSettings(int operationType, String driver, int connectionCountMin, int connectionCountMax,
			int connectionTimeMax, int reaperInterval, int verificationInterval, int maximumUnusedTime,
			int maxUsagesBeforeRenewal, int logInterval, boolean traceEnable, String traceOutputFile) {
		this.operationType = operationType;
		this.driver = driver;
		this.connectionCountMin = connectionCountMin;
		this.connectionCountMax = connectionCountMax;
		this.connectionTimeMax = connectionTimeMax;
		this.reaperInterval = reaperInterval;
		this.verificationInterval = verificationInterval;
		this.maximumUnusedTime = maximumUnusedTime;
		this.maxUsagesBeforeRenewal = maxUsagesBeforeRenewal;
		this.logInterval = logInterval;
		this.traceEnable = traceEnable;
		this.traceOutputFile = traceOutputFile;
	}

	public int getOperationType() { return operationType; }
	public boolean isOperationTypeMaster() { return operationType == 0; }
	public boolean isOperationTypeSlave() { return operationType == 1; }
	public String getDriver() { return driver; }
	public int getConnectionCountMin() { return connectionCountMin; }
	public int getConnectionCountMax() { return connectionCountMax; }
	public int getConnectionTimeMax() { return connectionTimeMax; }
	public int getReaperInterval() { return reaperInterval; }
	public int getVerificationInterval() { return verificationInterval; }
	public int getMaximumUnusedTime() { return maximumUnusedTime; }
	public int getMaxUsagesBeforeRenewal() { return maxUsagesBeforeRenewal; }
	public int getLogInterval() { return logInterval; }
	public boolean isTraceEnable() { return traceEnable; }
	public String getTraceOutputFile() { return traceOutputFile; }
}
