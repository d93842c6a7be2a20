package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChannelSluimerDto
import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto
import nl.wellevik.kampvuur.network.dto.SpoilerwachtStandDto

/**
 * UI-staat van de kanaalinstellingen.
 */
data class ChannelSettingsUiState(
    val isLoading: Boolean = true,
    val channelId: Int = 0,
    val channelName: String = "",
    val hasVoice: Boolean = false,
    val createdByName: String = "",
    /** Optionele beschrijving van het kanaal. */
    val channelDescription: String? = null,
    /** Optioneel logo/icoon van het kanaal. */
    val channelIcon: String? = null,
    val channelPosition: Int = 0,
    /** Mag de naam en het logo bewerken. */
    val canManageProfile: Boolean = false,
    val isAdmin: Boolean = false,
    /** Bezig met opslaan van naam/logo. */
    val profileSaving: Boolean = false,
    /** Besloten kanaal. */
    val besloten: Boolean = false,
    /** Totaal aantal leden. */
    val totalMemberCount: Int = 0,
    /** Aantal kanaalleden; `null` als dat niet bekend is. */
    val kanaalLedenCount: Int? = null,
    /** Het aantal vastgepinde berichten. */
    val pinnedCount: Int = 0,
    /** De beschikbare notificatiesoorten. */
    val soorten: List<NotificationSoortDto> = emptyList(),
    /** Stand per soort (key = soort-naam, waarde = aan/uit). */
    val voorkeuren: Map<String, Boolean> = emptyMap(),
    /** Abonnees per soort (key = soort-naam). */
    val abonnees: Map<String, List<NotificationAbonneeDto>> = emptyMap(),
    /** Soorten waarvoor net een wijziging wordt opgeslagen. */
    val savingKeys: Set<String> = emptySet(),
    /** De slaapstand; `null` = (nog) niet geladen. */
    val sluimer: ChannelSluimerDto? = null,
    /** Bezig met opslaan van de slaapstand. */
    val sluimerSaving: Boolean = false,
    /** De Spoilerwacht-stand; `null` = (nog) niet geladen. */
    val spoilerwacht: SpoilerwachtStandDto? = null,
    /** Bezig met opslaan van de Spoilerwacht-stand. */
    val spoilerwachtSaving: Boolean = false,
    val error: String? = null,
) {
    /** Eerste lading gelukt: de soorten zijn er. */
    val hasLoaded: Boolean get() = soorten.isNotEmpty()
    val isManager: Boolean get() = canManageProfile
    val isPrivate: Boolean get() = besloten
    val memberCount: Int get() = kanaalLedenCount ?: totalMemberCount
    val creator: String get() = createdByName
    /** De soorten die aan staan: de opgeslagen voorkeur, anders de standaard. */
    val savedKeys: Set<String> get() = soorten.filter { voorkeuren[it.key] ?: it.standaard }.map { it.key }.toSet()
}
