/*
 * Lets a per-session content-type function be called by index, through contentType(items[index]).
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.F1SessieDto

internal class SessionItemContentType(
    private val contentType: (F1SessieDto) -> Any?,
    private val items: List<F1SessieDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
