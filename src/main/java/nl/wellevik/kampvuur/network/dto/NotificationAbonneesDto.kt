package nl.wellevik.kampvuur.network.dto

/**
 * The subscribers of one notification kind come in the same shape as a channel's members.
 */
typealias NotificationAbonneesDto = ChannelLedenDto
