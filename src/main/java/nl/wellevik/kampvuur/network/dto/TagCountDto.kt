/*
 * Serializable record pairing a tag string with its integer aantal value.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TagCountDto(val tag: String, val aantal: Int)
