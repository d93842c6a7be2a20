/*
 * Holds one key string that kotlinx.serialization reads and writes under the field name
 * apparaat_sleutel.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DmKoppelStartIn(
    /** Sleutel van het apparaat. */
    @SerialName("apparaat_sleutel") val apparaatSleutel: String,
)
