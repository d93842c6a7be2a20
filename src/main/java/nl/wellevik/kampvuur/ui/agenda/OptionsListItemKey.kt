/*
 * Maps a list index to the key of the option at that position by applying key to items[index]; the
 * key it returns is never null.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

class OptionsListItemKey(
    private val key: (DatePollOptionDto) -> Any,
    private val items: List<DatePollOptionDto>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
