package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;

/**
 * The client's plan gate: an account that the billing run set to limited (32) is refused
 * sharing, moving and the connect/security items; a trial or an active account is not.
 */
class AccountPlanTest {

	@Test
	void limitedAccountIsRefusedWhatTheFreePlanLacks() {
		Person person = new Person();
		person.flags = StatusFlags.FLAG_32;
		AccountPlan limited = person.getPlan();
		assertTrue(limited.isFree());
		assertFalse(limited.allowsSharing());
		assertFalse(limited.isEnabled());
		assertFalse(limited.getLastName());
		assertFalse(person.getSharing().isShareAllowed());

		AccountPlan trial = new AccountPlan(StatusFlags.FLAG_8192);
		assertFalse(trial.isFree());
		assertTrue(trial.allowsSharing());
		assertTrue(trial.isPaidTier3());
		assertFalse(trial.isPaidTier1());

		AccountPlan active = new AccountPlan(StatusFlags.FLAG_64);
		assertTrue(active.allowsSharing());
		assertFalse(active.isPaidTier1() || active.isPaidTier2() || active.isPaidTier3()
				|| active.isPaidTier4() || active.isPaidTier5());
	}

	/** Another person's share waits for its owner's upgrade (canMove: the "their stuff" list asks for it) when the owner is on the free plan, and opens on a trial. */
	@Test
	void aFreeOwnersShareWaitsForTheUpgrade() {
		TheApp.setTopLevelClass(new ServerSettings() {
			public int getApplicationType() { return 5; }
			public String getInitialAlliance() { return "A1"; }
			public String getSecurityServerURL() { return ""; }
			public boolean isExitPending() { return false; }
		});
		Person owner = new Person();
		owner.setPersonId(9801);
		owner.flags = StatusFlags.FLAG_32;
		GroupNode computer = new GroupNode();
		computer.owner = owner;
		ShareItem share = new ShareItem();
		share.type = 14;
		share.parent = computer;
		assertTrue(share.canMove());
		owner.flags = StatusFlags.FLAG_2;
		assertFalse(share.canMove());
	}
}
