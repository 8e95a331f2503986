package unnamed;

import org.resilientefforts.datastructures.IndexedHashMap;
import org.resilientefforts.struts.StrutsObjectBean;

/**
 * The statistics a diagnostics console asks a connection server for: the cans (CanStatsBean by
 * can id), how many cans there are and how many connections they hold.
 */
public class DiagStatsBean extends StrutsObjectBean {
	private IndexedHashMap cans = new IndexedHashMap();
	private Integer connectionCount;
	private Integer receiveStatsCount;

	public IndexedHashMap getCans() { return cans; }
	public void setCans(IndexedHashMap cans) { this.cans = cans; }
	public Integer getConnectionCount() { return connectionCount; }
	public void setConnectionCount(Integer connectionCount) { this.connectionCount = connectionCount; }
	public Integer getReceiveStatsCount() { return receiveStatsCount; }
	public void setReceiveStatsCount(Integer receiveStatsCount) { this.receiveStatsCount = receiveStatsCount; }
}
