/*
 * Response body with one required integer field, recorded, so decoding fails when that key is
 * absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatDeliveriesReportResponse(val recorded: Int)
