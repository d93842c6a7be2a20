/*
 * Serializable row for one wish; SerialName maps snake_case JSON keys onto the properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only gebeurtenis and label may be missing; if any other key is absent, decoding fails.
 */
@Serializable
data class WensNieuwsRegelDto(
    @SerialName("wens_id") val wensId: Int,
    val titel: String,
    val status: String,
    @SerialName("status_label") val statusLabel: String,
    val gebeurtenis: String? = null,
    val label: String? = null,
    @SerialName("gewisseld_op") val gewisseldOp: String,
)
