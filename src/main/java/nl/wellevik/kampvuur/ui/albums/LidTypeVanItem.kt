/*
 * Maps an index to the content type that contentType gives for that album member.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumLidOut

private class LidTypeVanItem(
    private val contentType: (AlbumLidOut) -> Any?,
    private val items: List<AlbumLidOut>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
