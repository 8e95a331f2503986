package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The gate in front of the trial and limited-account notice (MainUserApp.showBonusFeaturesFrame):
 * it opens for the alliances whose notice texts TrialExpiredFrame has, and for no other.
 */
class TrialGateTest {

	@AfterEach
	void reset() {
		UiTheme.setAlliance(null);
	}

	@Test
	void noticeOnlyForItsAlliances() {
		String[] gated = { "AWDNAS", "AWDMBOFFICE", "AWDPP3" };
		for (int i = 0; i < gated.length; i++) {
			UiTheme.setAlliance(gated[i]);
			assertTrue(FeatureGate.shouldShowBonusFrame(), gated[i]);
		}
		String[] others = { "A1", "AWD", "AWDDAS", "awdnas" };
		for (int i = 0; i < others.length; i++) {
			UiTheme.setAlliance(others[i]);
			assertFalse(FeatureGate.shouldShowBonusFrame(), others[i]);
		}
		// the NAS features are the NAS alliance's alone
		UiTheme.setAlliance("AWDNAS");
		assertTrue(FeatureGate.isEnabled());
		UiTheme.setAlliance("AWDMBOFFICE");
		assertFalse(FeatureGate.isEnabled());
	}
}
