/*
 * Serializable request body that carries only the besloten flag.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChannelBeslotenRequest(val besloten: Boolean)
