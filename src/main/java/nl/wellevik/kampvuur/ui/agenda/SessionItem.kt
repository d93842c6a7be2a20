/*
 * Renders the session at a lazy-list index with F1DayCard; unlike birthday items, it needs no
 * member list or click handler.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.network.dto.F1SessieDto

internal class SessionItem(
    private val items: List<F1SessieDto>
) {
    @Composable
    operator fun LazyItemScope.invoke(
        index: Int
    ) {
        val it = items[index]
        F1DayCard(
            sessie = it
        )
    }
}
