/*
 * Serializable DTO that maps the JSON key member_id to memberId alongside naam, niveau and label;
 * none has a default, so decoding needs all four.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WensStemmerDto(
    @SerialName("member_id") val memberId: Int,
    val naam: String,
    val niveau: Int,
    val label: String
)
