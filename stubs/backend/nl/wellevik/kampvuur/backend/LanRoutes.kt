// Stand-in for the app's own server (not the real backend): LAN parties — the parties and who is
// there, auto check-in, practical info, the quote book with revisions, the LAN queue with its
// boost/demote order, what plays now, and the LAN fragments. Nothing is played or downloaded.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.EventAttendeeDto
import nl.wellevik.kampvuur.network.dto.LanAttendanceAutoRequest
import nl.wellevik.kampvuur.network.dto.LanAttendanceDto
import nl.wellevik.kampvuur.network.dto.LanAttendanceRequest
import nl.wellevik.kampvuur.network.dto.LanFragmentDto
import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.LanNowPlayingTrackDto
import nl.wellevik.kampvuur.network.dto.LanPartyDto
import nl.wellevik.kampvuur.network.dto.LanPracticalDto
import nl.wellevik.kampvuur.network.dto.LanPracticalUpdateRequest
import nl.wellevik.kampvuur.network.dto.LanQuoteDto
import nl.wellevik.kampvuur.network.dto.LanQuoteRevisionDto
import nl.wellevik.kampvuur.network.dto.LanQuoteUpdateRequest
import nl.wellevik.kampvuur.network.dto.LanUpcomingDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.TrackDto

class LanStaat {
    val partijen = mutableListOf<LanPartyDto>()

    /** Per party: member id → status, and who checks in automatically. */
    val aanwezig = mutableMapOf<Int, MutableMap<Int, String>>()
    val automatisch = mutableMapOf<Int, MutableSet<Int>>()
    val praktisch = mutableMapOf<Int, LanPracticalDto>()
    val quotes = mutableListOf<LanQuoteDto>()

    /** Per quote: the earlier texts, oldest first. */
    val revisies = mutableMapOf<Int, MutableList<LanQuoteRevisionDto>>()

    /** The queue, in play order. */
    val wachtrij = mutableListOf<TrackDto>()
    var speeltNu: TrackDto? = null
    val fragmenten = mutableListOf<LanFragmentDto>()
}

val Backend.lan: LanStaat get() = staat(LanStaat::class) { LanStaat() }

/** A party with [status] ("live", "planned", "done"), hosted by [host]. */
fun Backend.lanParty(status: String, host: Lid? = null): LanPartyDto = synchronized(this) {
    LanPartyDto(lan.partijen.size + 1, status, host?.id, "LAN ${lan.partijen.size + 1}").also { lan.partijen += it }
}

/** A track [door] put in the LAN queue. */
fun Backend.inLanWachtrij(titel: String, door: Lid): TrackDto = synchronized(this) {
    val id = (lan.wachtrij.maxOfOrNull { it.id } ?: 0) + 1
    TrackDto(
        id = id, source = "youtube", title = titel, addedByMemberId = door.id, addedByName = door.naam,
        addedAt = Instant.now().toString(), voteCount = 0, durationSeconds = 200,
    ).also { lan.wachtrij += it }
}

private fun Verzoek.partij(): LanPartyDto? = backend.lan.partijen.firstOrNull { it.id == parameters.getValue("id").toInt() }

private fun Verzoek.aanwezigheid(partij: LanPartyDto): LanAttendanceDto {
    val statussen = backend.lan.aanwezig.getOrPut(partij.id) { mutableMapOf() }
    return LanAttendanceDto(
        partyId = partij.id,
        attendees = statussen.map { (id, status) -> EventAttendeeDto(id, backend.leden.first { it.id == id }.naam, status) },
        myStatus = statussen[lid!!.id],
        myAutoEnabled = lid.id in backend.lan.automatisch[partij.id].orEmpty(),
        autoAvailable = true,
    )
}

private fun Verzoek.magBeheren(partij: LanPartyDto) = lid!!.rol == "admin" || partij.hostMemberId == lid.id

fun Backend.lanRoutes() {
    route("GET", "api/lan/parties") { json(backend.lan.partijen.reversed()) }

    route("GET", "api/lan/parties/current") {
        backend.lan.partijen.lastOrNull { it.status == "live" }?.let { json(it) } ?: fout(404, "Geen LAN-avond bezig")
    }

    route("GET", "api/lan/upcoming") { json(LanUpcomingDto(party = backend.lan.partijen.firstOrNull { it.status == "planned" })) }

    route("POST", "api/lan/parties/{id}/close") {
        val partij = partij() ?: return@route fout(404, "Niet gevonden")
        if (!magBeheren(partij)) return@route fout(403, "Alleen de host of een admin sluit de avond")
        val dicht = partij.copy(status = "done")
        backend.lan.partijen[backend.lan.partijen.indexOf(partij)] = dicht
        json(dicht)
    }

    route("GET", "api/lan/parties/{id}/attendance") { partij()?.let { json(aanwezigheid(it)) } ?: fout(404, "Niet gevonden") }

    route("PUT", "api/lan/parties/{id}/attendance") {
        val partij = partij() ?: return@route fout(404, "Niet gevonden")
        if (partij.status != "live") return@route fout(409, "De avond is niet bezig")
        val status = inhoud<LanAttendanceRequest>().status ?: return@route fout(422, "Geen status")
        backend.lan.aanwezig.getOrPut(partij.id) { mutableMapOf() }[lid!!.id] = status
        json(aanwezigheid(partij))
    }

    route("PUT", "api/lan/parties/{id}/attendance/auto") {
        val partij = partij() ?: return@route fout(404, "Niet gevonden")
        val set = backend.lan.automatisch.getOrPut(partij.id) { mutableSetOf() }
        if (inhoud<LanAttendanceAutoRequest>().enabled) set += lid!!.id else set -= lid!!.id
        json(aanwezigheid(partij))
    }

    route("GET", "api/lan/parties/{id}/practical") {
        val partij = partij() ?: return@route fout(404, "Niet gevonden")
        json(backend.lan.praktisch[partij.id] ?: LanPracticalDto(partij.id, canEdit = magBeheren(partij)))
    }

    route("PUT", "api/lan/parties/{id}/practical") {
        val partij = partij() ?: return@route fout(404, "Niet gevonden")
        if (!magBeheren(partij)) return@route fout(403, "Alleen de host of een admin past dit aan")
        val w = inhoud<LanPracticalUpdateRequest>()
        val nieuw = LanPracticalDto(
            partij.id, w.address, w.latitude, w.longitude, w.doorsOpenAt, w.whatToBring.orEmpty(),
            updatedByName = lid!!.naam, updatedAt = Instant.now().toString(), canEdit = true,
        )
        backend.lan.praktisch[partij.id] = nieuw
        json(nieuw)
    }

    route("GET", "api/lan/quotes") {
        val limiet = request.requestUrl?.queryParameter("limit")?.toInt() ?: Int.MAX_VALUE
        json(backend.lan.quotes.reversed().take(limiet))
    }

    route("POST", "api/lan/quotes") {
        val w = inhoud<LanQuoteUpdateRequest>()
        val tekst = w.text?.trim().orEmpty()
        if (tekst.isEmpty() || tekst.length > 500) return@route fout(422, "Een quote heeft 1 tot 500 tekens")
        val quote = LanQuoteDto(
            id = (backend.lan.quotes.maxOfOrNull { it.id } ?: 0) + 1, text = tekst, saidByName = w.saidByName,
            saidByDisplay = w.saidByName, partyId = w.partyId, addedByMemberId = lid!!.id, addedByName = lid.naam,
            createdAt = Instant.now().toString(),
        )
        backend.lan.quotes += quote
        json(quote, 201)
    }

    route("PATCH", "api/lan/quotes/{id}") {
        val index = backend.lan.quotes.indexOfFirst { it.id == parameters.getValue("id").toInt() }
        if (index < 0) return@route fout(404, "Deze quote staat niet meer in het boekje.")
        val oud = backend.lan.quotes[index]
        val w = inhoud<LanQuoteUpdateRequest>()
        if (w.text != null && w.text != oud.text) {
            backend.lan.revisies.getOrPut(oud.id) { mutableListOf() } += LanQuoteRevisionDto(oud.text, oud.updatedAt ?: oud.createdAt)
        }
        val nieuw = oud.copy(
            text = w.text ?: oud.text,
            saidByName = w.saidByName ?: oud.saidByName,
            saidByDisplay = w.saidByName ?: oud.saidByDisplay,
            updatedAt = Instant.now().toString(),
        )
        backend.lan.quotes[index] = nieuw
        json(nieuw)
    }

    route("GET", "api/lan/quotes/{id}/revisions") { json(backend.lan.revisies[parameters.getValue("id").toInt()].orEmpty()) }

    route("DELETE", "api/lan/quotes/{id}") {
        if (lid!!.rol != "admin") return@route fout(403, "Alleen admins verwijderen quotes")
        if (!backend.lan.quotes.removeIf { it.id == parameters.getValue("id").toInt() }) return@route fout(404, "Niet gevonden")
        json(OkResponse())
    }

    route("GET", "api/lan/queue") { json(backend.lan.wachtrij) }

    route("GET", "api/lan/now-playing") {
        val track = backend.lan.speeltNu
        json(
            LanNowPlayingDto(
                track = track?.let { LanNowPlayingTrackDto(it.id, it.title, it.artist, it.thumbnailUrl, it.durationSeconds) },
                positionSeconds = track?.let { 0 },
            ),
        )
    }

    // Boost moves a track one place up the queue, demote one place down.
    route("POST", "api/tracks/{id}/boost") { verschuif(-1) }
    route("POST", "api/tracks/{id}/demote") { verschuif(1) }

    route("GET", "api/tracks/lan-fragments") { json(backend.lan.fragmenten) }

    route("DELETE", "api/tracks/{id}/lan-fragment") {
        if (!backend.lan.fragmenten.removeIf { it.id == parameters.getValue("id").toInt() }) return@route fout(404, "Niet gevonden")
        json(OkResponse())
    }
}

private fun Verzoek.verschuif(stap: Int): okhttp3.mockwebserver.MockResponse {
    val rij = backend.lan.wachtrij
    val index = rij.indexOfFirst { it.id == parameters.getValue("id").toInt() }
    if (index < 0) return fout(404, "Niet in de wachtrij")
    val track = rij.removeAt(index).let { it.copy(voteCount = it.voteCount - stap) }
    rij.add((index + stap).coerceIn(0, rij.size), track)
    return json(track)
}
