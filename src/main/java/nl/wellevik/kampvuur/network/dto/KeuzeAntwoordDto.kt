package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Keuze-antwoord op wire-vorm.
 */
@Serializable
data class KeuzeAntwoordDto(
    val sleutel: String? = null,
    val waarde: String? = null,
    val open: JsonElement? = null,
)
