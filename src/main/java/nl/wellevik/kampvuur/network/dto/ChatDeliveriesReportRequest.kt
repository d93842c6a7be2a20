/*
 * Request body that carries integer message IDs, serialized under the JSON key message_ids.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatDeliveriesReportRequest(
    @SerialName("message_ids") val messageIds: List<Int>,
)
