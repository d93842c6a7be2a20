/*
 * Kotlinx-serializable record carrying an id, a name and an integer count.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MemberCountDto(
    val id: Int,
    val name: String,
    val count: Int,
)
