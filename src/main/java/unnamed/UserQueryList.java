/*
 * Runs one large report query over users when constructed and hands the rows back as batches of
 * UserRecord objects. The constructor builds the SQL, executes it with a scrollable cursor, counts
 * the rows and rewinds; readUsers then advances that same cursor on each call until it returns
 * null. The result set, statement and connection stay open between calls and are released only by
 * close, which the caller must invoke when done, as printAllUsers does.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class UserQueryList {
	/**
	 * Shared cursor state: set by the constructor, advanced by readUsers and released by close.
	 */
	private ResultSet resultSet;
	private PreparedStatement statement;
	private Connection connection;
	/**
	 * True only when the query ran and returned no rows; stays false if the query failed.
	 */
	private boolean empty = false;
	private int rowCount = 0;

	/**
	 * filterPredicate is joined with AND into the base query and into every count subquery;
	 * filterWhere, when not blank, becomes the outer WHERE clause. Since the predicate is repeated
	 * in each subquery, it can only refer to columns reached through ui and uri, the aliases all
	 * of them share.
	 */
	public UserQueryList(String filterPredicate, String filterWhere) {
		if (filterPredicate == null) {
			filterPredicate = "";
		}

		// Example: "status = 1" becomes " AND status = 1"; null or empty adds nothing.
		if (filterPredicate.length() > 0) {
			filterPredicate = " AND " + filterPredicate;
		}

		if (StringUtil.isBlank(filterWhere)) {
			filterWhere = "";
		}

		// Layers: m1 is each user with nc, the count of owned nodes whose flags are not 256; m2
		// adds gr, m3 adds gg, and the outer select adds ga, the received grants with status 0.
		// Each count comes through a LEFT JOIN, so a user with no matching rows gets NULL there.
		StringBuffer sql = new StringBuffer(
			"select m3.useritemid as useritemID, " +
				"username, " +
				"firstname, " +
				"lastname, " +
				"email, " +
				"unverifiedemail, " +
				"locale, " +
				"csname, " +
				"country, " +
				"allowemails, " +
				"status, " +
				"allianceid, " +
				"generation, " +
				"signupdate, " +
				"expiration, " +
				"count, " +

				"gr, " +
				"gg, " +
				"ga " +
				"from (" +
					"select m2.useritemid, " +
					"username, " +
					"firstname, " +
					"lastname, " +
					"email, " +
					"unverifiedemail, " +
					"locale, " +
					"csname, " +
					"country, " +
					"allowemails, " +
					"status, " +
					"allianceid, " +
					"generation, " +
					"signupdate, " +
					"expiration, " +
					"count, " +

   				   "gr, " +
   				   "gg " +
				   "from (" +
						"select m1.useritemid, " +
						"username, " +
						"firstname, " +
						"lastname, " +
						"email, " +
						"unverifiedemail, " +
						"locale, " +
						"csname, " +
						"country, " +
						"allowemails, " +
						"status, " +
						"allianceid, " +
						"generation, " +
						"signupdate, " +
						"expiration, " +
						"count, " +

						"gr "
						+ "from (select ui.useritemID as useritemID, "
								+ "username, "
								+ "firstname, "
								+ "lastname, "
								+ "email, "
								+ "unverifiedemail, "
								+ "locale, "
								+ "ui.csname as csname, "
								+ "country, "
								+ "allowemails, "
								+ "status, "
								+ "allianceid, "
								+ "generation, "
								+ "signupdate, "
								+ "expiration, "
								+ "count "
								+ "from (useritem ui, userreferralinfo uri) "
								+ "left join (select ui.useritemid, count(*) as count from useritem ui, node n, userreferralinfo uri where "
								+ "ui.useritemid=n.ownerid and " + "n.flags != "
								+ 256 + " and "
								+ "ui.useritemid=uri.useritemid "
								+ filterPredicate
								+ " group by n.ownerid) nc "
								+ "on ui.useritemid = nc.useritemid where "
								+ "ui.useritemid=uri.useritemid" + filterPredicate
								+ ") m1 "
					/* gr - grants the user received on nodes owned by others */ 
					   + "left join (select g.useritemid, count(*) gr "
					        + "from deviceitem d, grantitem g, node n, useritem ui, userreferralinfo uri "
							+ "where ui.useritemid=uri.useritemid and "
							+ "g.useritemid=ui.useritemid  and " 
							+ "g.DeviceItemID=d.deviceItemID and " 
							+ "d.NodeID = n.NodeID and "
							+ "d.nodeid=n.nodeid and " 
							+ "n.flags != " + 256 
							+ " and n.ownerid != g.useritemid "
							+ filterPredicate + " group by g.useritemid) grc "
					   + "on grc.useritemid=m1.useritemid ) m2 "
				/* gg - grants on the user's nodes given to other users */
				+ "left join (select n.ownerid, count(*) gg from grantitem g, deviceitem d, node n, useritem ui, userreferralinfo uri "
				+ "where ui.useritemid=uri.useritemid and " + "n.ownerid=ui.useritemid and " + "g.DeviceItemID=d.deviceItemID and "
				+ "d.NodeID = n.NodeID and " + "d.nodeid=n.nodeid and " + "n.flags != " + 256 + " and "
				+ "n.ownerid != g.useritemid " + filterPredicate + " group by n.ownerid) ggv on "
				+ "ggv.ownerid=m2.useritemid) m3 " + "left join (select g.useritemid, count(*) ga "
				+ "from deviceitem d, grantitem g, node n, useritem ui, userreferralinfo uri where ui.useritemid=uri.useritemid and "
				+ "g.useritemid=ui.useritemid and " + "g.DeviceItemID=d.deviceItemID and "
				+ "d.NodeID = n.NodeID and " + "d.nodeid=n.nodeid and " + "n.flags != " + 256 + " and "
				+ "n.ownerid != g.useritemid and " + "g.status = 0 " + filterPredicate
				+ " group by g.useritemid ) gac on gac.useritemid=m3.useritemid ");

		// filterWhere sees the outer columns, so it can filter on the computed counts.
		if (!StringUtil.isBlank(filterWhere)) {
			sql = sql.append("where ").append(filterWhere);
		}

		sql.append(" order by signupdate");
		System.out.println("***UserQueryList() query: " + sql);

		try {
			connection = ConnectionManager2.getSlaveConnection();
			// A scroll-insensitive cursor is needed for the beforeFirst calls below; a
			// forward-only one could not rewind.
			statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			resultSet = statement.executeQuery();
			System.out.println("***UserQueryList() query: " + statement.toString());

			// count the rows, then rewind the cursor
			if (resultSet != null && resultSet.next()) {
				// The first next() only tested for a row, so the cursor is rewound before
				// counting. The local rowCount shadows the field and is stored through
				// setRowCount.
				resultSet.beforeFirst();
				int rowCount = 0;
				while (resultSet.next()) {
					rowCount++;
				}

				setRowCount(rowCount);
				// Rewound again so the first readUsers call starts at row one.
				resultSet.beforeFirst();
			} else {
				empty = true;
			}
		} catch (Exception ex) {
			// The error is only printed; the fields may stay null, in which case readUsers returns
			// null.
			ex.printStackTrace();
		}
	}

	/**
	 * Returns up to maxUsers records from the current cursor position, or null once no row
	 * remains. Example: 250 rows read with maxUsers 100 give 100, 100, 50, then null. Because of
	 * the do-while, one row is returned even when maxUsers is zero or negative.
	 */
	public List readUsers(int maxUsers) {
		int userCount = 0;
		ArrayList list = new ArrayList(100);

		try {
			if (resultSet != null && resultSet.next()) {
				do {
					userCount++;
					int userItemID = resultSet.getInt(1);
					String userName = resultSet.getString(2);
					String firstName = resultSet.getString(3);
					String lastName = resultSet.getString(4);
					String email = resultSet.getString(5);
					String unverifiedEmail = resultSet.getString(6);
					String locale = resultSet.getString(7);
					String csname = resultSet.getString(8);
					String country = resultSet.getString(9);
					String allowEmails = resultSet.getString(10);
					boolean hasAllowedEmails = (allowEmails == null)? false : allowEmails.equalsIgnoreCase("Y");
					int status = resultSet.getInt(11);
					String allianceID = resultSet.getString(12);
					int generation = resultSet.getInt(13);
					long signupDate = resultSet.getLong(14);
					long expiration = 0;
					// Column 15 is tested as an object because getLong reports SQL NULL as 0.
					if (resultSet.getObject(15) != null) {
						expiration = resultSet.getLong(15);		
					} 
					// Users without a stored expiration get one derived from their status:
					// the default expiration time, or the signup date plus the trial
					// length for users in trial status.
					if (expiration == 0) {
						StatusFlags flags = new StatusFlags(status);
						if (flags.isFlag16()) {
							expiration = PaymentTransactionProcessor.getDefaultExpireTime();
						} else if (BillingStatusUtil.isInTrialStatus(flags)) {
							// A trial status code missing from TRIAL_LENGTH_DAYS leaves
							// daysAllowed null and the unboxing throws, which the catch below
							// handles. Statuses matching neither case keep expiration 0.
							Integer daysAllowed = (Integer) PaymentTransactionProcessor.TRIAL_LENGTH_DAYS.get(new Integer(BillingStatusUtil.getStatusTypeCode(flags)));
							expiration = signupDate + daysAllowed.intValue();
						}
					}

					// Columns 16 to 19 are nc's node count, gr, gg and ga; a NULL from a LEFT JOIN
					// reads as 0.
					int grantsReceivedCount = resultSet.getInt(16);
					int grantsReceivedMadeCount = resultSet.getInt(17);
					int grantsMadeCount = resultSet.getInt(18);
					int activeGrants = resultSet.getInt(19);

					UserRecord ibatch = new UserRecord();
					ibatch.setUserItemId(userItemID);
					ibatch.setUsername(userName);
					ibatch.setFirstName(firstName);
					ibatch.setLastName(lastName);
					ibatch.setEmail(email);
					ibatch.setUnverifiedEmail(unverifiedEmail);
					ibatch.setLocale(locale);
					ibatch.setCsName(csname);
					ibatch.setCountry(country);
					ibatch.setAllowEmails(hasAllowedEmails);
					ibatch.setStatus(status);
					ibatch.setAllianceId(allianceID);
					ibatch.setGeneration(generation);
					ibatch.setSignupDate(signupDate);
					ibatch.setExpiration(expiration);
					ibatch.setCount(grantsReceivedCount); // count
					ibatch.setGrantCountGr(grantsReceivedMadeCount); // gr
					ibatch.setGrantCountGg(grantsMadeCount); // gg
					ibatch.setGrantCountGa(activeGrants); // ga

					list.add(ibatch);
				} while (userCount < maxUsers && resultSet.next());
				return list;
			} else {
				// nothing left to return
				resultSet = null;

				// The cursor reference was dropped just above, so any later call also returns null
				// at once.
				return null;
			}
		} catch (Throwable t) {
			// Any error releases the resources and is rethrown unchecked, so the object cannot be
			// read further.
			t.printStackTrace();
			close();
			throw new RuntimeException(t);
		}
	}

	/**
	 * Returns the connection to ConnectionManager2 on the normal path; if any step throws, all
	 * three objects go to closeQuietly instead.
	 */
	public void close() {
		try {
			resultSet.close();
			statement.close();
			ConnectionManager2.releaseConnection(connection);
		} catch (Throwable t) {
			t.printStackTrace();
			ConnectionManager2.closeQuietly(resultSet, statement, connection);
		}
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Drains the whole result in batches of 100, then calls close to release the connection.
	 */
	public static void printAllUsers(String[] args) {
		UserQueryList ulist = new UserQueryList("bleep", "glorp");
		List list;

		while ((list = ulist.readUsers(100)) != null) {
			for (int i = 0; i < list.size(); i++) {
				UserRecord batch = (UserRecord) list.get(i);
			}
		}

		ulist.close();
	}
}
