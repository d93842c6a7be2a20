package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a member shares their location.
 */
@Serializable
enum class LocationMode {
    /**
     * The serial names are the wire values; renaming a constant keeps them.
     */
    @SerialName("never") NEVER,
    @SerialName("always") ALWAYS,
}
