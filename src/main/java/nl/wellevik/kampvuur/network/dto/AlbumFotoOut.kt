package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A photo in an album, with its thumbnail and who uploaded it.
 */
@Serializable
data class AlbumFotoOut(
    val id: Int,
    @SerialName("foto_url") val fotoUrl: String,
    @SerialName("miniatuur_url") val miniatuurUrl: String,
    val bijschrift: String? = null,
    @SerialName("uploaded_by_member_id") val uploadedByMemberId: Int,
    @SerialName("uploaded_by_naam") val uploadedByNaam: String,
    @SerialName("created_at") val createdAt: String,
)
