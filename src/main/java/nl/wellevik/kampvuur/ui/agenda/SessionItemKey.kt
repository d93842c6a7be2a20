/*
 * Index-based key adapter for sessions: invoke returns key(items[index]) and throws on an
 * out-of-range index.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.F1SessieDto

internal class SessionItemKey(
    private val key: (F1SessieDto) -> Any,
    private val items: List<F1SessieDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
