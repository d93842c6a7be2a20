/*
 * Turns a per-birthday key function into an index-based one: invoke applies key to items[index].
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.VerjaardagDto

internal class BirthdayItemKey(
    private val key: (VerjaardagDto) -> Any,
    private val items: List<VerjaardagDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
