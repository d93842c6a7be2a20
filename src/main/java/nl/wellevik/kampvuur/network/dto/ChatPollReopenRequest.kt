/*
 * Models a JSON body with one optional closes_at string, null by default.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatPollReopenRequest(
    @SerialName("closes_at") val closesAt: String? = null,
)
