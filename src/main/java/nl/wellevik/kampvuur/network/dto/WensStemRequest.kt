/*
 * Serializable request body with a required Int niveau and an optional ruil_in_wens_id that
 * decodes to null when absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WensStemRequest(
    val niveau: Int,
    @SerialName("ruil_in_wens_id") val ruilInWensId: Int? = null
)
