/*
 * Serializable wish record; a missing onderdeel field decodes to null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WensRuilbaarDto(val id: Int, val titel: String, val onderdeel: String? = null)
