/*
 * Finds a group node's LAN address by asking the node over multicast to connect back over TCP and
 * send its hostname. The answer is cached per node id, so repeat calls within a minute skip the
 * broadcast. getHostAddress and isOnLan both go through lookupEntry, which refreshes the cached
 * LanEntry through requestIp. When no node answers, a lookup can block for about ten seconds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

public class LanDetection {
	public static final boolean ENABLED = true;

	public static int[] ports = new int[] { 7000, 3000 };
	public static int attemptCount = 2;
	public static boolean sambaDisabled = false;

	static {
		// A nonzero noSAMBA setting makes isOnLan return false without any lookup; getHostAddress
		// still looks up.
		if (SettingsHolder.getInstance().getIntValue("noSAMBA",0) != 0)
			sambaDisabled = true;
	}

	public static String getHostAddress(GroupNode node) {
		LanEntry entry = lookupEntry(node);
		return entry.ip;
	}

	public static String resolveHost(GroupNode node) {
		return getHostAddress(node);
	}

	/**
	 * Maps an Integer node id to its LanEntry; entries are never removed.
	 */
	private static Hashtable cache = new Hashtable(30);

	private static LanEntry lookupEntry(GroupNode node) {
		
		System.out.println("LAN DETECTION: "+node.getId()+" started");
		
		Integer id = new Integer(node.getId());
		LanEntry entry = (LanEntry) cache.get(id);
		if (entry == null) {
			System.out.println("LAN DETECTION: "+node.getId()+" adding entry");
			entry = new LanEntry(node.getId());
			cache.put(id, entry);
		}
		// A new entry has timestamp 0, so it is expired at once. A null result is stored and
		// stamped too, so a node that did not answer is not asked again for a minute.
		if (entry.isExpired()) {

			System.out.println("LAN DETECTION: "+node.getId()+" broadcasting");

			long start = System.currentTimeMillis();
			String sambaIP = requestIp(node);
			int dt = (int) (System.currentTimeMillis() - start);

			System.out.println("LAN DETECTION: "+node.getId()+" result ip="+sambaIP+" dt="+dt);

			entry.setIp(sambaIP);
		} else {
			System.out.println("LAN DETECTION: "+node.getId()+" previous ip="+entry.ip);
		}
		return entry;
	}

	private static String requestIp(GroupNode node) {
		Socket s = null;
		UdpSocketConnector pc;
		pc = new UdpSocketConnector(LanProtocol.REQUEST, node.getId(),
				LanProtocol.PORT, 5000);
		int index = 0;
		// Each attempt uses the next ports value as the wait in ms, replacing the 5000 given
		// above: 7000, then 3000. attemptCount must not exceed ports.length.
		while (index < attemptCount) {
			pc.setTimeout(ports[index]);
			s = pc.connect();
			if (s != null)
				break;
			index++;
		}
		if (s == null) {
			System.out.println("LAN DETECTION: "+node.getId()+" no response");
			return null;
		} else {
			try {

				System.out.println("LAN DETECTION: "+node.getId()+" reading socket");


				DataInputStream in = new DataInputStream(s.getInputStream());

				DataOutputStream out = new DataOutputStream(s
						.getOutputStream());
				// The reply must be COMMAND_21, then this node's id, then a UTF hostname; a
				// mismatch throws into the catch below and yields null.
				int command = in.readInt(); 
				int nodeId = in.readInt();
				if (command != LanProtocol.COMMAND_21)
					throw new Exception("Bad Command");
				if (nodeId != node.getId())
					throw new Exception("Wrong node");
				InetAddress address = s.getInetAddress();

				String hostname = in.readUTF();

				System.out.println("LAN DETECTION: "+node.getId()+" got ip "+hostname);

				LanProtocol.closeSession(in, out);

				in.close();
				out.close();
				s.close();
				return hostname;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * is an entry available for this node
	 */
	public static boolean isOnLan(GroupNode node) {
		if (sambaDisabled)
			return false;
		LanEntry entry = lookupEntry(node);
		return entry.ip != null;
	}

}
