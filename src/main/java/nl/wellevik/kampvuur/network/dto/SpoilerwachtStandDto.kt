/*
 * Carries one record decoded from JSON with three nullable text fields.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * If their keys are missing, actief defaults to true and dicht to false.
 */
@Serializable
public data class SpoilerwachtStandDto(
    val bron: String? = null,
    val label: String? = null,
    val uitleg: String? = null,
    val actief: Boolean = true,
    val dicht: Boolean = false,
)
