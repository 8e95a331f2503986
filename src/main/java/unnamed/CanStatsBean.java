package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.resilientefforts.beans.ListBean;
import org.resilientefforts.struts.StrutsObjectBean;

/**
 * One can as the diagnostics agent reports it: its connections and their traffic, its user, the
 * remote devices of its group and the state of its internal connection.
 */
public class CanStatsBean extends StrutsObjectBean {
	private Integer canId;
	private Integer receiveStatsSize;
	private List receiveStats;
	private ListBean remoteDevices;
	private List statuses;
	private String userName;
	private Integer packetCount;
	private Integer bufferedBytes;
	private Integer dataStreamCount;
	private List dataStreams = new ArrayList();
	private Boolean active;

	public Integer getCanId() { return canId; }
	public void setCanId(Integer canId) { this.canId = canId; }
	public Integer getReceiveStatsSize() { return receiveStatsSize; }
	public void setReceiveStatsSize(Integer receiveStatsSize) { this.receiveStatsSize = receiveStatsSize; }
	public List getReceiveStats() { return receiveStats; }
	public void setReceiveStats(List receiveStats) { this.receiveStats = receiveStats; }
	public ListBean getRemoteDevices() { return remoteDevices; }
	public void setRemoteDevices(ListBean remoteDevices) { this.remoteDevices = remoteDevices; }
	public List getStatuses() { return statuses; }
	public void setStatuses(List statuses) { this.statuses = statuses; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public Integer getPacketCount() { return packetCount; }
	public void setPacketCount(Integer packetCount) { this.packetCount = packetCount; }
	public Integer getBufferedBytes() { return bufferedBytes; }
	public void setBufferedBytes(Integer bufferedBytes) { this.bufferedBytes = bufferedBytes; }
	public Integer getDataStreamCount() { return dataStreamCount; }
	public void setDataStreamCount(Integer dataStreamCount) { this.dataStreamCount = dataStreamCount; }
	public List getDataStreams() { return dataStreams; }
	public void setDataStreams(List dataStreams) { this.dataStreams = dataStreams; }
	public void addDataStream(DataStreamBean stream) { dataStreams.add(stream); }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
}
