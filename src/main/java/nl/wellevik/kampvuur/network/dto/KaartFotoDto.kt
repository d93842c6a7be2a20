package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Een foto met locatie voor op de kaart. `bron` en `id` samen vormen de
 * sleutel van de foto.
 */
@Serializable
data class KaartFotoDto(
    val bron: String,
    val id: Int,
    val latitude: Double,
    val longitude: Double,
    @SerialName("foto_url") val fotoUrl: String,
    @SerialName("miniatuur_url") val miniatuurUrl: String,
    val bijschrift: String? = null,
    @SerialName("door_member_id") val doorMemberId: Int? = null,
    @SerialName("door_naam") val doorNaam: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("context_naam") val contextNaam: String? = null,
    @SerialName("kanaal_id") val kanaalId: Int? = null,
    @SerialName("bericht_id") val berichtId: Int? = null,
    @SerialName("album_id") val albumId: Int? = null,
    @SerialName("track_id") val trackId: Int? = null,
) {
    /** Sleutel in de vorm `bron:id`. */
    val sleutel: String get() = "$bron:$id"
}
