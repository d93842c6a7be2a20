/*
 * Checks onderRuimte. Outside full screen, the bottom space is the bar height while the keyboard
 * is closed and the keyboard height while it is open. In full screen only the keyboard counts, so
 * the space drops to zero when the keyboard is closed.
 */
package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

/** The bottom space the shell keeps free under the content. */
class BalkRuimteTest {

    @Test
    fun bottomSpaceIsBarOrKeyboardAndOnlyKeyboardInFullScreen() {
        assertEquals(72.dp, onderRuimte(72.dp, 0.dp, volledigScherm = false))
        assertEquals(300.dp, onderRuimte(72.dp, 300.dp, volledigScherm = false))
        assertEquals(0.dp, onderRuimte(72.dp, 0.dp, volledigScherm = true))
        assertEquals(300.dp, onderRuimte(72.dp, 300.dp, volledigScherm = true))
    }
}
