package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Envelope-wrapper om [WensStemFoutDto], als `{"detail": {...}}`.
 */
@Serializable
data class WensStemFoutEnvelopeDto(
    val detail: WensStemFoutDto,
)
