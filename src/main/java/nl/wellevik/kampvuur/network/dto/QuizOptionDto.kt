package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A single quiz answer option, identified by its index. */
@Serializable
data class QuizOptionDto(
    val index: Int,
    val label: String,
    @SerialName("image_url") val imageUrl: String? = null,
)
