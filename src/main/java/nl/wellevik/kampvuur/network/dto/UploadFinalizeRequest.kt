/*
 * Serializable request body sending one sha256 string under key sha256.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UploadFinalizeRequest(
    val sha256: String
)
