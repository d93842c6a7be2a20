// Stand-in for the app's own server (not the real backend): the agenda — events with RSVPs, date
// polls with availability, birthdays and F1 sessions per date window, the F1 preference, and the
// calendar subscriptions. Everything is kept in memory and computed from what was seeded or sent.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import nl.wellevik.kampvuur.network.dto.AgendaAbonnementenDto
import nl.wellevik.kampvuur.network.dto.AgendaBronDto
import nl.wellevik.kampvuur.network.dto.AgendaVinkjeRequest
import nl.wellevik.kampvuur.network.dto.DatePollCreateRequest
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionTimeUpdateRequest
import nl.wellevik.kampvuur.network.dto.EventAttendeeDto
import nl.wellevik.kampvuur.network.dto.EventCreateRequest
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.EventRsvpRequest
import nl.wellevik.kampvuur.network.dto.EventUpdateRequest
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.F1SessiesOut
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.VerjaardagDto
import nl.wellevik.kampvuur.network.dto.VerjaardagenOut

class AgendaStaat {
    val events = mutableListOf<EventDto>()
    val prikkers = mutableListOf<DatePollDto>()
    val verjaardagen = mutableListOf<VerjaardagDto>()
    val f1 = mutableListOf<F1SessieDto>()

    /** Members who switched the F1 sessions in the agenda off. */
    val f1Uit = mutableSetOf<Int>()

    /** Per member the calendar sources they subscribed to. */
    val abonnementen = mutableMapOf<Int, MutableMap<String, AgendaBronDto>>()

    var volgendId = 1
}

val Backend.agenda: AgendaStaat get() = staat(AgendaStaat::class) { AgendaStaat() }

/** The calendar sources the server offers. */
private val BRONNEN = listOf(
    AgendaBronDto(
        bron = "kampvuur", label = "Kampvuur-agenda", uitleg = "Alle afspraken van Kampvuur",
        kalendernaam = "Kampvuur", verjaardagenErbijMogelijk = true, f1ErbijMogelijk = true,
    ),
)

fun Backend.agendaRoutes() {
    route("GET", "api/events") { json(backend.agenda.events.toList()) }

    route("POST", "api/events") {
        val v = inhoud<EventCreateRequest>()
        if (v.title.isNullOrBlank() || v.startsAt.isNullOrBlank()) return@route fout(422, "Titel en start zijn verplicht")
        val uitgenodigd = v.inviteMemberIds.orEmpty().mapNotNull { id -> backend.leden.firstOrNull { it.id == id } }
            .map { EventAttendeeDto(it.id, it.naam, "invited") }
        val event = EventDto(
            id = backend.agenda.volgendId++, title = v.title, startsAt = v.startsAt, endsAt = v.endsAt,
            location = v.location, description = v.description, openSignup = v.openSignup, isLan = v.isLan,
            createdByMemberId = lid!!.id, createdByName = lid.naam, createdAt = Instant.now().toString(),
            attendees = uitgenodigd,
        )
        backend.agenda.events += event
        json(event)
    }

    route("PATCH", "api/events/{id}") {
        val v = inhoud<EventUpdateRequest>()
        backend.wijzigEvent(parameters.getValue("id").toInt()) {
            it.copy(
                title = v.title ?: it.title, startsAt = v.startsAt ?: it.startsAt, endsAt = v.endsAt,
                location = v.location, description = v.description, openSignup = v.openSignup,
                isLan = v.isLan ?: it.isLan,
            )
        }
    }

    route("DELETE", "api/events/{id}") {
        val id = parameters.getValue("id").toInt()
        if (!backend.agenda.events.removeIf { it.id == id }) return@route fout(404, "Afspraak bestaat niet")
        json(OkResponse())
    }

    route("POST", "api/events/{id}/rsvp") {
        val status = inhoud<EventRsvpRequest>().status ?: return@route fout(422, "Status ontbreekt")
        backend.wijzigEvent(parameters.getValue("id").toInt()) { e ->
            e.copy(attendees = e.attendees.filterNot { it.memberId == lid!!.id } + EventAttendeeDto(lid!!.id, lid.naam, status))
        }
    }

    route("DELETE", "api/events/{id}/rsvp") {
        backend.wijzigEvent(parameters.getValue("id").toInt()) { e ->
            e.copy(attendees = e.attendees.filterNot { it.memberId == lid!!.id })
        }
    }

    route("GET", "api/date-polls") { json(backend.agenda.prikkers.toList()) }

    route("POST", "api/date-polls") {
        val v = inhoud<DatePollCreateRequest>()
        val datums = v.dates.orEmpty().map(LocalDate::parse) + v.dateRanges.orEmpty().flatMap { r ->
            generateSequence(LocalDate.parse(r.fromDate)) { it.plusDays(1) }
                .takeWhile { !it.isAfter(LocalDate.parse(r.toDate)) }
                .filter { it.dayOfWeek.value in r.weekdays }
                .toList()
        }
        if (v.question.isNullOrBlank() || datums.isEmpty()) return@route fout(422, "Vraag en datums zijn verplicht")
        val staat = backend.agenda
        val prikker = DatePollDto(
            id = staat.volgendId++, question = v.question, createdByMemberId = lid!!.id, createdByName = lid.naam,
            createdAt = Instant.now().toString(), defaultStartTime = v.defaultStartTime,
            defaultEndTime = v.defaultEndTime, location = v.location,
            options = datums.distinct().sorted().map {
                DatePollOptionDto(staat.volgendId++, it.toString(), v.defaultStartTime, v.defaultEndTime)
            },
        )
        staat.prikkers += prikker
        json(prikker)
    }

    route("POST", "api/date-polls/{id}/close") {
        backend.wijzigPrikker(parameters.getValue("id").toInt()) { it.copy(closedAt = Instant.now().toString()) }
    }

    route("DELETE", "api/date-polls/{id}") {
        val id = parameters.getValue("id").toInt()
        val prikker = backend.agenda.prikkers.firstOrNull { it.id == id } ?: return@route fout(404, "Datumprikker bestaat niet")
        if (prikker.createdByMemberId != lid!!.id) return@route fout(403, "Alleen de maker mag dit")
        backend.agenda.prikkers.remove(prikker)
        json(OkResponse())
    }

    route("PATCH", "api/date-polls/{id}/options/{optionId}") {
        val v = inhoud<DatePollOptionTimeUpdateRequest>()
        backend.wijzigOptie(parameters) { it.copy(startTime = v.startTime, endTime = v.endTime, hasOwnTime = true) }
    }

    route("POST", "api/date-polls/{id}/options/{optionId}/availability") {
        backend.wijzigOptie(parameters) { o -> o.copy(availableMemberIds = o.availableMemberIds - lid!!.id + lid.id) }
    }

    route("DELETE", "api/date-polls/{id}/options/{optionId}/availability") {
        backend.wijzigOptie(parameters) { o -> o.copy(availableMemberIds = o.availableMemberIds - lid!!.id) }
    }

    route("POST", "api/date-polls/{id}/to-event") {
        val staat = backend.agenda
        val prikker = staat.prikkers.firstOrNull { it.id == parameters.getValue("id").toInt() }
            ?: return@route fout(404, "Datumprikker bestaat niet")
        val v = inhoud<JsonObject>()
        val ids = v.getValue("option_ids").jsonArray.map { it.jsonPrimitive.int }
        val opties = prikker.options.filter { it.id in ids }.sortedBy { it.date }
        if (opties.isEmpty()) return@route fout(422, "Kies minstens één datum")
        val locatie = if ("location" in v) v.getValue("location").jsonPrimitive.contentOrNull else prikker.location
        val stemmers = if (v["stemmers_uitnodigen"]?.jsonPrimitive?.boolean == true) {
            opties.flatMap { it.availableMemberIds }.distinct().filter { it != lid!!.id }
        } else emptyList()
        val groepen = if (v["mode"]?.jsonPrimitive?.contentOrNull == "doorlopend") listOf(opties) else opties.map { listOf(it) }
        val events = groepen.map { groep ->
            EventDto(
                id = staat.volgendId++, title = v["title"]?.jsonPrimitive?.contentOrNull ?: prikker.question,
                startsAt = groep.first().let { "${it.date}T${it.startTime ?: "00:00"}" },
                endsAt = groep.last().endTime?.let { "${groep.last().date}T$it" },
                location = locatie, description = v["description"]?.jsonPrimitive?.contentOrNull,
                openSignup = v["open_signup"]?.jsonPrimitive?.boolean ?: true,
                isLan = v["is_lan"]?.jsonPrimitive?.boolean ?: prikker.isLan, fromDatePollId = prikker.id,
                createdByMemberId = lid!!.id, createdByName = lid.naam, createdAt = Instant.now().toString(),
                attendees = stemmers.map { id -> EventAttendeeDto(id, backend.leden.first { it.id == id }.naam, "invited") },
            )
        }
        staat.events += events
        if (v["sluit_prikker"]?.jsonPrimitive?.boolean == true) {
            staat.prikkers[staat.prikkers.indexOf(prikker)] = prikker.copy(closedAt = Instant.now().toString())
        }
        json(events)
    }

    route("GET", "api/verjaardagen") {
        val (van, tot) = venster()
        val lijst = backend.agenda.verjaardagen.filter { LocalDate.parse(it.date) in van..tot }
        json(VerjaardagenOut(van.toString(), tot.toString(), lijst))
    }

    route("GET", "api/f1/sessies") {
        val (van, tot) = venster()
        json(F1SessiesOut(van.toString(), tot.toString(), backend.agenda.f1.filter { LocalDate.parse(it.datum) in van..tot }))
    }

    route("GET", "api/agenda/abonnementen") {
        val eigen = backend.agenda.abonnementen[lid!!.id].orEmpty()
        json(AgendaAbonnementenDto(BRONNEN.map { eigen[it.bron] ?: it }))
    }

    route("POST", "api/agenda/abonnementen/{bron}") {
        backend.zetBron(lid!!, parameters.getValue("bron")) {
            val token = UUID.randomUUID().toString()
            it.copy(geabonneerd = true, icsUrl = "${backend.url}ics/$token.ics", aangemaaktOp = Instant.now().toString())
        }
    }

    route("POST", "api/agenda/abonnementen/{bron}/vernieuwen") {
        backend.zetBron(lid!!, parameters.getValue("bron"), alleenGeabonneerd = true) {
            it.copy(icsUrl = "${backend.url}ics/${UUID.randomUUID()}.ics")
        }
    }

    route("DELETE", "api/agenda/abonnementen/{bron}") {
        val bron = parameters.getValue("bron")
        backend.zetBron(lid!!, bron, alleenGeabonneerd = true) { BRONNEN.first { b -> b.bron == bron } }
    }

    route("POST", "api/agenda/abonnementen/{bron}/verjaardagen") {
        val aan = inhoud<AgendaVinkjeRequest>().aan
        backend.zetBron(lid!!, parameters.getValue("bron"), alleenGeabonneerd = true) { it.copy(verjaardagenErbij = aan) }
    }

    route("POST", "api/agenda/abonnementen/{bron}/f1") {
        val aan = inhoud<AgendaVinkjeRequest>().aan
        backend.zetBron(lid!!, parameters.getValue("bron"), alleenGeabonneerd = true) { it.copy(f1Erbij = aan) }
    }
}

/** The requested `van`/`tot` window; without one, this year and the next. */
private fun Verzoek.venster(): Pair<LocalDate, LocalDate> {
    val url = request.requestUrl!!
    val nu = LocalDate.now()
    val van = url.queryParameter("van")?.let(LocalDate::parse) ?: LocalDate.of(nu.year, 1, 1)
    val tot = url.queryParameter("tot")?.let(LocalDate::parse) ?: LocalDate.of(nu.year + 1, 12, 31)
    return van to tot
}

private fun Backend.wijzigEvent(id: Int, wijzig: (EventDto) -> EventDto) =
    agenda.events.indexOfFirst { it.id == id }.let { i ->
        if (i < 0) fout(404, "Afspraak bestaat niet") else json(wijzig(agenda.events[i]).also { agenda.events[i] = it })
    }

private fun Backend.wijzigPrikker(id: Int, wijzig: (DatePollDto) -> DatePollDto) =
    agenda.prikkers.indexOfFirst { it.id == id }.let { i ->
        if (i < 0) fout(404, "Datumprikker bestaat niet") else json(wijzig(agenda.prikkers[i]).also { agenda.prikkers[i] = it })
    }

private fun Backend.wijzigOptie(parameters: Map<String, String>, wijzig: (DatePollOptionDto) -> DatePollOptionDto) =
    parameters.getValue("optionId").toInt().let { optieId ->
        val prikker = agenda.prikkers.firstOrNull { it.id == parameters.getValue("id").toInt() }
        when {
            prikker == null || prikker.options.none { it.id == optieId } -> fout(404, "Datum bestaat niet")
            prikker.closedAt != null -> fout(409, "Datumprikker is gesloten")
            else -> wijzigPrikker(prikker.id) { p -> p.copy(options = p.options.map { if (it.id == optieId) wijzig(it) else it }) }
        }
    }

private fun Backend.zetBron(lid: Lid, bron: String, alleenGeabonneerd: Boolean = false, wijzig: (AgendaBronDto) -> AgendaBronDto) =
    BRONNEN.firstOrNull { it.bron == bron }?.let { basis ->
        val eigen = agenda.abonnementen.getOrPut(lid.id) { mutableMapOf() }
        val huidig = eigen[bron] ?: basis
        if (alleenGeabonneerd && !huidig.geabonneerd) fout(409, "Je bent niet geabonneerd op deze bron")
        else json(wijzig(huidig).also { eigen[bron] = it })
    } ?: fout(404, "Onbekende bron")
