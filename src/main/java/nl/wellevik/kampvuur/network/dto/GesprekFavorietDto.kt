/*
 * Serializable holder of a favourite flag with a count and maximum.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GesprekFavorietDto(val favoriet: Boolean, val aantal: Int, val maximum: Int)
