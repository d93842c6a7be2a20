package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.NotificationSoortDto

/**
 * Een kanaal is gedempt zodra minstens één standaard-ingeschakelde soort
 * in de voorkeuren expliciet op `false` staat.
 */
fun isChannelMuted(
    soorten: List<NotificationSoortDto>,
    voorkeuren: Map<String, Boolean>,
): Boolean = soorten.any { it.standaard && voorkeuren[it.key] == false }
