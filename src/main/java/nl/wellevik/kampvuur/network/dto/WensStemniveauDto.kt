/*
 * Serializable level record; niveau and label are required, gebruikt defaults to 0, and maximum
 * and over default to null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WensStemniveauDto(
    val niveau: Int,
    val label: String,
    val gebruikt: Int = 0,
    val maximum: Int? = null,
    val over: Int? = null
)
