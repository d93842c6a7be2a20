/*
 * Serializable queue file pairing a version number with its queued messages.
 */
package nl.wellevik.kampvuur.data.chat.wachtrij

import kotlinx.serialization.Serializable

@Serializable
data class WachtrijBestand(
    val versie: Int,
    val berichten: List<WachtrijBericht>,
)
