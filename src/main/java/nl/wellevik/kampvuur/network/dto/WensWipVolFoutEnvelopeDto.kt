/*
 * Wraps that error record under a top-level detail key for decoding.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WensWipVolFoutEnvelopeDto(val detail: WensWipVolFoutDto)
