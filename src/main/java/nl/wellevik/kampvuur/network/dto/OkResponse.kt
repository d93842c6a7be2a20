/*
 * Serializable reply; an absent ok decodes as true, and absent queued and message decode as null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(
    val ok: Boolean = true,
    val queued: Boolean? = null,
    val message: String? = null,
)
