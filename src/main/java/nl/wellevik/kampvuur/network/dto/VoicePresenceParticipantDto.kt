package nl.wellevik.kampvuur.network.dto

/**
 * A participant in a voice channel has the same shape as [VoiceParticipantDto].
 */
typealias VoicePresenceParticipantDto = VoiceParticipantDto
