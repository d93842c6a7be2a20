// Stand-in for the app's own server (not the real backend): what the navigation shell and the home
// screen read — who sits in which voice channel (the agenda's events are AgendaRoutes'), the open choices ("keuzes")
// and their answers, streak notices in the session, and badges earned since the last check.
package nl.wellevik.kampvuur.backend

import kotlinx.serialization.json.encodeToJsonElement
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.KeuzeAntwoordDto
import nl.wellevik.kampvuur.network.dto.KeuzeAntwoordRequest
import nl.wellevik.kampvuur.network.dto.KeuzeDto
import nl.wellevik.kampvuur.network.dto.NewBadgesDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.network.dto.StreakExtendedDto
import nl.wellevik.kampvuur.network.dto.VoiceParticipantDto
import nl.wellevik.kampvuur.network.dto.VoicePresenceChannelDto
import nl.wellevik.kampvuur.network.dto.VoicePresenceDto

class SchilStaat {
    /** Voice channel id and name → the members in it. */
    val voice = linkedMapOf<Pair<Int, String>, MutableList<Lid>>()

    /** Per member the choices still open, in order; and what was chosen, per member and key. */
    val openKeuzes = mutableMapOf<Int, MutableList<KeuzeDto>>()
    val gekozen = mutableMapOf<Pair<Int, String>, String>()

    /** Per member the streak length reached since the session was last read (said once). */
    val streakVerlengd = mutableMapOf<Int, Int>()

    /** Per member the badges earned and not yet fetched. */
    val nieuweBadges = mutableMapOf<Int, MutableList<EarnedBadgeDto>>()
}

val Backend.schil: SchilStaat get() = staat(SchilStaat::class) { SchilStaat() }

fun Backend.inVoice(kanaalId: Int, kanaal: String, lid: Lid) = synchronized(this) {
    schil.voice.getOrPut(kanaalId to kanaal) { mutableListOf() } += lid
}

/** An event in the agenda's list (AgendaRoutes), as the home dashboard reads it. */
fun Backend.afspraak(titel: String, begin: String, door: Lid) = synchronized(this) {
    agenda.events += EventDto(agenda.volgendId++, titel, begin, createdByMemberId = door.id, createdByName = door.naam, createdAt = begin)
}

fun Backend.keuzeVoor(lid: Lid, keuze: KeuzeDto) = synchronized(this) { schil.openKeuzes.getOrPut(lid.id) { mutableListOf() } += keuze }

fun Backend.badgeVerdiend(lid: Lid, badge: EarnedBadgeDto) = synchronized(this) { schil.nieuweBadges.getOrPut(lid.id) { mutableListOf() } += badge }

fun Backend.streakVerlengd(lid: Lid, dagen: Int) = synchronized(this) { schil.streakVerlengd[lid.id] = dagen }

/** The session with what this area adds: the open choices and a streak notice, once. */
fun Backend.metSchil(sessie: SessionDto, lid: Lid): SessionDto = sessie.copy(
    openKeuzes = schil.openKeuzes[lid.id]?.takeIf { it.isNotEmpty() }?.let { BackendJson.encodeToJsonElement(it.toList()) },
    streakExtended = schil.streakVerlengd.remove(lid.id)?.let { StreakExtendedDto(it) },
)

fun Backend.schilRoutes() {
    route("GET", "api/voice/presence") {
        val kanalen = backend.schil.voice.map { (kanaal, leden) ->
            VoicePresenceChannelDto(kanaal.first, kanaal.second, leden.map { VoiceParticipantDto(it.id, it.naam, it.rol) })
        }
        json(VoicePresenceDto(kanalen.sumOf { it.participants.size }, kanalen))
    }

    route("POST", "api/keuzes/{sleutel}") {
        val sleutel = parameters.getValue("sleutel")
        val open = backend.schil.openKeuzes[lid!!.id] ?: mutableListOf()
        val keuze = open.firstOrNull { it.sleutel == sleutel } ?: return@route fout(404, "Deze keuze staat niet open")
        val waarde = inhoud<KeuzeAntwoordRequest>().waarde
        if (keuze.opties.none { it.waarde == waarde }) return@route fout(400, "Onbekende optie")
        open -= keuze
        backend.schil.gekozen[lid.id to sleutel] = waarde
        json(KeuzeAntwoordDto(sleutel, waarde, BackendJson.encodeToJsonElement(open.toList())))
    }

    route("GET", "api/badges/new") { json(NewBadgesDto(backend.schil.nieuweBadges.remove(lid!!.id).orEmpty())) }
}
