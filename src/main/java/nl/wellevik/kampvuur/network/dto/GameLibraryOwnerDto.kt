package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who owns a library game, and on which platform.
 */
@Serializable
data class GameLibraryOwnerDto(
    @SerialName("member_id") val memberId: Int,
    @SerialName("member_name") val memberName: String,
    val platform: String,
)
