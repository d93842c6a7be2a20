/*
 * Gives every row a null content type, but an out-of-range index still throws.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.TrackDto

private class ItemsIndexedType(
    private val items: List<TrackDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        items[index].let { null }
}
