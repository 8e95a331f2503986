package unnamed;

/**
 * Implementations return null when no connection can be made.
 */
public interface ConnectionObtainer {
	
	/***
	 * Return a connection to the specified device (destination taggedId).
	 * 
	 * @param connectMessageId
	 * @param taggedDestId
	 * @return the connection, or null if none could be obtained
	 */
	public LabClient obtainConnection(long connectMessageId, long taggedDestId);
	
}
