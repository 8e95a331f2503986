package unnamed;

import org.resilientefforts.struts.StrutsObjectBean;

/**
 * A debug line about a monitored can, sent by the diagnostics agent to its consoles.
 */
public class DebugMessageBean extends StrutsObjectBean {
	private String message;
	private long timestamp;

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
