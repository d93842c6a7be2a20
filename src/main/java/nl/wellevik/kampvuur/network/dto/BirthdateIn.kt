/*
 * Serializable birthdate with required day and month; year is optional and decodes as null when
 * absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BirthdateIn(
    val day: Int,
    val month: Int,
    val year: Int? = null,
)
