package nl.wellevik.kampvuur.network.dto

/**
 * Joins or leaves an album: the same body as [ChannelLidmaatschapRequest].
 */
typealias AlbumLidmaatschapIn = ChannelLidmaatschapRequest
