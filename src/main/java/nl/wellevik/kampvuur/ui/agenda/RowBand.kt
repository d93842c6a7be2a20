package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate

/** A horizontal band spanning columns [startCol]..[endCol] within one row, covering [dates]. */
internal data class RowBand(
    val startCol: Int,
    val endCol: Int,
    val roundedStart: Boolean,
    val roundedEnd: Boolean,
    val dates: Set<LocalDate>,
) {
    /**
     * Membership is by the dates set only; startCol and endCol are not consulted.
     */
    fun containsDate(date: LocalDate): Boolean = date in dates
}
