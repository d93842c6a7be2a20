/*
 * A kotlinx-serializable reply that carries two integer counts, apparaten and geslaagd.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AnnounceResponse(
    val apparaten: Int,
    val geslaagd: Int,
)
