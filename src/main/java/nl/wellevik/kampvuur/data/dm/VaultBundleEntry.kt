package nl.wellevik.kampvuur.data.dm

import kotlinx.serialization.Serializable

/** Eén sleutelpaar in de vault-bundel. */
@Serializable
internal data class VaultBundleEntry(
    val publiekeSleutel: String,
    val privateSleutel: String,
)
