/*
 * Holds one connection's figures as a Struts bean, filled from a TaskStats by copyFrom and read or
 * changed through the wrapper-typed getters and setters.
 */
package unnamed;

import org.resilientefforts.struts.StrutsObjectBean;

public class ConnectionBean extends StrutsObjectBean {
	
	private Integer connectionId;
	private Integer channelId;
	
	private Long bytesReceived;
	private Long bytesSent;
	
	private String address;
	private Boolean connected;
	
	public Integer getConnectionId() {
		return connectionId;
	}
	public Integer getChannelId() {
		return channelId;
	}
	public Long getBytesReceived() {
		return bytesReceived;
	}
	public Long getBytesSent() {
		return bytesSent;
	}
	public String getAddress() {
		return address;
	}
	public Boolean getConnected() {
		return connected;
	}
	
	public void setConnectionId(Integer connectionId) {
		this.connectionId = connectionId;
	}
	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}
	public void setBytesReceived(Long bytesReceived) {
		this.bytesReceived = bytesReceived;
	}
	public void setBytesSent(Long bytesSent) {
		this.bytesSent = bytesSent;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setConnected(Boolean connected) {
		this.connected = connected;
	}
	
	/**
	 * Every field is overwritten from the TaskStats one to one, with sent and received counts kept
	 * on their own sides; the address is assigned as the same String reference.
	 */
	public void copyFrom(TaskStats task) {
		connectionId = new Integer(task.connectionId);
		channelId = new Integer(task.channelId);
		
		bytesReceived = new Long(task.bytesReceived);
		bytesSent = new Long(task.bytesSent);
		
		address = task.address;
		connected = new Boolean(task.connected);
	}
}
