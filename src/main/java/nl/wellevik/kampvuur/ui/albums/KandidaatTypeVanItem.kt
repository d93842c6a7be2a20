/*
 * Maps a list index to a content type by applying contentType to that member.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.MemberOut

private class KandidaatTypeVanItem(
    private val contentType: (MemberOut) -> Any?,
    private val items: List<MemberOut>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
