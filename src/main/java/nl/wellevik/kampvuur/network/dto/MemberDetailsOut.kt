/*
 * Member details as returned by the server, mapping snake_case serial names onto camelCase
 * properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except the id and name defaults to null when its key is missing.
 */
@Serializable
data class MemberDetailsOut(
    @SerialName("member_id") val memberId: Int,
    @SerialName("member_name") val memberName: String,
    val address: AddressOut? = null,
    val birthdate: BirthdateOut? = null,
    val age: Int? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
