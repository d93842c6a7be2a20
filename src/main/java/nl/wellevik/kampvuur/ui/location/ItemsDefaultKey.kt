package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationMemberDto

// Default content type for list items: none.
object ItemsDefaultKey : (LocationMemberDto) -> Any? {
    /**
     * Returning null for every item puts all members under one content type.
     */
    override fun invoke(item: LocationMemberDto): Any? = null
}
