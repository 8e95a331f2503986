/*
 * Carries one channel's figures as a Struts bean: copyFrom fills it from a ChannelState2, and the
 * getters and setters expose each field as a wrapper object that stays null until it is set.
 */
package unnamed;

import java.net.Socket;

import org.resilientefforts.struts.StrutsObjectBean;

public class ChannelBean extends StrutsObjectBean {
	
	private Integer channelId;
	
	private Long bytesReceived;
	private Long bytesSent;
	
	private Integer interval;
	
	private String remoteAddress;
	private Integer remotePort;
	
	private Integer state;
	
	public Integer getChannelId() {
		return channelId;
	}
	public Long getBytesReceived() {
		return bytesReceived;
	}
	public Long getBytesSent() {
		return bytesSent;
	}
	public Integer getInterval() {
		return interval;
	}
	public String getRemoteAddress() {
		return remoteAddress;
	}
	public Integer getRemotePort() {
		return remotePort;
	}
	public Integer getState() {
		return state;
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
	public void setInterval(Integer interval) {
		this.interval = interval;
	}
	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
	public void setRemotePort(Integer remotePort) {
		this.remotePort = remotePort;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	
	/**
	 * Fields cross over under different names: recvWindow becomes channelId, packetsSent becomes
	 * interval and lastSeq becomes state, while the state's bytesSent lands in bytesReceived and
	 * its bytesReceived lands in bytesSent.
	 */
	public void copyFrom(ChannelState2 cs) {
		channelId = new Integer(cs.recvWindow);
		
		bytesReceived = new Long(cs.bytesSent);
		bytesSent = new Long(cs.bytesReceived);
		
		interval = new Integer(cs.packetsSent);
		
		state = new Integer(cs.lastSeq);
		
		ConnectionHandler ch = cs.transport;
		// The remote address and port are read only when the transport is a ChannelHolder whose
		// handle is an NioConnectionHandler; otherwise, including a null transport, both keep
		// their earlier values.
		if(ch instanceof ChannelHolder) {
			ConnectionHandle chb = ((ChannelHolder)ch).getConnectionHandle();
			if(chb instanceof NioConnectionHandler) {
		        Socket s = ((NioConnectionHandler)chb).getChannel().socket();
		        this.remoteAddress = s.getInetAddress().getHostAddress();
		        this.remotePort = new Integer(s.getPort());
			}
		    
		}
	}
}
