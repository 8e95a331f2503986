/*
 * Holds one user row with its referral data and its node and grant counts, and selects users for
 * scheduled deliveries by whole-day offsets from signup or expiration. queryUserItems splices
 * caller-supplied SQL fragments into one nested statement and reads its 19 columns by position.
 * When no expiration is stored, it fills one in from the status flags. filterByDayOffset takes
 * such a list and keeps each user whose day count equals the ScheduledDelivery's MaxRetries value,
 * with RetryCount choosing which date is measured.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class UserRecord {
	private int userItemId;
	private String username;
	private String firstName;
	private String lastName;
	private String email;
	private String unverifiedEmail;
	private boolean allowEmails;
	private String country;
	private long expiration;
	private int status;
	/**
	 * Used only until setLocale is called; queryUserItems sets it from the column value on every
	 * record, and that value may be null.
	 */
	private String locale = "EN-US";
	private String csName;
	private String allianceId;
	private int generation;
	private long signupDate;
	/**
	 * Number of nodes this user owns whose flags are not 256, taken from the nc subquery.
	 */
	private int count;
	/**
	 * Grants held by this user on devices of nodes that another user owns.
	 */
	private int grantCountGr;
	/**
	 * Grants on devices of this user's own nodes that are held by other users.
	 */
	private int grantCountGg;
	/**
	 * Counted like grantCountGr, but only for grants with status 0.
	 */
	private int grantCountGa;

	public int getUserItemId() {
		return userItemId;
	}

	public void setUserItemId(int userItemId) {
		this.userItemId = userItemId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUnverifiedEmail() {
		return unverifiedEmail;
	}

	public void setUnverifiedEmail(String unverifiedEmail) {
		this.unverifiedEmail = unverifiedEmail;
	}

	public boolean getAllowEmails() {
		return allowEmails;
	}

	public void setAllowEmails(boolean allowEmails) {
		this.allowEmails = allowEmails;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public long getExpiration() {
		return expiration;
	}

	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getAllianceId() {
		return allianceId;
	}

	public String getCsName() {
		return csName;
	}

	public void setCsName(String csName) {
		this.csName = csName;
	}

	public void setAllianceId(String allianceId) {
		this.allianceId = allianceId;
	}

	public int getGeneration() {
		return generation;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public long getSignupDate() {
		return signupDate;
	}

	public void setSignupDate(long signupDate) {
		this.signupDate = signupDate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getGrantCountGr() {
		return grantCountGr;
	}

	public void setGrantCountGr(int grantCountGr) {
		this.grantCountGr = grantCountGr;
	}

	public int getGrantCountGg() {
		return grantCountGg;
	}

	public void setGrantCountGg(int grantCountGg) {
		this.grantCountGg = grantCountGg;
	}

	public int getGrantCountGa() {
		return grantCountGa;
	}

	public void setGrantCountGa(int grantCountGa) {
		this.grantCountGa = grantCountGa;
	}

	/** 
	 * Filter out any UserRecords who do not match the specified expiration date
	 * filter.  The ScheduledDelivery.RetryCount determines which date to use for
	 * the comparison, the ScheduledDelivery.MaxRetries determines the # of days
	 * after signup/expiration to use.  Returns null if the filter is disabled.
	 */
	public static List filterByDayOffset(List allUsers, ScheduledDelivery ed, long currentTimeMillis) {
		if (!ed.isEnabled()) {
			return null;
		}

		// Sized to the input, since at most every user passes the filter.
		List users = new ArrayList(allUsers.size());
		for (int i = 0; i < allUsers.size(); i++) {
			UserRecord userRecord = (UserRecord) allUsers.get(i);
			long signupDate = userRecord.getSignupDate();
			int userItemID = userRecord.getUserItemId();
			// Computed for every user, although only cases 1 and 2 read it.
			long expirationTime = PaymentTransactionProcessor.computeExpireTime(signupDate, new StatusFlags(userRecord.getStatus()), userItemID);
			long elapsedTime;
			boolean filter = false;

			switch (ed.getRetryCount()) {
				case 0:
					// Days since signup
					elapsedTime = currentTimeMillis - signupDate;
					// Integer division truncates, so a user who signed up 10.7 days ago counts as
					// 10 days and matches MaxRetries 10.
					int days = (int) (elapsedTime / 86400000L);
					filter = (ed.getMaxRetries() == days);
					break;

				case 1:
					// Days until expiration
					elapsedTime = expirationTime - currentTimeMillis;
					days = (int) (elapsedTime / 86400000L);
					// A negative gap means the user has already expired, so this case skips them;
					// an expiration 2.9 days ahead gives 2 days.
					if (elapsedTime >= 0) {
						filter = ed.getMaxRetries() == days;
					}
					break;

				case 2:
					// Days since expiration
					elapsedTime = expirationTime - currentTimeMillis;
					// The sign is flipped before dividing, so an expiration 3.4 days ago gives 3.
					// At the exact expiration instant, both case 1 and case 2 see 0 days.
					days = (int) (-1 * elapsedTime / 86400000L);
					if (elapsedTime <= 0) {
						filter = ed.getMaxRetries() ==  days;
					}
					break;

				case 3:
					// RetryCount 3 aborts the whole call with an Error instead of returning a
					// list.
					throw new Error("Not yet supported");

				// Any other RetryCount leaves filter false, so these users are not added to the
				// result.
				default:
					//No filtering done
					break;
			}
			if (filter) {
				users.add(userRecord);
			}
		}

		return users;
	}

	/**
	 * Get a list of UserRecords, or null if the query fails.
	 */
	public static List queryUserItems(String userItemFilter, String nodeItemFilter) {
		// A null filter becomes empty. A non-empty filter gets a leading AND so that it can follow
		// the existing conditions in each WHERE clause it is inserted into.
		if (userItemFilter == null) {
			userItemFilter = "";
		}
		if (userItemFilter.length() > 0) {
			userItemFilter = " AND " + userItemFilter;
		}

		List records = new ArrayList(100);

		if (StringUtil.isBlank(nodeItemFilter)) {
			nodeItemFilter = "";
		}
		// The innermost level m1 joins useritem to userreferralinfo and left-joins nc, the count
		// of owned nodes whose flags are not 256. m2 adds gr, m3 adds gg and the outer level adds
		// ga, each through a left join, so a user with no matching grants keeps their row.
		// userItemFilter is spliced into five places: the nc, grc, ggv and gac subqueries and the
		// m1 WHERE clause. Any column it names must therefore resolve in all five.
		StringBuffer SQL = new StringBuffer(
			"select m3.useritemid as useritemID, username, firstname, lastname, email, unverifiedemail, locale, csname, "
		  + "country, allowemails, status, allianceid, generation, signupdate, expiration, count, gr, gg, ga "
		  + "from "
		  + "(select m2.useritemid, username, firstname, lastname, email, unverifiedemail, locale, csname, country, allowemails, status, allianceid, generation, signupdate, expiration, count, gr, gg "
		  + "from (select m1.useritemid, username, firstname, lastname, email, unverifiedemail, locale, csname, country, allowemails, status, allianceid, generation, signupdate, expiration, count, gr "
		  + "from "
		  + "(select ui.useritemID as useritemID, username, firstname, lastname, email, unverifiedemail, locale, ui.csname as csname, country, allowemails, status, allianceid, generation, signupdate, expiration, count "
		  + "from (useritem ui, userreferralinfo uri) "
		  + "left join (select ui.useritemid, count(*) as count from useritem ui, node n, userreferralinfo uri "
		  + "where ui.useritemid=n.ownerid and n.flags != " + 256 + " and ui.useritemid=uri.useritemid "
		  + userItemFilter + " group by n.ownerid) nc on ui.useritemid = nc.useritemid "
		  + "where ui.useritemid=uri.useritemid" + userItemFilter + ") m1 "
		  + "left join (select g.useritemid, count(*) gr from deviceitem d, grantitem g, node n, useritem ui, userreferralinfo uri "
		  + "where ui.useritemid=uri.useritemid and g.useritemid=ui.useritemid  and "
		  + "g.DeviceItemID=d.deviceItemID and d.NodeID = n.NodeID and d.nodeid=n.nodeid and n.flags != " + 256 + " and n.ownerid != g.useritemid "
		  + userItemFilter + " group by g.useritemid) grc on grc.useritemid=m1.useritemid ) m2 "
		  + "left join (select n.ownerid, count(*) gg from grantitem g, deviceitem d, node n, useritem ui, userreferralinfo uri "
		  + "where ui.useritemid=uri.useritemid and n.ownerid=ui.useritemid and g.DeviceItemID=d.deviceItemID and d.NodeID = n.NodeID and d.nodeid=n.nodeid and n.flags != " + 256 + " and n.ownerid != g.useritemid "
		  + userItemFilter + " group by n.ownerid) ggv on ggv.ownerid=m2.useritemid) m3 "
		  + "left join (select g.useritemid, count(*) ga from deviceitem d, grantitem g, node n, useritem ui, userreferralinfo uri "
		  + "where ui.useritemid=uri.useritemid and g.useritemid=ui.useritemid and g.DeviceItemID=d.deviceItemID and "
		  + "d.NodeID = n.NodeID and d.nodeid=n.nodeid and n.flags != " + 256 + " and n.ownerid != g.useritemid and g.status = 0 "
		  + userItemFilter + " group by g.useritemid ) gac on gac.useritemid=m3.useritemid ");

		// nodeItemFilter becomes the only WHERE clause of the outermost select, so it applies
		// after all the counts have been joined.
		if (!StringUtil.isBlank(nodeItemFilter)) {
			SQL = SQL.append("where ").append(nodeItemFilter);
		}
		SQL.append(" order by signupdate");
		System.out.println("***UserItemBean.getUserItemBeanList() query: " + SQL);

		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		// Fetched once per call, so every row with flag 16 in this result gets the same value.
		long nowTime = PaymentTransactionProcessor.getDefaultExpireTime();

		try {
			conn = ConnectionManager2.getConnection();
			preparedStatement = conn.prepareStatement(SQL.toString());

			rs = preparedStatement.executeQuery();
			System.out.println("***UserItemBean.getUserItemBeanList() query: " + preparedStatement.toString());

			int count = 0;
			while (rs.next()) {
				count++;
				int userItemID = rs.getInt(1);
				String username = rs.getString(2);
				String firstname = rs.getString(3);
				String lastname = rs.getString(4);
				String email = rs.getString(5);
				String unverifiedEmail = rs.getString(6);
				String locale = rs.getString(7);
				String csname = rs.getString(8);
				String country = rs.getString(9);
				String allowEmailsStr = rs.getString(10);
				// Only Y or y counts as allowed; null or any other text is false.
				boolean allowEmails = allowEmailsStr == null ? false : allowEmailsStr.equalsIgnoreCase("Y");
				int status = rs.getInt(11);
				String allianceID = rs.getString(12);
				int generated = rs.getInt(13);
				long signupDate = rs.getLong(14);
				long expireDate = 0;
				// A NULL and a zero expiration both leave expireDate at 0, and both trigger the
				// derivation below.
				if (rs.getObject(15) != null) {
					expireDate = rs.getLong(15);
				}
				if (expireDate == 0) {
					// No stored expiration: derive one from the status flags
					StatusFlags sf = new StatusFlags(status);
					// Status flag 16 is checked before the trial status; if neither applies,
					// expireDate stays 0.
					if (sf.isFlag16()) {
						expireDate = nowTime;
					} else if (BillingStatusUtil.isInTrialStatus(sf)) {
						expireDate = signupDate + ((Integer) PaymentTransactionProcessor.TRIAL_LENGTH_DAYS.get(new Integer(BillingStatusUtil.getStatusTypeCode(sf)))).intValue();
					}

				}
				// These count columns come from left joins, so a user with no match has SQL NULL
				// here, and getInt reads that as 0.
				int nodeCount = rs.getInt(16);
				int gr = rs.getInt(17);
				int gg = rs.getInt(18);
				int ga = rs.getInt(19);

				UserRecord rec = new UserRecord();
				rec.setUserItemId(userItemID);
				rec.setUsername(username);
				rec.setFirstName(firstname);
				rec.setLastName(lastname);
				rec.setEmail(email);
				rec.setUnverifiedEmail(unverifiedEmail);
				rec.setLocale(locale);
				rec.setCsName(csname);
				rec.setCountry(country);
				rec.setAllowEmails(allowEmails);
				rec.setStatus(status);
				rec.setAllianceId(allianceID);
				rec.setGeneration(generated);
				rec.setSignupDate(signupDate);
				rec.setExpiration(expireDate);
				rec.setCount(nodeCount);
				rec.setGrantCountGr(gr);
				rec.setGrantCountGg(gg);
				rec.setGrantCountGa(ga);
				records.add(rec);
			}

			rs.close(); rs = null;
			preparedStatement.close(); preparedStatement = null;
			ConnectionManager2.releaseConnection(conn); conn = null;
		} catch (Exception e) {
			// Any failure, including a malformed filter fragment, discards the rows read so far
			// and returns null, so callers must check for null.
			ConnectionManager2.closeQuietly(rs, preparedStatement, conn);
			return null;
		}

		return records;
	}

	public static void printAllianceUsers(String[] args) {
		// This fragment is spliced into every count subquery as well as the base WHERE clause, so
		// the counts cover only users who match it; (status&512)!=0 keeps rows with that status
		// bit set.
		List records = queryUserItems("allianceID='A1' AND Username != 'INVITEE' AND (status&512)!=0", "");
		System.out.println("Found " + records.size() + " users\r\n");
		for (int i = 0; i < records.size(); i++) {
			UserRecord rec = (UserRecord) records.get(i);
			System.out.println("UserItemID: " + rec.getUserItemId() + ", Username: " + rec.getUsername() + ", First: " + rec.getFirstName() + ", Last: " + rec.getLastName());
		}
	}


}
