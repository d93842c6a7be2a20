package nl.wellevik.kampvuur.network.dto

/**
 * Adds a member to an album: the same body as [ChannelLidToevoegenRequest].
 */
typealias AlbumLidToevoegenIn = ChannelLidToevoegenRequest
