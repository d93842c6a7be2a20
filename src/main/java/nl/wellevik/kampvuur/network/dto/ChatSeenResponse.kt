/*
 * Decodes a body whose only field is an integer named seen.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatSeenResponse(val seen: Int)
