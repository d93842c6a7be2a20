/*
 * Turns a per-option content-type function into an index-based one for a lazy list by applying it
 * to items[index]; an index outside items throws.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

class OptionsListContentType(
    private val contentType: (DatePollOptionDto) -> Any?,
    private val items: List<DatePollOptionDto>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
