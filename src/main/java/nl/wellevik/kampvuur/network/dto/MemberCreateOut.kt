/*
 * Serializable member-creation result, including a role and a temporary password.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemberCreateOut(
    val id: Int,
    val name: String,
    val username: String? = null,
    val role: String,
    // Snake_case on the wire, camelCase here.
    @SerialName("temporary_password") val temporaryPassword: String,
)
