/*
 * Serializable Giphy pick request: giphyId is written as giphy_id, kind defaults to gif.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GiphyPickRequest(
    @SerialName("giphy_id") val giphyId: String,
    val kind: String = "gif",
)
