/*
 * Holds one member's dated entry for kotlinx.serialization, mapping the snake_case member keys;
 * description and age default to null when absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerjaardagDto(
    @SerialName("member_id") val memberId: Int,
    @SerialName("member_name") val memberName: String,
    val date: String,
    val title: String,
    val description: String? = null,
    val age: Int? = null,
)
