package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.MemberOut

/** Geeft de sleutel van het item op de gegeven index. */
private class KandidaatSleutelVanItem(
    private val key: (MemberOut) -> Any?,
    private val items: List<MemberOut>,
) : (Int) -> Any? {
    /**
     * Turns a list index into the caller's key for the candidate at that index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
