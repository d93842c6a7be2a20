/*
 * ViewModel for a channel's settings screen, holding all screen data in one `MutableStateFlow`
 * that starts from the passed `ChannelDto` and is then filled in by `load()`. `load()` starts
 * separate coroutines for preferences, member counts and the pinned count, and a collector in
 * `init` mirrors this channel's spoilerwacht state. Each user action writes the state and then
 * calls a repository, either optimistically or behind a saving flag. Failures go out as one-off
 * `Error` events on a buffered channel, and every update is a read-copy-write of the current state
 * value.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.channel.ChannelLidmaatschapRepository
import nl.wellevik.kampvuur.data.channel.ChannelNotificationsRepository
import nl.wellevik.kampvuur.data.channel.ChannelRepository
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.spoilerwacht.Spoilerpoort
import nl.wellevik.kampvuur.data.spoilerwacht.SpoilerwachtRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto

/**
 * Kanaal-instellingenscherm: notificatievoorkeuren, sluimerstand,
 * spoilerwacht en profielbeheer van het kanaal.
 */
class ChannelSettingsViewModel(
    private val repository: ChannelNotificationsRepository,
    private val chatRepository: ChatRepository,
    private val membersRepository: MembersRepository,
    private val channelRepository: ChannelRepository,
    private val lidmaatschapRepository: ChannelLidmaatschapRepository,
    private val spoilerpoort: Spoilerpoort,
    private val spoilerwachtRepository: SpoilerwachtRepository,
    private val channel: ChannelDto,
    canManageProfile: Boolean,
    isAdmin: Boolean,
) : ViewModel() {

    /** Kanaal-id voor de repository-aanroepen. */
    private val channelId = channel.id

    /**
     * The initial state comes straight from the `ChannelDto`, so `kanaalLedenCount` shows
     * `channel.aantalLeden` until `getLeden` in `load()` replaces it.
     */
    private val _uiState = MutableStateFlow(
        ChannelSettingsUiState(
            channelId = channel.id,
            createdByName = channel.createdByName,
            channelDescription = channel.description,
            channelIcon = channel.icon,
            channelPosition = channel.position,
            besloten = channel.besloten,
            kanaalLedenCount = channel.aantalLeden,
            canManageProfile = canManageProfile,
            isAdmin = isAdmin,
        ),
    )
    val uiState: StateFlow<ChannelSettingsUiState> = _uiState.asStateFlow()

    /**
     * With `BUFFERED` capacity, events sent while nothing collects are kept up to the buffer size;
     * because `trySend` does not suspend, an event is lost when the buffer is full.
     */
    private val _events = Channel<ChannelSettingsEvent>(Channel.BUFFERED)
    /**
     * `receiveAsFlow` hands each event to a single collector, once, so the same error is not shown
     * twice.
     */
    val events: Flow<ChannelSettingsEvent> = _events.receiveAsFlow()

    init {
        load()
        // `standen[channelId]` is null when the map has no entry for this channel, and that null
        // is written into `spoilerwacht` as well.
        viewModelScope.launch {
            spoilerpoort.standen.collect { standen ->
                _uiState.value = _uiState.value.copy(spoilerwacht = standen[channelId])
            }
        }
    }

    /**
     * Retrying runs all of `load()` again, so the member counts and the pinned count are refetched
     * along with the preferences.
     */
    fun onRetry() = load()

    fun onToggle(key: String, value: Boolean) {
        // Only keys already present in `voorkeuren` can be toggled, and setting a key to its
        // current value sends nothing; e.g. with `{"mention": true}`, `onToggle("mention", true)`
        // returns at the next line.
        val oud = _uiState.value.voorkeuren[key] ?: return
        if (oud == value) return

        // Optimistic update: the switch flips at once, and the key stays in `savingKeys` until the
        // response arrives.
        _uiState.value = _uiState.value.copy(
            voorkeuren = _uiState.value.voorkeuren + (key to value),
            savingKeys = _uiState.value.savingKeys + key,
        )

        viewModelScope.launch {
            when (val result = repository.updatePreferences(channelId, mapOf(key to value))) {
                is ApiResult.Success -> {
                    // The whole map from the server replaces `voorkeuren`, so keys other than the
                    // toggled one can change here too.
                    _uiState.value = _uiState.value.copy(
                        voorkeuren = result.value.voorkeuren,
                        savingKeys = _uiState.value.savingKeys - key,
                    )
                    // Een toggle van 'voice_join' kan de abonnees-sectie
                    // (her)tonen — laad ze hier opnieuw.
                    if (key == "voice_join") loadAbonnees(result.value.soorten, result.value.hasVoice)
                }
                is ApiResult.Failure -> {
                    // Rollback; meld de fout.
                    _uiState.value = _uiState.value.copy(
                        voorkeuren = _uiState.value.voorkeuren + (key to oud),
                        savingKeys = _uiState.value.savingKeys - key,
                    )
                    _events.trySend(
                        ChannelSettingsEvent.Error(result.detail ?: "Kon instelling niet opslaan"),
                    )
                }
            }
        }
    }

    /**
     * Zet of hef de **spoilerwacht** voor dit kanaal op. Tijdens het opslaan
     * worden verdere aanroepen genegeerd; een mislukking geeft een foutmelding.
     */
    fun onSpoilerwachtActief(actief: Boolean) {
        // While a save is in progress, further calls are ignored.
        if (_uiState.value.spoilerwachtSaving) return
        _uiState.value = _uiState.value.copy(spoilerwachtSaving = true)
        viewModelScope.launch {
            // Success writes nothing here, because the state's `spoilerwacht` changes only through
            // the `standen` collector in `init`.
            val result = spoilerwachtRepository.zetActief(channelId, actief)
            _uiState.value = _uiState.value.copy(spoilerwachtSaving = false)
            if (result is ApiResult.Failure) {
                _events.trySend(
                    ChannelSettingsEvent.Error(
                        result.detail ?: "Kon de instelling niet opslaan",
                    ),
                )
            }
        }
    }

    /**
     * Zet dit kanaal stil voor [uren] uur. De respons bevat de nieuwe
     * sluimerstand; die wordt direct in de state gezet.
     */
    fun onSluimerPick(uren: Int) {
        // `sluimerSaving` is set but not checked, so every call sends its own request, and
        // whichever response is handled last sets `sluimer`.
        _uiState.value = _uiState.value.copy(sluimerSaving = true)
        viewModelScope.launch {
            when (val result = repository.updateSluimer(channelId, uren)) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        sluimer = result.value.sluimer,
                        sluimerSaving = false,
                    )
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(sluimerSaving = false)
                    _events.trySend(
                        ChannelSettingsEvent.Error(result.detail ?: "Kon kanaal niet stil zetten"),
                    )
                }
            }
        }
    }

    /** Hef de sluimerstand van dit kanaal op. */
    fun onSluimerClear() {
        _uiState.value = _uiState.value.copy(sluimerSaving = true)
        viewModelScope.launch {
            // The state takes whatever `sluimer` the delete response carries, rather than clearing
            // it locally.
            when (val result = repository.deleteSluimer(channelId)) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        sluimer = result.value.sluimer,
                        sluimerSaving = false,
                    )
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(sluimerSaving = false)
                    _events.trySend(
                        ChannelSettingsEvent.Error(result.detail ?: "Kon sluimering niet opheffen"),
                    )
                }
            }
        }
    }

    /**
     * Sla de kanaalgegevens op; lege beschrijving of icoon worden als `null`
     * verstuurd. Geeft het bijgewerkte kanaal terug, of `null` bij een fout.
     */
    suspend fun saveChannel(
        description: String?,
        icon: String?,
        name: String?,
        hasVoice: Boolean?,
        position: Int?,
    ): ChannelDto? {
        // This runs in the caller's coroutine, not `viewModelScope`, so `profileSaving` stays true
        // until `updateChannel` returns to the caller.
        _uiState.value = _uiState.value.copy(profileSaving = true)
        // Blank strings become null, so a description of `"  "` is sent as null; `name` is passed
        // on unchanged.
        val result = channelRepository.updateChannel(
            channelId,
            description?.takeIf { it.isNotBlank() },
            icon?.takeIf { it.isNotBlank() },
            name,
            hasVoice = hasVoice,
            position = position,
        )
        // On failure `saved` stays null, so the caller receives null and the error also goes out
        // as an event.
        var saved: ChannelDto? = null
        when (result) {
            is ApiResult.Success -> {
                // The state is read after the request has finished, so changes other coroutines
                // made in the meantime are kept.
                val snapshot = _uiState.value
                saved = result.value
                _uiState.value = snapshot.copy(
                    channelName = result.value.name,
                    channelDescription = result.value.description,
                    channelIcon = result.value.icon,
                    profileSaving = false,
                    channelPosition = result.value.position,
                    hasVoice = result.value.hasVoice,
                )
            }
            is ApiResult.Failure -> {
                _uiState.value = _uiState.value.copy(profileSaving = false)
                _events.trySend(ChannelSettingsEvent.Error(result.detail ?: "Kon kanaal niet opslaan"))
            }
        }
        return saved
    }

    /** Voice aan of uit voor dit kanaal (beheerders). */
    fun toggleVoice() {
        // `s` is captured before launch; the current description and icon are sent again, with
        // `hasVoice` inverted from that snapshot.
        val s = _uiState.value
        viewModelScope.launch {
            when (val result = channelRepository.updateChannel(channelId, s.channelDescription, s.channelIcon, hasVoice = !s.hasVoice)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(hasVoice = result.value.hasVoice)
                is ApiResult.Failure -> _events.trySend(ChannelSettingsEvent.Error(result.detail ?: "Kon kanaal niet opslaan"))
            }
        }
    }

    /** "Besloten maken" / "Openstellen". */
    fun togglePrivate() {
        viewModelScope.launch {
            // `besloten` is read when the coroutine starts, and the final value comes from the
            // server response, not from the local inversion.
            when (val result = lidmaatschapRepository.zetBesloten(channelId, !_uiState.value.besloten)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(besloten = result.value.besloten)
                is ApiResult.Failure -> _events.trySend(ChannelSettingsEvent.Error(result.detail ?: "Kon kanaal niet opslaan"))
            }
        }
    }

    /** Laad de voorkeuren, ledentellingen en het aantal vastgepinde berichten. */
    private fun load() {
        // The four requests below run independently and may finish in any order; each writes only
        // its own fields, and `isLoading` covers only the preferences request.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = repository.getPreferences(channelId)
            when (result) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        channelName = result.value.channelName,
                        hasVoice = result.value.hasVoice,
                        soorten = result.value.soorten,
                        voorkeuren = result.value.voorkeuren,
                        sluimer = result.value.sluimer,
                        error = null,
                    )
                    // Subscribers are loaded only after the preferences succeed, because the
                    // visible kinds and `hasVoice` come from that response.
                    loadAbonnees(result.value.soorten, result.value.hasVoice)
                }
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.detail ?: "Kon kanaalinstellingen niet laden",
                    )
            }
        }

        viewModelScope.launch {
            val result = membersRepository.getMembers()
            if (result is ApiResult.Success) {
                // `totalMemberCount` is the size of the full member list; a failure leaves the
                // previous value.
                _uiState.value = _uiState.value.copy(totalMemberCount = result.value.size)
            }
        }
        viewModelScope.launch {
            val result = lidmaatschapRepository.getLeden(channelId)
            if (result is ApiResult.Success) {
                // This replaces the initial count from `channel.aantalLeden` with the size of the
                // fetched member list.
                _uiState.value = _uiState.value.copy(kanaalLedenCount = result.value.leden.size)
            }
        }
        // Vastgepinde berichten alleen tellen als de spoilerpoort open is.
        if (!spoilerpoort.dicht(channelId)) {
            viewModelScope.launch {
                val result = chatRepository.getPinnedMessages(channelId)
                if (result is ApiResult.Success) {
                    _uiState.value = _uiState.value.copy(pinnedCount = result.value.size)
                }
            }
        }
    }

    /** Haal de abonnees op voor alle `abonnees_zichtbaar`-soorten. */
    private fun loadAbonnees(
        soorten: List<NotificationSoortDto>,
        hasVoice: Boolean,
    ) {
        // Kinds are kept when `abonneesZichtbaar` is set, and `voice_join` also needs voice; e.g.
        // `[A visible, voice_join visible, B hidden]` with `hasVoice = false` gives `[A]`.
        val zichtbaar = soorten.filter { soort ->
            if (!soort.abonneesZichtbaar) return@filter false
            if (soort.key == "voice_join" && !hasVoice) return@filter false
            true
        }

        // With no visible kinds, no coroutine starts and the existing `abonnees` map stays as it
        // is.
        if (zichtbaar.isEmpty()) return

        viewModelScope.launch {
            // The lists are fetched one after another, and nothing is written until all requests
            // have finished.
            val voortgang = buildMap {
                for (soort in zichtbaar) {
                    when (val result = repository.getAbonnees(channelId, soort.key)) {
                        is ApiResult.Success -> put(soort.key, result.value.leden)
                        is ApiResult.Failure -> {
                            // Mislukte lijst overslaan; ga door met de andere soorten.
                        }
                    }
                }
            }
            // Map addition merges the results: fetched keys overwrite their old lists, while
            // failed or unrequested kinds keep theirs; e.g. old `{A:[x], B:[y]}` plus `{A:[z]}`
            // gives `{A:[z], B:[y]}`.
            _uiState.value = _uiState.value.copy(abonnees = _uiState.value.abonnees + voortgang)
        }
    }
}
