/*
 * Models one member record decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted optional keys become null, or false for hasPassword; id, name, role and is_lan_account
 * must be present.
 */
@Serializable
data class MemberAdminOut(
    val id: Int,
    val name: String,
    val username: String? = null,
    val role: String,
    @SerialName("is_lan_account") val isLanAccount: Boolean,
    @SerialName("disabled_at") val disabledAt: String? = null,
    @SerialName("last_login_at") val lastLoginAt: String? = null,
    @SerialName("has_password") val hasPassword: Boolean = false,
)
