package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO voor een F1-sessie. De JSON-namen zijn snake_case: `begint_op`, `eindigt_op`,
 * `soort_label` en `grand_prix`, vandaar `@SerialName`.
 */
@Serializable
data class F1SessieDto(
    val sleutel: String,
    val datum: String,
    @SerialName("begint_op") val begintOp: String,
    @SerialName("eindigt_op") val eindigtOp: String,
    val soort: String,
    val titel: String,
    @SerialName("soort_label") val soortLabel: String,
    @SerialName("grand_prix") val grandPrix: String,
    val circuit: String? = null,
    val locatie: String? = null,
    val land: String? = null,
)
