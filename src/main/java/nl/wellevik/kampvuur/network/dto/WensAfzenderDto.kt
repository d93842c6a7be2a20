package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires only naam; absent ids become null, and absent is_bot becomes false.
 */
@Serializable
data class WensAfzenderDto(
    /** Member-id van de afzender, indien bekend. */
    @SerialName("member_id") val memberId: Int? = null,
    /** Bot-id van de afzender, indien bekend. */
    @SerialName("bot_id") val botId: Int? = null,
    /** Naam van de afzender. */
    val naam: String,
    /** true als de afzender een bot is. */
    @SerialName("is_bot") val isBot: Boolean = false,
)
