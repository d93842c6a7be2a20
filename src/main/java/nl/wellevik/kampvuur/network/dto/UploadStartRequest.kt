/*
 * Serializable request body with a required filename and optional total_bytes, client_file_key and
 * deel_locatie values, each defaulting to null when not given.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploadStartRequest(
    val filename: String,
    @SerialName("total_bytes") val totalBytes: Long? = null,
    @SerialName("client_file_key") val clientFileKey: String? = null,
    @SerialName("deel_locatie") val deelLocatie: Boolean? = null
)
