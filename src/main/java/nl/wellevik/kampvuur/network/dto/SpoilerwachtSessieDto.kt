/*
 * Carries one record decoded from JSON, and any absent key leaves its field null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key begint_op fills begintOp, which is kept as an unparsed string.
 */
@Serializable
public data class SpoilerwachtSessieDto(
    val label: String? = null,
    val groep: String? = null,
    @SerialName("begint_op") val begintOp: String? = null,
)
