/*
 * Maps one search result's snake_case JSON keys onto Kotlin properties for kotlinx.serialization
 * decoding.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires only videoId and title; missing keys leave the other fields null or false.
 */
@Serializable
data class YoutubeSearchResultDto(
    @SerialName("video_id") val videoId: String,
    val title: String,
    @SerialName("channel_title") val channelTitle: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("al_in_lijst") val alInLijst: Boolean = false,
    @SerialName("al_in_wachtrij") val alInWachtrij: Boolean = false,
    @SerialName("track_id") val trackId: Int? = null
)
