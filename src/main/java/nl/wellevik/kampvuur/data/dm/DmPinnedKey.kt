package nl.wellevik.kampvuur.data.dm

import kotlinx.serialization.Serializable

/** Vastgepinde publieke sleutel van een lid, per sleutelversie. */
@Serializable
data class DmPinnedKey(
    val memberId: Int,
    val versie: Int,
    val publicKeyRawBase64: String,
)
