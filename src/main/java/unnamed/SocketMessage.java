package unnamed;

/**
 * One frame on the wire, written and read in this field order with writeBoolean, writeLong and
 * writeUTF. A reply carries the request's sequence number with request false. A broadcast carries
 * request true and a new number.
 */
public class SocketMessage
{
	private boolean request;
	
	private long sequenceNumber;
	
	/**
	 * writeUTF limits this to 65535 encoded bytes.
	 */
	private String message;
	
	
	public SocketMessage(boolean request, long sequenceNumber, String message)
	{
		this.message = message;
		this.request = request;
		this.sequenceNumber = sequenceNumber;
	}
	
	
	/**
	 * @return Returns the message.
	 */
	public String getMessage()
	{
		return message;
	}
	/**
	 * @return Returns the request.
	 */
	public boolean isRequest()
	{
		return request;
	}
	/**
	 * @return Returns the sequenceNumber.
	 */
	public long getSequenceNumber()
	{
		return sequenceNumber;
	}
	/**
	 * @param message The message to set.
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}
	/**
	 * @param request The request to set.
	 */
	public void setRequest(boolean request)
	{
		this.request = request;
	}
	/**
	 * @param sequenceNumber The sequenceNumber to set.
	 */
	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}


	public String toString() {

		StringBuffer ret = new StringBuffer ();
		
		ret.append("Socket Message:\n");
		ret.append("[request]").append(" [").append(request).append("]\n");
		ret.append("[sequenceNumber]").append(" [").append(sequenceNumber).append("]\n");
		ret.append("[message]").append(" [").append(message).append("]\n");
		
		return ret.toString();
	}
}
