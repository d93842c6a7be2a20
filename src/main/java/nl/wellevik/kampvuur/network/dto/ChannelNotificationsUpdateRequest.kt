package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Request body with a map of soort-key →
 * desired AAN-state (true = activeren, false = deactiveren).
 */
@Serializable
data class ChannelNotificationsUpdateRequest(val voorkeuren: Map<String, Boolean>)
