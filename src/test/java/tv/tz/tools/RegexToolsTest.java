/*
 * Checks that isEmailCorrect accepts a dotted, plus-tagged address with a multi-part domain, and
 * rejects a dotless domain, a space, an empty local part and a doubled at sign.
 */
package tv.tz.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RegexToolsTest {

	@Test
	void acceptsPlainAddressesOnly() {
		assertTrue(RegexTools.isEmailCorrect("ivan.petrov+tv@mail.example.ru"));
		assertFalse(RegexTools.isEmailCorrect("ivan.petrov@localhost"));
		assertFalse(RegexTools.isEmailCorrect("ivan petrov@mail.ru"));
		assertFalse(RegexTools.isEmailCorrect("@mail.ru"));
		assertFalse(RegexTools.isEmailCorrect("ivan@@mail.ru"));
	}
}
