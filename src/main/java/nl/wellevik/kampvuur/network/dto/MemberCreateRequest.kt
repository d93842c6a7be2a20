/*
 * Request body for creating a member; only the name is required.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MemberCreateRequest(
    val name: String,
    val username: String? = null,
    val role: String = "gast",
)
