package unnamed;

/**
 * A row of the usage report table VirtualUserItem that VirtualUserItemEtl fills for each user:
 * names, flags, counts of shares, invitations and logins, and first and last times.
 */
public class InvitedUser {
	private Long userId;
	private String address;
	private String avatarUrl;
	private String comments;
	private String company;
	private String country;
	private String currency;
	private String department;
	private String displayName;
	private String email;
	private String firstName;
	private String language;
	private String lastName;
	private String location;
	private String nickname;
	private String notes;
	private String region;
	private String title;
	private String token;
	private String website;
	private boolean active;
	private boolean blocked;
	private boolean deleted;
	private boolean premium;
	private boolean verified;
	private int creditLimit;
	private int creditUsed;
	private int status;
	private float rating;
	private long billingCycle;
	private long childCount;
	private long createdAt;
	private long expireTime;
	private long firstSeen;
	private long groupId;
	private long inviteTime;
	private long languageId;
	private long lastLoginTime;
	private long lastReminder;
	private long lastSeen;
	private long lastUpdate;
	private long level;
	private long limitTime;
	private long localeId;
	private long maxQuota;
	private long nextReminder;
	private long offset;
	private long ownerId;
	private long parentId;
	private long planId;
	private long priority;
	private long quota;
	private long rank;
	private long reminderTime;
	private long renewalDate;
	private long retryCount;
	private long revision;
	private long score;
	private long seatCount;
	private long sequence;
	private long siblingOrder;
	private long storageLimit;
	private long storageUsed;
	private long subgroupId;
	private long syncTime;
	private long timeout;
	private long timezoneOffset;
	private long trialEnd;
	private long usedQuota;
	private long version;
	public Long getUserId() { return userId; }
	public void setUserId(Long userId) { this.userId = userId; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getAvatarUrl() { return avatarUrl; }
	public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
	public String getComments() { return comments; }
	public void setComments(String comments) { this.comments = comments; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public String getDepartment() { return department; }
	public void setDepartment(String department) { this.department = department; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public boolean isBlocked() { return blocked; }
	public void setBlocked(boolean blocked) { this.blocked = blocked; }
	public boolean isDeleted() { return deleted; }
	public void setDeleted(boolean deleted) { this.deleted = deleted; }
	public boolean isPremium() { return premium; }
	public void setPremium(boolean premium) { this.premium = premium; }
	public boolean isVerified() { return verified; }
	public void setVerified(boolean verified) { this.verified = verified; }
	public int getCreditLimit() { return creditLimit; }
	public void setCreditLimit(int creditLimit) { this.creditLimit = creditLimit; }
	public int getCreditUsed() { return creditUsed; }
	public void setCreditUsed(int creditUsed) { this.creditUsed = creditUsed; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public float getRating() { return rating; }
	public void setRating(float rating) { this.rating = rating; }
	public long getBillingCycle() { return billingCycle; }
	public void setBillingCycle(long billingCycle) { this.billingCycle = billingCycle; }
	public long getChildCount() { return childCount; }
	public void setChildCount(long childCount) { this.childCount = childCount; }
	public long getCreatedAt() { return createdAt; }
	public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
	public long getExpireTime() { return expireTime; }
	public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
	public long getFirstSeen() { return firstSeen; }
	public void setFirstSeen(long firstSeen) { this.firstSeen = firstSeen; }
	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
	public long getInviteTime() { return inviteTime; }
	public void setInviteTime(long inviteTime) { this.inviteTime = inviteTime; }
	public long getLanguageId() { return languageId; }
	public void setLanguageId(long languageId) { this.languageId = languageId; }
	public long getLastLoginTime() { return lastLoginTime; }
	public void setLastLoginTime(long lastLoginTime) { this.lastLoginTime = lastLoginTime; }
	public long getLastReminder() { return lastReminder; }
	public void setLastReminder(long lastReminder) { this.lastReminder = lastReminder; }
	public long getLastSeen() { return lastSeen; }
	public void setLastSeen(long lastSeen) { this.lastSeen = lastSeen; }
	public long getLastUpdate() { return lastUpdate; }
	public void setLastUpdate(long lastUpdate) { this.lastUpdate = lastUpdate; }
	public long getLevel() { return level; }
	public void setLevel(long level) { this.level = level; }
	public long getLimitTime() { return limitTime; }
	public void setLimitTime(long limitTime) { this.limitTime = limitTime; }
	public long getLocaleId() { return localeId; }
	public void setLocaleId(long localeId) { this.localeId = localeId; }
	public long getMaxQuota() { return maxQuota; }
	public void setMaxQuota(long maxQuota) { this.maxQuota = maxQuota; }
	public long getNextReminder() { return nextReminder; }
	public void setNextReminder(long nextReminder) { this.nextReminder = nextReminder; }
	public long getOffset() { return offset; }
	public void setOffset(long offset) { this.offset = offset; }
	public long getOwnerId() { return ownerId; }
	public void setOwnerId(long ownerId) { this.ownerId = ownerId; }
	public long getParentId() { return parentId; }
	public void setParentId(long parentId) { this.parentId = parentId; }
	public long getPlanId() { return planId; }
	public void setPlanId(long planId) { this.planId = planId; }
	public long getPriority() { return priority; }
	public void setPriority(long priority) { this.priority = priority; }
	public long getQuota() { return quota; }
	public void setQuota(long quota) { this.quota = quota; }
	public long getRank() { return rank; }
	public void setRank(long rank) { this.rank = rank; }
	public long getReminderTime() { return reminderTime; }
	public void setReminderTime(long reminderTime) { this.reminderTime = reminderTime; }
	public long getRenewalDate() { return renewalDate; }
	public void setRenewalDate(long renewalDate) { this.renewalDate = renewalDate; }
	public long getRetryCount() { return retryCount; }
	public void setRetryCount(long retryCount) { this.retryCount = retryCount; }
	public long getRevision() { return revision; }
	public void setRevision(long revision) { this.revision = revision; }
	public long getScore() { return score; }
	public void setScore(long score) { this.score = score; }
	public long getSeatCount() { return seatCount; }
	public void setSeatCount(long seatCount) { this.seatCount = seatCount; }
	public long getSequence() { return sequence; }
	public void setSequence(long sequence) { this.sequence = sequence; }
	public long getSiblingOrder() { return siblingOrder; }
	public void setSiblingOrder(long siblingOrder) { this.siblingOrder = siblingOrder; }
	public long getStorageLimit() { return storageLimit; }
	public void setStorageLimit(long storageLimit) { this.storageLimit = storageLimit; }
	public long getStorageUsed() { return storageUsed; }
	public void setStorageUsed(long storageUsed) { this.storageUsed = storageUsed; }
	public long getSubgroupId() { return subgroupId; }
	public void setSubgroupId(long subgroupId) { this.subgroupId = subgroupId; }
	public long getSyncTime() { return syncTime; }
	public void setSyncTime(long syncTime) { this.syncTime = syncTime; }
	public long getTimeout() { return timeout; }
	public void setTimeout(long timeout) { this.timeout = timeout; }
	public long getTimezoneOffset() { return timezoneOffset; }
	public void setTimezoneOffset(long timezoneOffset) { this.timezoneOffset = timezoneOffset; }
	public long getTrialEnd() { return trialEnd; }
	public void setTrialEnd(long trialEnd) { this.trialEnd = trialEnd; }
	public long getUsedQuota() { return usedQuota; }
	public void setUsedQuota(long usedQuota) { this.usedQuota = usedQuota; }
	public long getVersion() { return version; }
	public void setVersion(long version) { this.version = version; }
}
