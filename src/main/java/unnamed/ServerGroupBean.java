/*
 * Groups server beans under a name and address, keyed by server id, with connection and channel
 * counts that are set separately and start at zero.
 */
package unnamed;

import org.resilientefforts.datastructures.IndexedHashMap;
import org.resilientefforts.struts.StrutsObjectBean;

public class ServerGroupBean extends StrutsObjectBean implements Cloneable {
	
	private String name;
	private String address;
	private Integer connectionCount = new Integer(0);
	private Integer channelCount = new Integer(0);
	private IndexedHashMap servers = new IndexedHashMap();
    
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public Integer getConnectionCount() {
		return connectionCount;
	}
	public Integer getChannelCount() {
		return channelCount;
	}
	public IndexedHashMap getServers() {
		return servers;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setConnectionCount(Integer connectionCount) {
		this.connectionCount = connectionCount;
	}
	public void setChannelCount(Integer channelCount) {
		this.channelCount = channelCount;
	}
	public void setServers(IndexedHashMap servers) {
		this.servers = servers;
	}
	/**
	 * A server whose id is already present replaces the earlier entry.
	 */
	public void addServer(ServerBean server) {
		Integer serverId = server.getServerId();
		servers.put(serverId, server);
	}
	
	/**
	 * Builds a new bean instead of calling Object.clone: only name and address carry over, so the
	 * counts return to 0 and the server map starts empty.
	 */
	public Object clone() {
		ServerGroupBean newBean = new ServerGroupBean();
		newBean.setName(name);
		newBean.setAddress(address);
		return newBean;
	}
}
