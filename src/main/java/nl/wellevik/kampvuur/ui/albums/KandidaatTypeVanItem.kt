package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.MemberOut

/**
 * Turns a list index into the content type of the candidate at that index.
 */
private class KandidaatTypeVanItem(
    private val contentType: (MemberOut) -> Any?,
    private val items: List<MemberOut>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
