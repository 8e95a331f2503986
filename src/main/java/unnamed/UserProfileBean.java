package unnamed;

import org.resilientefforts.struts.StrutsObjectBean;

/**
 * Form bean for a user profile. Every field is a wrapper type or String, so null means the value
 * was never set, and callers must check for null before unboxing.
 */
public class UserProfileBean extends StrutsObjectBean
{
    /**
     * Plain value holder: every getter returns the field as stored, and every setter overwrites it
     * with no check, so null and empty values are kept as given.
     */
    private Integer userId;

    private String firstName;
    private Integer groupId;
    private String email;
    private String lastName;
    private String inviteCode;
    private Long createdTime;
    private String phone;
    private String address;
    private Integer pageCount;
    private String nickname;
    private Boolean active;
    /**
     * The only field with a default. A new bean reports "EN-US" until setLocale is called, and
     * setLocale(null) clears it to null.
     */
    private String locale = "EN-US";

    /**
     * Leaves every field except locale at null.
     */
    public UserProfileBean()
    {
    }

    /**
     * Gets the userId
     * @return Returns a Integer
     */
    public Integer getUserId()
    {
        return userId;
    }

    /**
     * Gets the firstName
     * @return Returns a String
     */
    public String getFirstName()
    {
        return firstName;
    }

    /**
     * Gets the groupId
     * @return Returns a Integer
     */
    public Integer getGroupId()
    {
        return groupId;
    }

    /**
     * Gets the email
     * @return Returns a String
     */
    public String getEmail()
    {
        return email;
    }

    /**
     * Gets the lastName
     * @return Returns a String
     */
    public String getLastName()
    {
        return lastName;
    }

    /**
     * Gets the inviteCode
     * @return Returns a String
     */
    public String getInviteCode()
    {
        return inviteCode;
    }

    /**
     * Gets the createdTime
     * @return Returns a Long
     */
    public Long getCreatedTime()
    {
        return createdTime;
    }

    /**
     * Gets the phone
     * @return Returns a String
     */
    public String getPhone()
    {
        return phone;
    }

    /**
     * Gets the address
     * @return Returns a String
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * Gets the pageCount
     * @return Returns a Integer
     */
    public Integer getPageCount()
    {
        return pageCount;
    }

    /**
     * Gets the nickname
     * @return Returns a String
     */
    public String getNickname()
    {
        return nickname;
    }

    /**
     * Gets the active
     * @return Returns a Boolean
     */
    public Boolean getActive()
    {
        // Boxed Boolean with three states. Null means unset, which differs from false; unboxing it
        // in a condition throws NullPointerException.
        return active;
    }

    /**
     * Gets the locale
     * @return Returns a String
     */
    public String getLocale()
    {
        return locale;
    }

    /**
     * Sets the userId
     * @param userId The userId to set
     */
    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Sets the firstName
     * @param firstName The firstName to set
     */
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    /**
     * Sets the groupId
     * @param groupId The groupId to set
     */
    public void setGroupId(Integer groupId)
    {
        this.groupId = groupId;
    }

    /**
     * Sets the email
     * @param email The email to set
     */
    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Sets the lastName
     * @param lastName The lastName to set
     */
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * Sets the inviteCode
     * @param inviteCode The inviteCode to set
     */
    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }

    /**
     * Sets the createdTime
     * @param createdTime The createdTime to set
     */
    public void setCreatedTime(Long createdTime)
    {
        this.createdTime = createdTime;
    }

    /**
     * Sets the phone
     * @param phone The phone to set
     */
    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    /**
     * Sets the address
     * @param address The address to set
     */
    public void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * Sets the pageCount
     * @param pageCount The pageCount to set
     */
    public void setPageCount(Integer pageCount)
    {
        this.pageCount = pageCount;
    }

    /**
     * Sets the nickname
     * @param nickname The nickname to set
     */
    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    /**
     * Sets the active
     * @param active The active to set
     */
    public void setActive(Boolean active)
    {
        this.active = active;
    }

    /**
     * Sets the locale
     * @param locale The locale to set
     */
    public void setLocale(String locale)
    {
        this.locale = locale;
    }

}
