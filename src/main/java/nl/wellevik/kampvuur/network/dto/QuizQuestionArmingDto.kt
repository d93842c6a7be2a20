/*
 * Holds the JSON payload for arming one quiz question: an optional audio snippet and option
 * images, server timestamps kept as unparsed strings, and how many members are ready out of all
 * members.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional fields default to null and counts to zero, so decoding accepts payloads that leave them
 * out; only a missing question_index makes decoding fail.
 */
@Serializable
data class QuizQuestionArmingDto(
    @SerialName("question_index") val questionIndex: Int,
    @SerialName("audio_url") val audioUrl: String? = null,
    @SerialName("snippet_start_seconds") val snippetStartSeconds: Int? = null,
    @SerialName("snippet_duration_seconds") val snippetDurationSeconds: Int? = null,
    @SerialName("option_image_urls") val optionImageUrls: List<String>? = null,
    @SerialName("armed_at") val armedAt: String? = null,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("server_now") val serverNow: String? = null,
    @SerialName("ready_count") val readyCount: Int = 0,
    @SerialName("member_count") val memberCount: Int = 0,
    @SerialName("lead_in_max_seconds") val leadInMaxSeconds: Int = 0,
)
