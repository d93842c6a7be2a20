/*
 * Serializable year with an optional month; a missing month key decodes as null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PeriodRefDto(val year: Int, val month: Int? = null)
