/*
 * Shows every channel with a muted marker and opens one channel's settings in place of the list,
 * within the same screen. On first composition it loads the channels, then asks for each channel's
 * notification preferences one at a time to build the muted set. While openChannelId matches a
 * loaded channel, the function renders ChannelSettingsScreen and returns early instead of drawing
 * the list. Both system back and the settings screen's back clear openChannelId, which brings the
 * list back.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.channels.ChannelSettingsScreen
import nl.wellevik.kampvuur.ui.channels.ChannelSettingsViewModel
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Per-kanaal-meldingen op één plek. Lijst alle kanalen; tik → de bestaande
 * kanaal-instellingenflow (`ChannelSettingsScreen` / `ChannelSettingsViewModel`) als één
 * nieuw navigatieniveau binnen deze subroute (intern `openChannelId`). Per rij alleen de
 * "gedempt"-indicator (afgeleid uit de standaard-voorkeur).
 */
@Composable
fun ChannelNotificationsOverviewScreen(
    container: AppContainer,
    member: SessionDto,
    onBack: () -> Unit,
) {
    // Null until getChannels succeeds, and the list shows a spinner while it is null.
    var channels by remember { mutableStateOf<List<ChannelDto>?>(null) }
    // Published only after every per-channel call has finished, so the markers all appear at once,
    // after the list itself.
    var mutedIds by remember { mutableStateOf(emptySet<Int>()) }
    // Null shows the list; a channel id shows that channel's settings.
    var openChannelId by remember { mutableStateOf<Int?>(null) }

    // Enabled only while a channel is open, so back returns to the list; otherwise back goes to
    // outer handlers.
    BackHandler(enabled = openChannelId != null) { openChannelId = null }

    LaunchedEffect(Unit) {
        val result = container.channelRepository.getChannels()
        if (result is ApiResult.Success) {
            // Set before the preference loop, so the list renders while the preferences are still
            // being fetched.
            channels = result.value
            // Markeer een kanaal als "gedempt" als een standaard-voorkeur uitstaat.
            // Best-effort per kanaal: een mislukte call laat het kanaal ongemarkeerd.
            val muted = mutableSetOf<Int>()
            result.value.forEach { channel ->
                val prefs = container.channelNotificationsRepository.getPreferences(channel.id)
                if (prefs is ApiResult.Success) {
                    val data = prefs.value
                    if (data != null) {
                        val standaardSoorten = data.soorten.filter { it.standaard }
                        // Example: default kinds a and b with voorkeuren {a: true, b: false} marks
                        // the channel. A missing key yields null, not false, so it does not mark
                        // the channel.
                        if (standaardSoorten.any { data.voorkeuren[it.key] == false }) muted += channel.id
                    }
                }
            }
            mutedIds = muted
        }
    }

    // Null when no channel is open or the id is not in the loaded list.
    val openChannel = channels?.firstOrNull { it.id == openChannelId }
    if (openChannel != null) {
        val canManage = member.role == "admin" || openChannel.createdByMemberId == member.id
        // The per-channel key gives each channel its own model. The factory runs only when no
        // model exists for that key, so openChannel and canManage are captured at first creation.
        val model: ChannelSettingsViewModel = viewModel(
            key = "settings-overview-channel-${openChannel.id}",
            factory = object : ViewModelProvider.Factory {
                // The factory ignores modelClass and always builds ChannelSettingsViewModel, hence
                // the unchecked cast.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    ChannelSettingsViewModel(
                        container.channelNotificationsRepository,
                        container.chatRepository,
                        container.membersRepository,
                        container.channelRepository,
                        container.channelLidmaatschapRepository,
                        container.spoilerpoort,
                        container.spoilerwachtRepository,
                        openChannel,
                        canManage,
                        member.role == "admin",
                    ) as T
            },
        )
        ChannelSettingsScreen(
            viewModel = model,
            onBack = { openChannelId = null },
            onChannelUpdated = { updated ->
                channels = channels?.map { if (it.id == updated.id) updated else it }
            },
        )
        // Skips the list scaffold while settings are shown.
        return
    }

    SubScreenScaffold(title = "Per kanaal", onBack = onBack) {
        val list = channels
        when {
            list == null -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
            else -> SettingsGroup(null) {
                list.forEachIndexed { index, channel ->
                    SettingsPushRow(
                        label = channel.name,
                        onClick = { openChannelId = channel.id },
                        value = mutedIds.contains(channel.id).takeIf { it }?.let { "gedempt" },
                    )
                    // Draws dividers only between rows, never after the last one.
                    if (index != list.lastIndex) SettingsRowDivider()
                }
            }
        }
    }
}
