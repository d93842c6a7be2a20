package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Opens or resumes a chunked upload; a chunk size of 0 or less means the server gave none.
 */
@Serializable
data class UploadStartResponse(
    @SerialName("upload_id") val uploadId: String,
    val offset: Long = 0,
    val hervat: Boolean = false,
    @SerialName("chunk_advies") val chunkAdvies: Long = 0,
    @SerialName("chunk_max") val chunkMax: Long = 0,
)
