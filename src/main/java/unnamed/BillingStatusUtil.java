/*
 * Decides for each user whether a free trial, an evaluator period or a cancelled subscription has
 * run out, and rewrites that user's status flags. Separately, it flags paying users whose last
 * approved sale is too old. The loader methods query the user, referral and subscription tables
 * and pack each row into the generic fields of a NodeSettings, and the meaning of those fields
 * differs per loader. updateBillingStatus reads the layout built by loadTrialUsers, and
 * checkRenewalPayments reads the one built by loadPaidUsers. Status changes are written and
 * committed per user, changed item codes are passed on after the loop, and overdue or malformed
 * records are mailed in groups.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import lorlelin.util.typeSpecificVector.IntVector;

/**
 * Holds only static members, so no per-instance state exists.
 */
public class BillingStatusUtil {
    public static final int ACTIVE_STATUS_CODE = 1;
    /**
     * Used as the payment option id that activateSubscription writes and as the switch case that
     * selects the 32-day limit in checkRenewalPayments; getStatusTypeCode also returns it as the
     * code for flag 2.
     */
    public static final int MONTHLY_PAYMENT_OPTION_ID = 2;
    /**
     * These texts are stored with setEmail on nodes that checkRenewalPayments puts in its error or
     * overdue lists; the null-date and invalid-option texts can be concatenated into one message.
     */
    public static final String SUBSCRIPTION_DATE_NULL_MSG = "Subscription date is null;";
    public static final String PAYMENT_OPTION_INVALID_MSG = "Paymentoption id invalid;";
    public static final String SUBSCRIPTION_DATE_INVALID_MSG = "Subscription date invalid;";
    public static final String LAST_PAYMENT_DATE_INVALID_MSG = "Last payment date invalid;";
    /**
     * Followed by the day count, giving for example "Last payment date was 40 days ago".
     */
    public static final String LAST_PAYMENT_DATE_PREFIX = "Last payment date was ";

    /**
     * Concatenated into the loadPaidUsers SQL so that only approved sale transactions count as
     * payments.
     */
    public static final String TRX_TYPE_SALE = "Sale";
    public static final String RESULT_APPROVED = "approved";

    /**
     * A monthly payer is overdue only when the whole days since the last payment exceed this, so
     * 33 days is overdue and 32 is not.
     */
    public static final int MONTHLY_OVERDUE_DAYS = 32;

    /**
     * Limit for every payment option other than MONTHLY_PAYMENT_OPTION_ID; 367 whole days is
     * overdue, 366 is not.
     */
    public static final int ANNUAL_OVERDUE_DAYS = 366;

    public static final String PREFERRED_EXPIRATION_DATE_KEY = "MIONET_PREFERRED_EXPIRATION_DATE";

    /**
     * Option name stored on the subscription row that activateSubscription inserts for AHCC users
     * whose trial has ended.
     */
    public static final String ALLIANCE_MONTHLY_LABEL = "AHCC MONTHLY";

    public static final int DEFAULT_PAYMENT_OPTION_ID = 2;
    /**
     * Static fields initialize in source order, so billingStatusManagerClass is still null at this
     * point and is filled by loadClassByName before the logger is created.
     */
    private static Log log = LogFactory.getLog(BillingStatusUtil.billingStatusManagerClass == null ?
            (BillingStatusUtil.billingStatusManagerClass = loadClassByName("unnamed.BillingStatusUtil")) :
            BillingStatusUtil.billingStatusManagerClass);
    /**
     * Caches the Class object for this class; the log initializer above assigns it.
     */
    public static Class billingStatusManagerClass;

    /**
     * See if this set's free trial signup period is over
     */
    public static boolean isSignupPeriodOver(long signupTime, StatusFlags handle, int itemCode) {
        System.out.println("***signupdate: " + TimeUtil.formatMillis("yyyy-MM-dd hh:mm:ss", "PST", signupTime));
        // The expiry instant comes from computeExpireTime using the signup time, the flags and the
        // item code; the period counts as over only once that instant is strictly before now.
        long expDate = PaymentTransactionProcessor.computeExpireTime(signupTime, handle, itemCode);
        return expDate < System.currentTimeMillis();
    }

    /**
     * See if this set's evaluator period is over
     */
    public static boolean isEvaluatorExpired() {
        // Compares one default expiry, which does not depend on any user, against the current
        // time.
        return PaymentTransactionProcessor.getDefaultExpireTime() < System.currentTimeMillis();
    }

    /**
     * See if this date is expired
     */
    public static boolean isDateExpired(String dateStr) {
        // Input that StringUtil.isBlank reports blank parses to 0, which always counts as expired;
        // updateBillingStatus checks for blank before calling this.
        return parseTimestamp(dateStr) < System.currentTimeMillis();
    }

    /**
     * Format of timestamp is very specific: 2003-12-31 16:00:00
     */
    public static long parseTimestamp(String dateStr) {
        // Returns 0 when StringUtil.isBlank reports the string blank. Otherwise the string needs
        // at least 17 characters with fields at fixed offsets: "2003-12-31 16:00:00" gives year
        // 2003, month 12 passed as 11, day 31, and 16:00:00 PST. The seconds field is everything
        // from offset 17 onward, so trailing text makes parseInt throw NumberFormatException,
        // which is not caught here.
        long expDate = 0;
        if (!StringUtil.isBlank(dateStr)) {
            String yearStr = dateStr.substring(0, 4);
            String monthStr = dateStr.substring(5, 7);
            String dayStr = dateStr.substring(8, 10);
            String hourStr = dateStr.substring(11, 13);
            String minStr = dateStr.substring(14, 16);
            String secStr = dateStr.substring(17);

            // TimeUtil uses an array with index 0..11 internally to represent
            // months of the years so we'll set the value to be 1 less
            int month = Integer.parseInt(monthStr) - 1;
            int day = Integer.parseInt(dayStr);
            expDate = TimeUtil.makeTimeMillis("PST", Integer.parseInt(yearStr), month, day,
                    Integer.parseInt(hourStr), Integer.parseInt(minStr), Integer.parseInt(secStr));
        }
        return expDate;
    }

    /**
     * sets the status to indicate portion of users in limited mode
     */
    public static void setLimitedStatus(StatusFlags handle) {
        // Clears active flag 64, the five trial flags tested by isInTrialStatus, evaluator flag
        // 16, and flags 128 and 256, then sets 32. After this, none of the three expiry branches
        // in updateBillingStatus matches, and loadTrialUsers skips the user because its query
        // requires status&32 = 0. Only the in-memory flags change; the caller persists them.
        handle.setFlag64(false);
        handle.setFlag2(false);
        handle.setFlag4096(false);
        handle.setFlag8192(false);
        handle.setFlag16384(false);
        handle.setFlag524288(false);
        handle.setFlag128(false);
        handle.setFlag256(false);
        handle.setFlag16(false);
        handle.setFlag32(true);
    }

    /**
     * add 30 days to the given time and return in the format of "yyyy-MM-dd HH:mm:ss"
     */
    public static String addThirtyDays(long timeInMillis) {
        // 2592000000 ms is 30 × 86,400,000, a fixed 30 days with no calendar-month adjustment; for
        // example, 2003-01-15 10:00:00 PST gives "2003-02-14 10:00:00".
        return TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", timeInMillis + 2592000000L);
    }

    /**
     * activate the subscription: insert rows in usersubscriptioninfo and billingInfo
     */
    public static void activateSubscription(NodeSettings node, StatusFlags handle, String expDateStr, Connection dbConn) {
        // set status flags to active
        handle.setFlag64(true);
        // Together with flag 64 set above, this clears every flag that setLimitedStatus clears,
        // and it clears 32 instead of setting it. The flags change only in memory;
        // updateBillingStatus writes them and commits after this returns.
        handle.setFlag2(false);
        handle.setFlag4096(false);
        handle.setFlag8192(false);
        handle.setFlag16384(false);
        handle.setFlag524288(false);
        handle.setFlag128(false);
        handle.setFlag256(false);
        handle.setFlag16(false);
        handle.setFlag32(false);
        // insert 2 rows into DB for user's subscription info
        int subscriptionID = UserItemDatabase.insertUserSubscriptionInfo(node.getCode(), MONTHLY_PAYMENT_OPTION_ID,
                "", ALLIANCE_MONTHLY_LABEL, dbConn);
        // The billing row is linked through the id that insertUserSubscriptionInfo returns, so the
        // two inserts must run in this order on the same connection; neither is committed here.
        int billingID = UserItemDatabase.insertBillingInfo2(subscriptionID, "N/A", "Hong Kong",
                "N/A", "N/A", "PRC", "", "", dbConn);

        // getTitle holds the alliance id in the layout loadTrialUsers produces.
        log.info("==== " + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST",
                System.currentTimeMillis()) +
                " - " + "new subscription rows inserted" +
                " userItemID: " + node.getCode() +
                " allianceID: " + node.getTitle() +
                " subscriptionID: " + subscriptionID + " billingInfoID: " + billingID);
    }


    /**
     * loads users for the billing status check
     */
    public static Vector loadTrialUsers() {
        // Returns an empty Vector when no rows match; if anything throws, the error is printed,
        // the resources are closed and the rows read so far are still returned.
        Vector vec = new Vector();
        Connection dbConn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            dbConn = ConnectionManager2.getSlaveConnection();
            // Selects users whose status has none of bits 1024, 4, 32, 256 or 128, excluding
            // INVITEE usernames and the AHCR alliance. The left join keeps users with no
            // subscription row, whose s columns come back null. Subscriptions that
            // updateBillingStatus marked 'cancelled' are filtered out.
            statement = dbConn.prepareStatement("select u.useritemid, u.username, u.firstname," +
                    	"u.lastname, u.status, r.signupdate,s.subscriptionid, s.subscriptiondate, s.paymentoptionid, s.cancellationdate, r.allianceid" +
                    	" from (useritem u, userreferralinfo r) left join usersubscriptioninfo s on u.useritemid=s.useritemid" +
                    	" where u.useritemid=r.useritemid and u.status & 1024 = 0 and (s.comment2 is null or s.comment2 != 'cancelled')"+
                    	"  and u.status&4 = 0 and u.status&32=0 and u.status&256 = 0 and u.status & 128 = 0 and u.username != 'INVITEE' and "+
						" r.allianceid != 'AHCR'" );
    
            rs = statement.executeQuery();
            NodeSettings node = null;
            while ((rs != null) && rs.next()) {
                node = new NodeSettings();
                // Columns map to NodeSettings fields by position, not by name: username goes into
                // firstName, firstname into lastName, lastname into middleName, subscriptiondate
                // into address, paymentoptionid into count, cancellationdate into message and
                // allianceid into title. updateBillingStatus relies on this layout.
                node.setCode(rs.getInt(1)); // useritemid
                node.setFirstName(rs.getString(2)); // user name
                node.setLastName(rs.getString(3));
                node.setMiddleName(rs.getString(4));
                node.setHandle(new StatusFlags(rs.getInt(5))); // user status
                node.setTimestamp(rs.getLong(6)); // user signup date
                // For users without a subscription, getInt returns 0 for the null id and option,
                // and getString returns null for the dates.
                node.setPriority(rs.getInt(7));//subscriptionID
                node.setAddress(rs.getString(8));//subscriptionDate
                node.setCount(rs.getInt(9));
                node.setMessage(rs.getString(10));
                node.setTitle(rs.getString(11));
                vec.add(node);
            }
            rs.close();
            statement.close();
            ConnectionManager2.releaseConnection(dbConn);
        } catch (Throwable e) {
            e.printStackTrace();
            ConnectionManager2.closeQuietly(rs, statement, dbConn);
        }
        return vec;
    }

    /**
     * loads users who are in paid status
     */
    public static Vector loadPaidUsers() {
        // Unlike loadTrialUsers, only SQLException is caught here; other exceptions propagate to
        // the caller.
        Vector vec = new Vector();
        Connection dbConn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            dbConn = ConnectionManager2.getSlaveConnection();
            // Inner joins keep only users with a subscription, a payment option and a transaction.
            // Status bit 64 must be set, cancellationdate must be null, and the AHCC and AHCR
            // alliances are excluded. The correlated subquery matches the transaction whose
            // timestamp is the latest approved Sale for the subscription, so a subscription with
            // no approved sale yields no row.
            statement = dbConn.prepareStatement("select u.useritemid, u.username, u.firstname," +
                    "u.lastname, u.status, r.allianceid, r.signupdate, s.subscriptionid, s.subscriptiondate," +
                    " s.paymentoptionid, p.optionname, t.rpref,t.timestamp,t.result from useritem u, userreferralinfo r, usersubscriptioninfo s, paymentoptions p, transactioninfo t" +
                    " where u.useritemid=s.useritemid and u.useritemid=r.useritemid and s.subscriptionid=t.subscriptionid and s.paymentoptionid=p.paymentoptionid and" +
					" s.cancellationdate is null and u.status & 1024 = 0 and u.status&4 = 0 and u.status&32=0 and u.status&256 = 0 and u.status & 128 = 0 and"+
                    " u.status & 64 != 0 and u.username != 'INVITEE' and r.allianceid != 'AHCC' and  "+
					"r.allianceid != 'AHCR'" +
                    " and t.timestamp = (select max(timestamp) from transactioninfo where subscriptionid=s.subscriptionid" +
                    " and trxtype='" + TRX_TYPE_SALE + "' and result='" + RESULT_APPROVED + "')");
            rs = statement.executeQuery();
            NodeSettings node = null;
            while ((rs != null) && rs.next()) {
                node = new NodeSettings();
                node.setCode(rs.getInt(1)); // useritemid
                node.setFirstName(rs.getString(2)); // user name
                node.setLastName(rs.getString(3));
                node.setMiddleName(rs.getString(4));
                node.setHandle(new StatusFlags(rs.getInt(5))); // user status
                // This layout differs from loadTrialUsers: allianceid goes into title from column
                // 6, and the later columns shift by one.
                node.setTitle(rs.getString(6));

                node.setTimestamp(rs.getLong(7)); // user signup date
                node.setPriority(rs.getInt(8));//subscriptionID
                node.setAddress(rs.getString(9));//subscriptionDate
                node.setCount(rs.getInt(10));

                // optionname goes into region, rpref into phone, the transaction timestamp into
                // fax and result into url; checkRenewalPayments reads fax as the last payment date
                // and phone as the last order number.
                node.setRegion(rs.getString(11));
                node.setPhone(rs.getString(12));
                node.setFax(rs.getString(13));
                node.setUrl(rs.getString(14));
                vec.add(node);
            }
            rs.close();
            statement.close();
            ConnectionManager2.releaseConnection(dbConn);
        } catch (SQLException e) {
            e.printStackTrace();
            ConnectionManager2.closeQuietly(rs, statement, dbConn);
        }
        return vec;
    }

    /**
     * loads users together with their subscription cancellation date
     */
    public static Vector loadUsersWithCancellation() {
        Vector vec = new Vector();
        Connection dbConn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            // Reads from getConnection rather than the slave connection. The query has no
            // status&32 or comment2 filter, so limited users and subscriptions marked cancelled
            // are included.
            dbConn = ConnectionManager2.getConnection();
            statement = dbConn.prepareStatement("select u.useritemid, u.username, u.firstname," +
                    "u.lastname, u.status, r.signupdate, s.cancellationdate" +
                    " from (useritem u, userreferralinfo r) left join usersubscriptioninfo s on u.useritemid=s.useritemid" +
                    " where u.useritemid=r.useritemid and u.status & 1024 = 0 " +
					" and u.status&4 = 0 and u.status&256 = 0 and u.status & 128 = 0 and u.username != 'INVITEE' ");
            rs = statement.executeQuery();
            NodeSettings node = null;
            while ((rs != null) && rs.next()) {
                node = new NodeSettings();
                node.setCode(rs.getInt(1)); // useritemid
                node.setFirstName(rs.getString(2)); // user name
                node.setLastName(rs.getString(3));
                node.setMiddleName(rs.getString(4));
                node.setHandle(new StatusFlags(rs.getInt(5))); // user status
                node.setTimestamp(rs.getLong(6)); // user signup date
                // Only the cancellation date is kept, in message; subscription ids and dates are
                // not loaded here.
                node.setMessage(rs.getString(7));
                vec.add(node);
            }
            ConnectionManager2.releaseConnection(dbConn);
        } catch (SQLException e) {
            e.printStackTrace();
            ConnectionManager2.closeQuietly(rs, statement, dbConn);
        }
        return vec;
    }

    /**
     * Parse users status based on information loaded from the DB.
     * Switch their status to limited if they are expired.
     * Collect the item codes of changed users and pass them on after the update.
     */
    public static void updateBillingStatus(Vector vec) {
        log.info("***Start billing status update, current time : " + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST",
                System.currentTimeMillis()));
        // Collects the item code of each user whose flags changed, so TransactionProcessor is
        // notified once after all updates.
        IntVector userItemVector = new IntVector();
        NodeSettings node = null;
        int userItemCode = -1;
        StatusFlags handle = null;
        String expDateStr = "A1";
        PreparedStatement statement = null;
        ResultSet cRES = null;
        boolean isExpired = false;
        // Marks the subscription so that loadTrialUsers no longer returns it; the id comes from
        // the node's priority field.
        String cancellationDateSQL = "update usersubscriptioninfo set comment2='cancelled' where subscriptionid = ?";

        Connection dbConn = null;

        try {
            for (int i = 0; vec != null && i < vec.size(); i++) {
                // Users are processed in blocks of 100 that share one connection. A connection is
                // taken at i = 0, 100, 200, ... and released at i = 99, 199, ..., and the last
                // partial block keeps its connection until the release after the loop.
                if ((i + 1) % 100 == 1) {
                    dbConn = ConnectionManager2.getConnection();
                }
                // Expects nodes in the loadTrialUsers layout: title is the alliance id, message
                // the cancellation date and priority the subscription id.
                node = (NodeSettings) vec.elementAt(i);
                userItemCode = node.getCode();
                handle = node.getHandle();
                String allianceID = node.getTitle();
                // The branches below are tried in order and at most one applies per user: an ended
                // trial, then an expired evaluator with flag 16, then a flag-64 user whose
                // cancellation date has passed.
                isExpired = false;
                // check trial, evaluator and cancelled subscriptions for expiry
                if (isInTrialStatus(handle) && isSignupPeriodOver(node.getTimestamp(), handle, node.getCode())) {
                    System.out.println("***trial expired allianceID: " + node.getTitle() + " useritemid: " + node.getCode());
                    // AHCC users whose trial ended are activated with new subscription rows
                    // instead of being limited.
                    if (allianceID.equals("AHCC")) {
                        expDateStr = addThirtyDays(node.getTimestamp());
                        activateSubscription(node, handle, expDateStr, dbConn);
                        System.out.println("==== " + node.getFirstName() + "AHCC user trial expired***set to active status***" + "useritemID=" + node.getCode()
                                + "  username=" + node.getFirstName());
                        log.info("==== " + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST",
                                System.currentTimeMillis()) + " - "
                                + node.getFirstName() + " trial expired***set to active status***" + "useritemID=" + node.getCode()
                                + " username=" + node.getFirstName());
                    } else {
                        setLimitedStatus(handle);
                        System.out.println("==== " + node.getFirstName() + " trial expired***set to limited status***" + "useritemID=" + node.getCode()
                                + "  username=" + node.getFirstName());
                        log.info("==== " + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST",
                                System.currentTimeMillis()) + " - "
                                + node.getFirstName() + " trial expired***set to limited status***" + "useritemID=" + node.getCode()
                                + " username=" + node.getFirstName());

                    }
                    isExpired = true;
                } else if (handle.isFlag16() && isEvaluatorExpired()) {
                    setLimitedStatus(handle);
                    System.out.println("==== " + node.getFirstName() + "Evaluator status expired***set to limited status***" + "useritemID=" + node.getCode()
                            + "  username=" + node.getFirstName());
                    log.info("***" + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST",
                            System.currentTimeMillis()) + " - "
                            + node.getFirstName() + " evaluator expired***set to limited status***" + "useritemID=" + node.getCode()
                            + " username=" + node.getFirstName());

                    isExpired = true;
                } else if (handle.isFlag64() && !StringUtil.isBlank(node.getMessage()) &&
                        isDateExpired(node.getMessage())) {
                    // Reached only when the cancellation date held in message is already before
                    // now; a future date leaves the user unchanged until a run after that date.
                    setLimitedStatus(handle);
                    log.info("***" + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST",
                            System.currentTimeMillis()) + " - "
                            + node.getFirstName() + " Subscription cancelled effective :" +
                            node.getMessage() + "***set to limited status***" + "useritemID=" + node.getCode()
                            + " username=" + node.getFirstName());

                    // The cancellation mark goes through the same connection as the status write
                    // below and is covered by its commit.
                    int csID = node.getPriority();
                    statement = dbConn.prepareStatement(cancellationDateSQL);
                    statement.setInt(1, csID);
                    statement.executeUpdate();
                    isExpired = true;
                }
                // The commit follows the status write, so it covers everything done for this user
                // on dbConn, including rows inserted by activateSubscription.
                if (isExpired) {
                    userItemVector.add(node.getCode());
                    UserItemDatabase.updateStatusWithConnection(node.getCode(), handle.getFlags(), dbConn);
                    dbConn.commit();
                }
                if (((i + 1) % 100) == 0) {
                    ConnectionManager2.releaseConnection(dbConn);
                }
            }
            ConnectionManager2.releaseConnection(dbConn);
        } catch (Throwable e) {
            // Any exception ends the loop for all remaining users; users committed earlier keep
            // their changes, and their codes are still passed on below.
            e.printStackTrace();
            ConnectionManager2.closeConnection(dbConn);
        }

        // Notification is skipped when no user changed.
        if (userItemVector.size() > 0) {
            TransactionProcessor.getInstance().notifyUsersOfChange(userItemVector.getArray());
        }
        log.info("***End billing status update, current time : " + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST",
                System.currentTimeMillis()));
    }

    /**
     * Process the user information and see if they are overdued
     */
    public static void checkRenewalPayments(Vector vec) {
        log.info("***Start paying users renewal payments check, current time : "
                + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis()));
        System.out.println("***Start paying users renewal payments check, current time : "
                + TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis()));
        // Each node goes into at most one of the two lists, and both lists are mailed after the
        // loop.
        Vector errorVec = new Vector(); // store users who have errors
        Vector overdueVec = new Vector(); // store users who are oerdued
        NodeSettings node = null;
        String username = null;
        int userItemCode = -1;
        StatusFlags handle = null;
        String expDate = null;
        int paymentOptionID = -1;
        String lastPaymentDate = null;
        for (int i = 0; vec != null && i < vec.size(); i++) {
            node = (NodeSettings) vec.elementAt(i);
            // Expects nodes from loadPaidUsers: count holds the payment option id and address the
            // subscription date.
            paymentOptionID = node.getCount();
            expDate = node.getAddress();
            // check expiration date
            if (paymentOptionID > 0 && !StringUtil.isBlank(expDate)) {
                // The last payment date is checked only with a positive option id and a non-blank
                // subscription date; otherwise the node goes to the error list below.
                System.out.println("***start checking last payment date***");
                lastPaymentDate = node.getFax();
                String paymentOptionString = node.getUrl();
                String sLastOrderNumber = node.getPhone();
                String message = "";
                if (StringUtil.isBlank(lastPaymentDate)) {
                    message = LAST_PAYMENT_DATE_INVALID_MSG;
                    node.setEmail(message);
                    errorVec.add(node);
                } else { // check the date is a valid date
                    // Uses the same fixed offsets as parseTimestamp. A string shorter than 17
                    // characters throws StringIndexOutOfBoundsException here, outside the
                    // NumberFormatException handler, which ends the whole check before any email
                    // is sent.
                    String year = lastPaymentDate.substring(0, 4);
                    String month = lastPaymentDate.substring(5, 7);
                    String day = lastPaymentDate.substring(8, 10);
                    String hour = lastPaymentDate.substring(11, 13);
                    String min = lastPaymentDate.substring(14, 16);
                    String sec = lastPaymentDate.substring(17);

                    int iYear = -1;
                    int iMonth = -1;
                    int iDay = -1;
                    int iHour = -1;
                    int iMin = -1;
                    int iSec = -1;
                    try {
                        iYear = Integer.parseInt(year);
                        // months are 0..11 for TimeUtil
                        iMonth = Integer.parseInt(month) - 1;
                        iDay = Integer.parseInt(day);
                        iHour = Integer.parseInt(hour);
                        iMin = Integer.parseInt(min);
                        iSec = Integer.parseInt(sec);
                        long lastPaymentLong = TimeUtil.makeTimeMillis("PST", iYear, iMonth, iDay, iHour, iMin, iSec);

                        long diff = System.currentTimeMillis() - lastPaymentLong;
                        // Whole days by integer division, rounding down: a payment 33.9 days ago
                        // gives 33, which exceeds MONTHLY_OVERDUE_DAYS.
                        int days = (int) (diff / (1000 * 60 * 60 * 24));

                        System.out.println("***userItemID; " + node.getCode() + " username: " + node.getFirstName()
                                + " last payment date: " + node.getFax() + " paymentOptionID: " + paymentOptionID);

                        // Option 2 uses the 32-day limit; every other positive option id falls
                        // through to the 366-day limit.
                        switch (paymentOptionID) {
                            case MONTHLY_PAYMENT_OPTION_ID:
                                if (days > MONTHLY_OVERDUE_DAYS) { // monthly overdued
                                    System.out.println("***Monthly Overdued - username: " + node.getFirstName() + " last payment date: " + node.getFax()
                                            + " last order number: " + node.getPhone());
                                    // message is still empty here, so it becomes just the prefix
                                    // and the day count.
                                    message += LAST_PAYMENT_DATE_PREFIX + days + " days ago";
                                    node.setEmail(message);
                                    overdueVec.add(node);
                                }
                                break;
                            default:
                                if (days > ANNUAL_OVERDUE_DAYS) { // annual overdued
                                    System.out.println("***Annual oerdued - username: " + node.getFirstName() + " last payment date: " + node.getFax()
                                            + " last order number: " + node.getPhone());
                                    log.info("***Annual verdued - username: " + node.getFirstName() + " last payment date: " + node.getFax()
                                            + " last order number: " + node.getPhone());
                                    message += LAST_PAYMENT_DATE_PREFIX + days + " days ago";
                                    node.setEmail(message);
                                    overdueVec.add(node);
                                }
                                break;
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        message = SUBSCRIPTION_DATE_INVALID_MSG;
                        node.setEmail(message);
                        errorVec.add(node);
                    }
                }
            } else { // log the node that has missing or invalid expiration date or paymentoptionid
                // Reached for a non-positive option id or a blank subscription date. A blank date
                // adds the null text and a negative id adds the invalid-option text; an id of
                // exactly 0 with a non-blank date adds neither and leaves an empty message.
                StringBuffer sb = new StringBuffer();
                if (StringUtil.isBlank(expDate)) {
                    sb.append(SUBSCRIPTION_DATE_NULL_MSG);
                    sb.append("");
                }
                if (paymentOptionID < 0) {
                    sb.append(PAYMENT_OPTION_INVALID_MSG);
                }
                String message = sb.toString();
                node.setEmail(message);
                errorVec.add(node);
            }
        }
        if (errorVec.size() > 0) {
            System.out.println("***there are errors***");
            // Each list is mailed in a single call, and only when it is non-empty; overdue users
            // go to recipients {1, 3}, errors only to {1}.
            AdminManager.sendBillingNotificationEmail2(new int[]{1}, errorVec, "12");
        }
        if (overdueVec.size() > 0) {
            System.out.println("***there are overdued users***");
            AdminManager.sendBillingNotificationEmail2(new int[]{1, 3}, overdueVec, "13");
        }
    }


    public static void main(String[] args) {
        Vector vec = null;
        // Runs only the trial, evaluator and cancellation update; the renewal check is not started
        // from here.
        vec = loadTrialUsers();
        updateBillingStatus(vec);
    }

    /**
     * true if any of the trial status flags is set
     */
    public static boolean isInTrialStatus(StatusFlags handle) {
        // These five flags are the ones getStatusTypeCode tells apart; setLimitedStatus and
        // activateSubscription clear all of them.
        return handle.isFlag2() || handle.isFlag4096() || handle.isFlag8192() || handle.isFlag16384() || handle.isFlag524288();
    }

    /**
     * returns the status code of the first trial flag that is set, 2 if none is
     */
    public static int getStatusTypeCode(StatusFlags handle) {
        // Flags are checked in order, so the first set flag wins: with 4096 and 8192 both set, the
        // result is 4096. With flag 2 set or with none set, the result is 2 either way.
        int statusType = MONTHLY_PAYMENT_OPTION_ID;
        if (handle.isFlag2()) {
            statusType = MONTHLY_PAYMENT_OPTION_ID;
        } else if (handle.isFlag4096()) {
            statusType = 4096;
        } else if (handle.isFlag8192()) {
            statusType = 8192;
        } else if (handle.isFlag16384()) {
            statusType = 16384;
        } else if (handle.isFlag524288()) {
            statusType = 524288;
        }
        return statusType;
    }

    public static Class loadClassByName(String className) {
        try {
            // Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause,
            // so the static initializer that calls this needs no checked-exception handling.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
