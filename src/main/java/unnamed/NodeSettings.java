/*
 * Holds one set of node and contact settings as plain properties; each setter stores its argument
 * unchanged and each getter returns it, with no checks, copying or link between fields.
 */
package unnamed;

public class NodeSettings {

	private StatusFlags handle = null;
    /**
     * code, priority and count start at -1, and timestamp at 0, until their setters run.
     */
    private int code = -1;
    /**
     * The name, title, address, region and message strings start as null, as do email, phone, fax
     * and url, which have no initializer.
     */
    private String firstName = null;
    private String lastName = null;
    private String middleName = null;
    private String title = null;
    private long timestamp = 0;
    private int priority = -1;
    private String address = null;
    private int count = -1;
    private String region = null;
    private String message = null;
    private String email;
    private String phone;
    private String fax;
    private String url;
    
	/**
	 * The handle is kept by reference, so later changes to that StatusFlags object are seen
	 * through getHandle.
	 */
	public void setHandle(StatusFlags handle) {
		this.handle = handle;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	
    public String getTitle()
    {
        return title;
    }
    
    public void setTitle(String title)
    {
    	this.title = title;
    }
    
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public StatusFlags getHandle() {
		return handle;
	}

	public int getCode() {
		return code;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getMessage() {
		return message;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	/**
	 * @return Returns the email.
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param email The email to set.
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return Returns the fax.
	 */
	public String getFax() {
		return fax;
	}
	/**
	 * @param fax The fax to set.
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}
	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return Returns the phone.
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param phone The phone to set.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return Returns the priority.
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param priority The priority to set.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
}
