package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The billing batch and the trial, expiry and status flag rules it rests on. */
class BillingTest {
	private static final long DAY = 24L * 3600 * 1000;

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	@Test
	void batchMovesOnlyExpiredTrialsToLimited() throws Exception {
		long now = System.currentTimeMillis();
		int expired = WebTestSupport.createUser("trialold", "pw1234", "a@example.test", 2, now - 31 * DAY);
		int running = WebTestSupport.createUser("trialnew", "pw1234", "b@example.test", 2, now - 29 * DAY);
		int extended = WebTestSupport.createUser("trialext", "pw1234", "c@example.test", 2, now - 31 * DAY);
		Connection c = ConnectionManager2.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement("update useritem set expiration=? where useritemid=?");
			ps.setLong(1, now + 5 * DAY);
			ps.setInt(2, extended);
			ps.executeUpdate();
			c.commit();
		} finally {
			ConnectionManager2.releaseConnection(c);
		}

		// the batch reads the users through the slave pool of the shipped settings
		BillingStatusUtil.main(null);

		StatusFlags old = UserItemQueries.getUserStatus(expired);
		assertTrue(old.isFlag32());
		assertFalse(BillingStatusUtil.isInTrialStatus(old));
		assertEquals(2, UserItemQueries.getStatus(running));
		assertEquals(2, UserItemQueries.getStatus(extended));
	}

	@Test
	void trialEndsAfterItsLengthFromSignup() {
		long now = System.currentTimeMillis();
		StatusFlags trial = new StatusFlags(2);
		assertFalse(BillingStatusUtil.isSignupPeriodOver(now - 30 * DAY + 60000, trial, -1));
		assertTrue(BillingStatusUtil.isSignupPeriodOver(now - 30 * DAY - 60000, trial, -1));
		StatusFlags trial45 = new StatusFlags(4096);
		assertEquals(1000L + 45 * DAY, PaymentTransactionProcessor.computeExpireTime(1000L, trial45, -1));
		assertFalse(BillingStatusUtil.isSignupPeriodOver(now - 44 * DAY, trial45, -1));
	}

	@Test
	void limitedStatusClearsEveryTrialAndActiveFlag() {
		StatusFlags flags = new StatusFlags(2 | 64 | 4096 | 524288 | 16 | 512);
		BillingStatusUtil.setLimitedStatus(flags);
		assertEquals(32 | 512, flags.getFlags());
		assertEquals(4096, BillingStatusUtil.getStatusTypeCode(new StatusFlags(4096 | 16384)));
		assertEquals(2, BillingStatusUtil.getStatusTypeCode(new StatusFlags(0)));
	}
}
