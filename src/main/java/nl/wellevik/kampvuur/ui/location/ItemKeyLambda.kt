/*
 * Turns a per-member key function into an index-based one, so index 0 yields key(items[0]).
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationMemberDto

class ItemKeyLambda(
    private val key: (LocationMemberDto) -> Any,
    private val items: List<LocationMemberDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
