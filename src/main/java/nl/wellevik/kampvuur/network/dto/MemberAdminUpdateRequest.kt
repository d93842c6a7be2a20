/*
 * Both fields default to null, so a caller may set name, username, or both.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MemberAdminUpdateRequest(
    val name: String? = null,
    val username: String? = null,
)
