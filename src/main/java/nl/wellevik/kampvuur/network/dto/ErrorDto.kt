package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Body of an error response. `detail` carries the message, if any.
 */
@Serializable
data class ErrorDto(val detail: String? = null)
