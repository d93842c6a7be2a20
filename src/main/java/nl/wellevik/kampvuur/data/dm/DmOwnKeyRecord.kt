package nl.wellevik.kampvuur.data.dm

import kotlinx.serialization.Serializable

/** Eigen sleutelpaar (raw, Base64) in serialiseerbare vorm. */
@Serializable
data class DmOwnKeyRecord(
    val versie: Int,
    val privateKeyRawBase64: String,
    val publicKeyRawBase64: String,
)
