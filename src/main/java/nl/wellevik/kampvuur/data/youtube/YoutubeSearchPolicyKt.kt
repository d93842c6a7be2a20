/*
 * Converts search-result DTOs into screen candidates field by field, carrying the list and queue
 * flags over, and roughly checks whether typed input is a link rather than a search term.
 */
@file:JvmName("YoutubeSearchPolicyKt")

package nl.wellevik.kampvuur.data.youtube

import nl.wellevik.kampvuur.network.dto.YoutubeSearchResultDto

fun YoutubeSearchResultDto.toCandidate(): YoutubeCandidate =
    YoutubeCandidate(
        videoId = videoId,
        title = title,
        channelTitle = channelTitle,
        durationSeconds = durationSeconds,
        thumbnailUrl = thumbnailUrl,
        alreadyInList = alInLijst,
        alreadyQueued = alInWachtrij,
    )

/** Een link-kludge, geen echt URL-oordeel: genoeg om "plak deze link" te vangen. */
fun looksLikeYoutubeLink(input: String): Boolean {
    val trimmed = input.trim()
    // Any http or https prefix, in any case, returns true, even for non-YouTube URLs.
    if (trimmed.startsWith(prefix = "http://", ignoreCase = true) ||
        trimmed.startsWith(prefix = "https://", ignoreCase = true)
    ) {
        return true
    }
    // Otherwise a marker anywhere in the text matches, so "m.youtube.com/x" returns true.
    return LINK_MARKERS.any { marker -> trimmed.contains(marker, ignoreCase = true) }
}

private val LINK_MARKERS = listOf("youtube.com/", "youtu.be/")
