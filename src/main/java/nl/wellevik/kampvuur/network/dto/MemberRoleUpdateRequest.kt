/*
 * Serializable request body that carries one role string under the JSON key role.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MemberRoleUpdateRequest(
    val role: String,
)
