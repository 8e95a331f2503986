/*
 * Describes one server for the Struts layer: its id, port, host, status, its connections keyed by
 * id, its channels in a list and its services. addConnections and addChannels turn raw TaskStats
 * and ChannelState2 entries into ConnectionBean and ChannelBean objects before storing them. The
 * count fields are set separately, and no add method changes them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.resilientefforts.datastructures.IndexedHashMap;
import org.resilientefforts.struts.StrutsObjectBean;

public class ServerBean extends StrutsObjectBean {
	
	private Integer serverId;
	/**
	 * Port starts at 0 and the three collections start empty, while the other fields start null.
	 */
	private Integer port = new Integer(0);
	private IndexedHashMap connections = new IndexedHashMap();
	private List channels = new ArrayList();
	private Integer connectionCount;
	private Integer channelCount;
	private String hostName;
	private Integer status;
	private Boolean active;
	private List services = new ArrayList();
	private List details;
	
	public Integer getServerId() {
		return serverId;
	}
	public Integer getPort() {
		return port;
	}
	public IndexedHashMap getConnections() {
		return connections;
	}
	public List getChannels() {
		return channels;
	}
	public Integer getConnectionCount() {
		return connectionCount;
	}
	public Integer getChannelCount() {
		return channelCount;
	}
	public List getServices() {
		return services;
	}
	public List getDetails() {
		return details;
	}
	public Integer getStatus() {
		return status;
	}
	public String getHostName() {
		return hostName;
	}
	public Boolean getActive() {
		return active;
	}
	
	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public void setConnections(IndexedHashMap connections) {
		this.connections = connections;
	}
	/**
	 * Keyed by connection id, so a later connection with the same id replaces the earlier one.
	 */
	public void addConnection(ConnectionBean conn) {
		connections.put(conn.getConnectionId(), conn);
	}
	/**
	 * Each element must be a TaskStats, or the cast throws ClassCastException partway through,
	 * leaving the beans added so far in place.
	 */
	public void addConnections(List conns) {
		int size = conns.size();
		for(int i=0; i<size; i++) {
			TaskStats ts = (TaskStats)conns.get(i);
			ConnectionBean cb = new ConnectionBean();
			cb.copyFrom(ts);
			addConnection(cb);
		}
	}
	/**
	 * Replaces the list that addChannel and addChannels append to; after setChannels(null) they
	 * throw NullPointerException.
	 */
	public void setChannels(List channels) {
		this.channels = channels;
	}
	public void addChannel(ChannelBean chan) {
		channels.add(chan);
	}
	/**
	 * Unlike connections, channels go into a list, so duplicates are all kept in order; each
	 * element must be a ChannelState2.
	 */
	public void addChannels(List chans) {
		int size = chans.size();
		for(int i=0; i<size; i++) {
			ChannelState2 cs = (ChannelState2)chans.get(i);
			ChannelBean cb = new ChannelBean();
			cb.copyFrom(cs);
			addChannel(cb);
		}
	}
	public void setConnectionCount(Integer connectionCount) {
		this.connectionCount = connectionCount;
	}
	public void setChannelCount(Integer channelCount) {
		this.channelCount = channelCount;
	}
	public void setServices(List services) {
		this.services = services;
	}
	public void addService(ServiceEntry se) {
		services.add(se);
	}
	public void setDetails(List details) {
		this.details = details;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
	
}
