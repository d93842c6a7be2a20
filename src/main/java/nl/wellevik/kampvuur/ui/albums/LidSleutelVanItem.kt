/*
 * Maps a list index to a key by applying key to that album member.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumLidOut

private class LidSleutelVanItem(
    private val key: (AlbumLidOut) -> Any?,
    private val items: List<AlbumLidOut>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
