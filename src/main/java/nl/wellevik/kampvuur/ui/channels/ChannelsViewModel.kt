package nl.wellevik.kampvuur.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.channel.ChannelLidmaatschapRepository
import nl.wellevik.kampvuur.data.channel.ChannelRepository
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.spoilerwacht.Spoilerpoort
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.voice.VoiceRepository

/** Het interval tussen twee stille verversingen van de kanaal-lijst. */
private const val POLL_INTERVAL_MS = 15_000L

/**
 * De kanaal-lijst, gedeeld tussen de Praat-tab en de navigatie (badge, Haard-zoeken): kanalen,
 * vermeldingen, voice-aanwezigheid, spoilerpoorten, meedoen en aanmaken.
 */
class ChannelsViewModel(
    private val channelRepository: ChannelRepository,
    private val lidmaatschapRepository: ChannelLidmaatschapRepository,
    private val chatRepository: ChatRepository,
    private val voiceRepository: VoiceRepository,
    private val spoilerpoort: Spoilerpoort,
    private val currentMemberId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChannelsUiState())
    val uiState: StateFlow<ChannelsUiState> = _uiState.asStateFlow()

    /** Het kanaal dat nu open staat; berichten daarin tellen niet als vermelding. */
    private var openChannelId: Int? = null

    /** De kanalen waarop de lijst geabonneerd is, zodat een vermelding erin binnenkomt. */
    private val geabonneerd = mutableSetOf<Int>()

    init {
        viewModelScope.launch {
            laad()
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) { laad(stil = true) }
        }
        viewModelScope.launch {
            spoilerpoort.standen.collect { standen ->
                _uiState.update { s -> s.copy(spoilerpoortDichtIds = standen.filterValues { it.dicht }.keys) }
                synchroniseerAbonnementen()
            }
        }
        // Een bericht dat jou (of iedereen) noemt, in een kanaal dat niet open staat.
        viewModelScope.launch {
            chatRepository.observeAnyMessage().collect { bericht ->
                val genoemd = bericht.mentionsEveryone || currentMemberId in bericht.mentionedMemberIds
                if (genoemd && bericht.memberId != currentMemberId && bericht.channelId != openChannelId) {
                    _uiState.update { it.copy(mentionedChannelIds = it.mentionedChannelIds + bericht.channelId) }
                }
            }
        }
    }

    /** "Opnieuw proberen" na een laadfout. */
    fun onRetry() {
        viewModelScope.launch { laad() }
    }

    /**
     * Haalt kanalen en voice-aanwezigheid op. Stil = zonder laad-toestand, en een fout laat de
     * lijst staan.
     */
    private suspend fun laad(stil: Boolean = false) {
        if (!stil) _uiState.update { it.copy(isLoading = true, error = null) }
        // Captured before the request, so a list that was fetched before a newer gate state
        // arrived does not overwrite it.
        val generatie = spoilerpoort.generatie()
        when (val result = channelRepository.getChannels()) {
            is ApiResult.Success -> {
                spoilerpoort.onKanalenGeladen(result.value, generatie)
                _uiState.update { it.copy(isLoading = false, error = null, channels = result.value) }
                synchroniseerAbonnementen()
            }
            is ApiResult.Failure -> _uiState.update {
                if (stil) it.copy(isLoading = false)
                else it.copy(isLoading = false, error = result.detail ?: "Kon de kanalen niet laden")
            }
        }
        val presence = voiceRepository.getPresence()
        if (presence is ApiResult.Success) {
            _uiState.update { s ->
                s.copy(voiceParticipantsByChannelId = presence.value.channels.associate { it.id to it.participants })
            }
        }
    }

    /** Abonneert op elk kanaal dat niet achter een dichte spoilerpoort staat, en zegt de rest op. */
    private fun synchroniseerAbonnementen() {
        val wijziging = bepaalAbonnementen(_uiState.value.channels.map { it.id }, geabonneerd.toSet(), spoilerpoort::dicht)
        wijziging.erbij.forEach(chatRepository::subscribeToChannel)
        wijziging.eraf.forEach(chatRepository::unsubscribeFromChannel)
        geabonneerd += wijziging.erbij
        geabonneerd -= wijziging.eraf
    }

    override fun onCleared() {
        geabonneerd.forEach(chatRepository::unsubscribeFromChannel)
    }

    /** Een kanaal gaat open: het telt niet langer als ongelezen of genoemd. */
    fun onChannelOpened(channelId: Int) {
        openChannelId = channelId
        zetGelezen(channelId)
    }

    /** Het open kanaal is gesloten: ververs de lijst stil. */
    fun onChannelClosed() {
        openChannelId = null
        viewModelScope.launch { laad(stil = true) }
    }

    /** "Markeer als gelezen" vanuit de lijst. */
    fun onMarkChannelRead(channelId: Int) {
        zetGelezen(channelId)
        viewModelScope.launch {
            chatRepository.markChannelRead(channelId)
            chatRepository.markMentionsRead(channelId)
        }
    }

    private fun zetGelezen(channelId: Int) {
        _uiState.update { s ->
            s.copy(
                channels = s.channels.map { if (it.id == channelId) it.copy(unreadCount = 0) else it },
                mentionedChannelIds = s.mentionedChannelIds - channelId,
            )
        }
    }

    fun onToggleAndereKanalen() {
        _uiState.update { it.copy(andereKanalenOpen = !it.andereKanalenOpen) }
    }

    /** Meedoen met een open kanaal uit "Andere kanalen"; een tweede tik tijdens het verzoek telt niet. */
    fun onJoinChannel(channelId: Int) {
        if (channelId in _uiState.value.lidmaatschapBezigIds) return
        _uiState.update { it.copy(lidmaatschapBezigIds = it.lidmaatschapBezigIds + channelId) }
        viewModelScope.launch {
            val result = lidmaatschapRepository.zetLidmaatschap(channelId, true)
            _uiState.update { it.copy(lidmaatschapBezigIds = it.lidmaatschapBezigIds - channelId) }
            if (result is ApiResult.Success) {
                onLidmaatschapGewijzigd(channelId, result.value.lid, result.value.aantalLeden)
            }
        }
    }

    /** Een lidmaatschap veranderde (hier of in de chat): werk dat kanaal in de lijst bij. */
    fun onLidmaatschapGewijzigd(channelId: Int, lid: Boolean, aantalLeden: Int) {
        _uiState.update { s ->
            s.copy(channels = s.channels.map { if (it.id == channelId) it.copy(lid = lid, aantalLeden = aantalLeden) else it })
        }
    }

    /** Een kanaal werd bewerkt (instellingen): vervang het en sorteer opnieuw. */
    fun onChannelUpdated(channel: nl.wellevik.kampvuur.network.dto.ChannelDto) {
        _uiState.update { it.copy(channels = replaceAndResortChannels(it.channels, channel)) }
    }

    /** De spoilerpoort van een kanaal is geopend: haal de lijst (met de nieuwe stand) opnieuw op. */
    fun onSpoilerpoortGeopend() {
        viewModelScope.launch { laad(stil = true) }
    }

    /** "Aanmaken" in de nieuw-kanaal-dialoog; de naam gaat ongewijzigd mee. */
    fun onCreate(naam: String, metVoice: Boolean, besloten: Boolean) {
        viewModelScope.launch {
            when (val result = channelRepository.createChannel(naam, metVoice, besloten)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(channels = replaceAndResortChannels(it.channels.filter { c -> c.id != result.value.id } + result.value, result.value))
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(error = result.detail ?: "Kon het kanaal niet aanmaken")
                }
            }
        }
    }
}
