/*
 * Holds one node's cached LAN address and when it was last set, so callers can decide whether to
 * look it up again.
 */
package unnamed;

public class LanEntry {
	private static final int EXPIRY_MS = 1 * 60 * 1000;
	public int nodeId;
	public String ip;
	public long timestamp;

	public LanEntry(int id) {
		this.nodeId = id;
		ip = null;
		timestamp = 0;
	}

	public void setIp(String ip) {
		this.ip = ip;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * has this entry expired
	 */
	public boolean isExpired() {
		long now = System.currentTimeMillis();
		// True 60000 ms after the last setIp; setting a null ip still restarts this window.
		return ((now - timestamp) > EXPIRY_MS);
	}

	/**
	 * are these ip's in the same subnet (first two octets match)
	 */
	public static boolean sameSubnet(String ip1, String ip2) {
		int i1 = ip1.indexOf('.');
		int i2 = ip2.indexOf('.');
		String s1 = ip1.substring(0, i1);
		String s2 = ip2.substring(0, i2);
		if (!s1.equals(s2))
			return false;

		ip1 = ip1.substring(i1 + 1);
		ip2 = ip2.substring(i2 + 1);
		i1 = ip1.indexOf('.');
		i2 = ip2.indexOf('.');
		s1 = ip1.substring(0, i1);
		s2 = ip2.substring(0, i2);
		if (!s1.equals(s2))
			return false;
		return true;
	}
}
