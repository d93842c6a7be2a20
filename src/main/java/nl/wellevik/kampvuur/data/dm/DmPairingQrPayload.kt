package nl.wellevik.kampvuur.data.dm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** QR-payload met de koppel-id en apparaatsleutel voor het koppelen van een apparaat. */
@Serializable
data class DmPairingQrPayload(
    @SerialName("koppel_id") val koppelId: String,
    @SerialName("apparaat_sleutel") val apparaatSleutel: String,
)
