package unnamed;

/**
 * Persisted through MessageGrantDAO, which looks rows up by messageGrantID.
 */
public class MessageGrantBean {
	
	/**
	 * Starts at 0 until set. doGetSingle matches on this field alone.
	 */
	private int messageGrantID;
	/**
	 * Left null by both constructors. A null value is skipped when a grant is used as a
	 * query-by-example template.
	 */
	private MessageSetBean recipient;
	private int level;
	private int count;
	private String comment;
	private int rank;	
	
	/**
	 * Every int field starts at 0, so as an example template it matches only rows whose id, level,
	 * count and rank are all 0.
	 */
	public MessageGrantBean() {
		super();
	}
	
	public MessageGrantBean(int messageGrantID){
		setMessageGrantID(messageGrantID);
	}
	
	public int getMessageGrantID() {
		return messageGrantID;
	}
	public void setMessageGrantID(int messageGrantID) {
		this.messageGrantID = messageGrantID;
	}
	
	 

	/**
	 * @return Returns the recipient.
	 */
	public MessageSetBean getRecipient() {
		return recipient;
	}
	 


	/**
	 * @param recipient The recipient to set.
	 */
	public void setRecipient(MessageSetBean recipient) {
		this.recipient = recipient;
	}
	 

	/**
	 * @return Returns the level.
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @param level The level to set.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * @return Returns the comment.
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * @param comment The comment to set.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * @return Returns the rank.
	 */
	public int getRank() {
		return rank;
	}
	/**
	 * @param rank The rank to set.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @return Returns the count.
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param count The count to set.
	 */
	public void setCount(int count) {
		this.count = count;
	}

}
