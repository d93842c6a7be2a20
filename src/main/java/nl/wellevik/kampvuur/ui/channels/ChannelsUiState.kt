package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.VoiceParticipantDto

/**
 * De kanaal-lijst zoals de Praat-tab en de navigatie hem zien: de kanalen, waar je in genoemd
 * bent, wie er in voice zit en welke spoilerpoorten dicht staan.
 */
data class ChannelsUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val channels: List<ChannelDto> = emptyList(),
    /** Kanalen met een ongelezen vermelding van jou (of van iedereen). */
    val mentionedChannelIds: Set<Int> = emptySet(),
    /** Of de sectie "Andere kanalen" uitgeklapt is. */
    val andereKanalenOpen: Boolean = false,
    /** Kanalen waarvoor nu een meedoen-verzoek loopt. */
    val lidmaatschapBezigIds: Set<Int> = emptySet(),
    /** Kanalen waarvan de spoilerpoort dicht staat. */
    val spoilerpoortDichtIds: Set<Int> = emptySet(),
    /** Per voice-kanaal wie er nu in zit. */
    val voiceParticipantsByChannelId: Map<Int, List<VoiceParticipantDto>> = emptyMap(),
) {
    /** "Mijn kanalen" en "Andere kanalen". */
    val secties: ChannelSecties
        get() = splitsKanalen(channels)
}
