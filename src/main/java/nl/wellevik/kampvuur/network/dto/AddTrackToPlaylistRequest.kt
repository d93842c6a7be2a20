package nl.wellevik.kampvuur.network.dto

/**
 * Adds a track to a playlist: the same body as [StartPlayRequest], one `track_id`.
 */
typealias AddTrackToPlaylistRequest = StartPlayRequest
