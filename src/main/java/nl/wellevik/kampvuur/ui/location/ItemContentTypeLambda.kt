/*
 * Turns a per-member content-type function into an index-based one by first looking up the list
 * item at that index.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationMemberDto

class ItemContentTypeLambda(
    private val contentType: (LocationMemberDto) -> Any?,
    private val items: List<LocationMemberDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
