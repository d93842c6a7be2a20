package nl.wellevik.kampvuur.data.tags

import kotlinx.serialization.Serializable

/** Eén tag met het aantal berichten dat 'm voert. */
@Serializable
data class TagCount(val tag: String, val aantal: Int)
