package unnamed;

import java.util.Hashtable;

/**
 * Trial and expiry times of accounts. A trial runs for the days that TRIAL_LENGTH_DAYS gives its
 * status code (BillingStatusUtil.getStatusTypeCode); an expiration stored on the user item (set
 * by an administrator) replaces the computed one; evaluator accounts (flag 16) share the date
 * of the MIONET_PREFERRED_EXPIRATION_DATE property. Payments themselves are the payment
 * provider's and are not taken here.
 */
public class PaymentTransactionProcessor {
	public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Trial length in days by status code. */
	public static final Hashtable TRIAL_LENGTH_DAYS = new Hashtable();
	static {
		TRIAL_LENGTH_DAYS.put(new Integer(2), new Integer(30));
		TRIAL_LENGTH_DAYS.put(new Integer(4096), new Integer(45));
		TRIAL_LENGTH_DAYS.put(new Integer(8192), new Integer(60));
		TRIAL_LENGTH_DAYS.put(new Integer(16384), new Integer(90));
		TRIAL_LENGTH_DAYS.put(new Integer(524288), new Integer(365));
	}

	/**
	 * When the account of userItemId stops: its stored expiration if it has one; for an evaluator
	 * the default expire time; for a trial, startTime plus the trial's length; else startTime.
	 */
	public static long computeExpireTime(long startTime, StatusFlags flags, int userItemId) {
		if (userItemId > 0) {
			long stored = UserItemQueries.getExpiration(userItemId);
			if (stored > 0) return stored;
		}
		if (flags.isFlag16()) return getDefaultExpireTime();
		if (BillingStatusUtil.isInTrialStatus(flags)) {
			Integer days = (Integer) TRIAL_LENGTH_DAYS.get(new Integer(BillingStatusUtil.getStatusTypeCode(flags)));
			return startTime + days.intValue() * DAY_MILLIS;
		}
		return startTime;
	}

	/** The evaluators' expiry date, 0 (long past) when the property is not set. */
	public static long getDefaultExpireTime() {
		String date = new AppSettings().getProperty(AppSettings.MIONET_PREFERRED_EXPIRATION_DATE_KEY, null);
		try {
			return BillingStatusUtil.parseTimestamp(date);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
