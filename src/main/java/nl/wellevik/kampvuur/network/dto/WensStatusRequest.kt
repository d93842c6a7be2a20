package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Verzoek om de status van een wens te wijzigen. Velden die op hun default staan
 * worden standaard niet meegestuurd.
 */
@Serializable
data class WensStatusRequest(
    val status: String,
    @SerialName("reden") val afwijzingReden: String? = null,
    val release: String? = null,
    @SerialName("duplicate_of_id") val duplicateOfId: Int? = null,
    val forceer: Boolean = false,
)
