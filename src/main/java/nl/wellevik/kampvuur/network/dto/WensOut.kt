/*
 * Holds one record decoded from JSON with kotlinx.serialization, with nested objects decoded
 * through WensAfzenderDto and, when present, WensBronDto. It is a plain data class with no
 * behaviour, so equality, copy and toString come from the data-class rules over every property.
 * Keys in snake_case are mapped to camelCase properties by SerialName.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without a default value (id, soort, titel, status, statusLabel, gemeldDoor,
 * createdAt, statusChangedAt) must be present in the input, or decoding throws
 * MissingFieldException. Every other property falls back to its default when its key is absent.
 * For example, a missing "stemmen_totaal" becomes 0 and a missing "platforms" becomes an empty
 * list.
 */
@Serializable
data class WensOut(
    val id: Int,
    val soort: String,
    val titel: String,
    val status: String,
    @SerialName("status_label") val statusLabel: String,
    val ernst: String? = null,
    val onderdeel: String? = null,
    val platforms: List<String> = emptyList(),
    @SerialName("gemeld_door") val gemeldDoor: WensAfzenderDto,
    @SerialName("created_at") val createdAt: String,
    @SerialName("status_changed_at") val statusChangedAt: String,
    @SerialName("dagen_open") val dagenOpen: Int = 0,
    @SerialName("blijft_liggen") val blijftLiggen: Boolean = false,
    val positie: Int? = null,
    val score: Int = 0,
    @SerialName("stemmen_per_niveau") val stemmenPerNiveau: Map<String, Int> = emptyMap(),
    @SerialName("stemmen_totaal") val stemmenTotaal: Int = 0,
    @SerialName("jouw_stem") val jouwStem: Int? = null,
    @SerialName("volgt_je") val volgtJe: Boolean = false,
    @SerialName("ook_last_van_aantal") val ookLastVanAantal: Int = 0,
    @SerialName("jij_hebt_ook_last") val jijHeeftOokLast: Boolean = false,
    @SerialName("reacties_aantal") val reactiesAantal: Int = 0,
    @SerialName("bijlagen_aantal") val bijlagenAantal: Int = 0,
    @SerialName("live_at") val liveAt: String? = null,
    val release: String? = null,
    @SerialName("afwijzing_reden") val afwijzingReden: String? = null,
    @SerialName("duplicate_of_id") val duplicateOfId: Int? = null,
    val bron: WensBronDto? = null,
    @SerialName("mag_stemmen") val magStemmen: Boolean = false,
    @SerialName("mag_reageren") val magReageren: Boolean = false,
    @SerialName("mag_heropenen") val magHeropenen: Boolean = false,
    @SerialName("mag_bewerken") val magBewerken: Boolean = false,
    @SerialName("mag_terugdraaien") val magTerugdraaien: Boolean = false,
    @SerialName("is_dicht") val isDicht: Boolean = false,
)
