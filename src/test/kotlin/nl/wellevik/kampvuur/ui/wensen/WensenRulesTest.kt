/*
 * Pins pure rules of the wish form. effectiveErnst keeps a severity only for the bug kind.
 * kanVersturen is false for a blank description or while submitting. isDirty reacts to typed text
 * but not to kind, platform or vote choices.
 */
package nl.wellevik.kampvuur.ui.wensen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The wish rules: a severity only for bugs, and when a report may be sent or left. */
class WensenRulesTest {
    @Test
    fun aSeverityTravelsOnlyWithABug() {
        assertEquals("blokkerend", effectiveErnst("bug", "blokkerend"))
        assertNull(effectiveErnst("wens", "blokkerend"))
    }

    @Test
    fun aReportNeedsTitleAndDescriptionAndOnlyTypedTextMakesItDirty() {
        assertFalse(WensenCreateUiState(titel = "Crash", omschrijving = "  ").kanVersturen)
        assertFalse(WensenCreateUiState(titel = "Crash", omschrijving = "Bij openen", isSubmitting = true).kanVersturen)
        assertTrue(WensenCreateUiState(titel = "Crash", omschrijving = "Bij openen").kanVersturen)
        assertFalse(WensenCreateUiState(soort = "wens", platforms = setOf("ios"), stem = 2).isDirty())
        assertTrue(WensenCreateUiState(titel = "x").isDirty())
    }
}
