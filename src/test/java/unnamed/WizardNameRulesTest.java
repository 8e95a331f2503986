package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The name rules of the registration wizard: the computer name that ComputerNamePage registers
 * (ErrorFlags.validateName, and for the NAS alliance ErrorSnippets.isValidDeviceName) and the
 * user name of the new account form (RegistrationPanel: ErrorFlags.validateUsername, and for the
 * NAS alliance EmailValidator.isValidUsername). SignupRulesTest has a user name's bad characters
 * and length.
 */
class WizardNameRulesTest {

	@Test
	void computerNames() {
		assertEquals(0, ErrorFlags.validateName("Den-2_a.b"));
		assertEquals(0x800000, ErrorFlags.validateName("   "));
		assertEquals(0, ErrorFlags.validateName("D".repeat(32)));
		assertEquals(0x1000000, ErrorFlags.validateName("D".repeat(33)));
		for (char c : ErrorSnippets.invalidNameCharacters)
			assertEquals(0x2000000, ErrorFlags.validateName("Den" + c), "refuses " + c);
		assertEquals(0x1000000 | 0x2000000, ErrorFlags.validateName("?".repeat(40)));
		// the NAS alliance's device name: letters, digits, '-' and '_', not starting with a digit
		assertTrue(ErrorSnippets.isValidDeviceName("My_Book-2"));
		assertFalse(ErrorSnippets.isValidDeviceName("2Book"));
		assertFalse(ErrorSnippets.isValidDeviceName("My Book"));
		assertFalse(ErrorSnippets.isValidDeviceName("B".repeat(33)));
	}

	@Test
	void userNames() {
		assertEquals(1, ErrorFlags.validateUsername("  "));
		assertEquals(0, ErrorFlags.validateUsername("ann.lee@example-1_x"));
		// the NAS alliance: no leading digit, only these characters
		assertTrue(EmailValidator.isValidUsername("ann_9.lee@x-y"));
		assertFalse(EmailValidator.isValidUsername("9lives"));
		assertFalse(EmailValidator.isValidUsername("ann+lee"));
	}
}
