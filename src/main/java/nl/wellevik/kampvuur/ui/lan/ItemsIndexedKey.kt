/*
 * Turns a list position into a key by passing the index and the track at that index to key.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.TrackDto

private class ItemsIndexedKey(
    private val key: (Int, @kotlin.ParameterName(name = "item") Any?) -> Any,
    private val items: List<TrackDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
