/*
 * Checks the three password helpers at their edges: an inclusive minimum of twelve characters, a
 * match check that refuses empty input, and a reuse check that needs a current password.
 */
package nl.wellevik.kampvuur.data.session

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the password-setup screen checks before it sends anything. */
class PasswordPolicyTest {

    @Test
    fun lengthIsAnInclusiveMinimumOfTwelve() {
        assertTrue(meetsPasswordLengthRequirement("a".repeat(12)))
        assertFalse(meetsPasswordLengthRequirement("a".repeat(11)))
    }

    @Test
    fun emptyPasswordsNeverMatch() {
        // Two empty entries are not a match, and the compare is case-sensitive.
        assertFalse(passwordsMatch("", ""))
        assertFalse(passwordsMatch("geheim-wachtwoord", "geheim-wachtwoorD"))
        assertTrue(passwordsMatch("geheim-wachtwoord", "geheim-wachtwoord"))
    }

    @Test
    fun reuseNeedsAKnownCurrentPassword() {
        assertFalse(isReusingCurrentPassword(null, "geheim-wachtwoord"))
        // A null or empty current password never counts as reuse.
        assertFalse(isReusingCurrentPassword("", ""))
        assertTrue(isReusingCurrentPassword("geheim-wachtwoord", "geheim-wachtwoord"))
    }
}
