package nl.wellevik.kampvuur.ui.gesprekken

import nl.wellevik.kampvuur.network.dto.MemberOut

/**
 * Context voor de gesprekken: het eigen lid, de leden, de spoilerpoort, het
 * apparaat-slot en de ontsleutelde voorproefjes.
 *
 * @property voiceRegelPerKanaal stem-regel per kanaal-id.
 * @property gewijzigdeSleutels ids waarvan de sleutel veranderde.
 * @property tijdPerSleutel tijd per sleutel.
 */
data class GesprekContext(
    val eigenMemberId: Int,
    val ledenById: Map<Int, MemberOut>,
    val poortDichtIds: Set<Int>,
    val apparaatVergrendeld: Boolean,
    val ontsleuteldeVoorproefjes: Map<Int, Voorproefje>,
    val voiceRegelPerKanaal: Map<Int, String> = emptyMap(),
    val gewijzigdeSleutels: Set<Int> = emptySet(),
    val tijdPerSleutel: Map<String, String> = emptyMap(),
)
