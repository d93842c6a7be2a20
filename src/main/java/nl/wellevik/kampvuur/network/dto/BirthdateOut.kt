/*
 * Serializable birthdate with the same fields as BirthdateIn; a missing year decodes as null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BirthdateOut(
    val day: Int,
    val month: Int,
    val year: Int? = null,
)
