/*
 * Adapts a per-birthday content-type function to the index-based form by taking items[index] and
 * applying contentType to it.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.VerjaardagDto

internal class BirthdayItemContentType(
    private val contentType: (VerjaardagDto) -> Any?,
    private val items: List<VerjaardagDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
