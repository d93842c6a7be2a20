// Stand-in for the app's own server (not the real backend): a member's own settings — which kinds
// of notification they get, snoozing everything for some hours, quiet hours, listening history and
// the chat name colour.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import java.time.temporal.ChronoUnit
import nl.wellevik.kampvuur.network.dto.AccountNotificationsDto
import nl.wellevik.kampvuur.network.dto.AlleSluimerDto
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsUpdateRequest
import nl.wellevik.kampvuur.network.dto.ListeningHistoryDto
import nl.wellevik.kampvuur.network.dto.ListeningHistoryUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberPreferencesDto
import nl.wellevik.kampvuur.network.dto.MemberPreferencesUpdateRequest
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto
import nl.wellevik.kampvuur.network.dto.QuietHoursDefaultsDto
import nl.wellevik.kampvuur.network.dto.QuietHoursDto
import nl.wellevik.kampvuur.network.dto.QuietHoursUpdateRequest
import nl.wellevik.kampvuur.network.dto.SluimerOptieDto
import nl.wellevik.kampvuur.network.dto.SluimerUpdateRequest

class InstellingenStaat {
    /** The kinds of notification the server sends; each member may switch them off. */
    val soorten = mutableListOf<NotificationSoortDto>()
    val voorkeuren = mutableMapOf<Int, MutableMap<String, Boolean>>()
    val sluimerTot = mutableMapOf<Int, String>()
    val stilleUren = mutableMapOf<Int, QuietHoursDto>()
    val geschiedenisUit = mutableSetOf<Int>()
    val naamkleur = mutableMapOf<Int, Int>()
}

val Backend.instellingen: InstellingenStaat get() = staat(InstellingenStaat::class) { InstellingenStaat() }

private val SLUIMER_OPTIES = listOf(SluimerOptieDto(1, "1 uur"), SluimerOptieDto(8, "8 uur"), SluimerOptieDto(24, "Een dag"))
private val STANDAARD_STIL = QuietHoursDefaultsDto("23:00", "08:00")
private val TIJD = Regex("([01]\\d|2[0-3]):[0-5]\\d")

private fun Backend.meldingen(lid: Lid) = AccountNotificationsDto(
    soorten = instellingen.soorten.toList(),
    voorkeuren = instellingen.soorten.associate { it.key to (instellingen.voorkeuren[lid.id]?.get(it.key) ?: it.standaard) },
)

private fun Backend.sluimer(lid: Lid) = AlleSluimerDto(
    opties = SLUIMER_OPTIES,
    tot = instellingen.sluimerTot[lid.id]?.takeIf { Instant.parse(it).isAfter(Instant.now()) },
)

private fun Backend.geschiedenis(lid: Lid) = ListeningHistoryDto(
    enabled = lid.id !in instellingen.geschiedenisUit,
    gevolgenUitzetten = listOf("Je luisterbeurten tellen niet meer mee in de statistieken"),
    gevolgenAanzetten = listOf("Nieuwe luisterbeurten tellen weer mee"),
)

fun Backend.instellingenRoutes() {
    route("GET", "api/notifications/voorkeuren") { json(backend.meldingen(lid!!)) }
    route("PUT", "api/notifications/voorkeuren") {
        val nieuw = inhoud<ChannelNotificationsUpdateRequest>().voorkeuren
        if (nieuw.keys.any { k -> backend.instellingen.soorten.none { it.key == k } }) return@route fout(422, "Onbekende meldingssoort")
        backend.instellingen.voorkeuren.getOrPut(lid!!.id) { mutableMapOf() } += nieuw
        json(backend.meldingen(lid))
    }

    route("GET", "api/notifications/sluimer") { json(backend.sluimer(lid!!)) }
    route("PUT", "api/notifications/sluimer") {
        val uren = inhoud<SluimerUpdateRequest>().uren
        if (SLUIMER_OPTIES.none { it.uren == uren }) return@route fout(422, "Kies een van de opties")
        backend.instellingen.sluimerTot[lid!!.id] = Instant.now().plus(uren.toLong(), ChronoUnit.HOURS).toString()
        json(backend.sluimer(lid))
    }
    route("DELETE", "api/notifications/sluimer") {
        backend.instellingen.sluimerTot -= lid!!.id
        json(backend.sluimer(lid))
    }

    route("GET", "api/members/me/quiet-hours") {
        json(backend.instellingen.stilleUren[lid!!.id] ?: QuietHoursDto(defaults = STANDAARD_STIL))
    }
    route("PUT", "api/members/me/quiet-hours") {
        val v = inhoud<QuietHoursUpdateRequest>()
        if (v.enabled && (v.startsAt?.matches(TIJD) != true || v.endsAt?.matches(TIJD) != true)) {
            return@route fout(422, "Geef begin en einde als UU:MM")
        }
        val uren = QuietHoursDto(v.enabled, v.startsAt.takeIf { v.enabled }, v.endsAt.takeIf { v.enabled }, STANDAARD_STIL)
        backend.instellingen.stilleUren[lid!!.id] = uren
        json(uren)
    }

    route("GET", "api/members/me/listening-history") { json(backend.geschiedenis(lid!!)) }
    route("PUT", "api/members/me/listening-history") {
        if (inhoud<ListeningHistoryUpdateRequest>().enabled) backend.instellingen.geschiedenisUit -= lid!!.id
        else backend.instellingen.geschiedenisUit += lid!!.id
        json(backend.geschiedenis(lid))
    }

    // The agenda's F1 switch (AgendaRoutes' state) comes through the same call.
    route("PATCH", "api/members/me/preferences") {
        val wijziging = inhoud<MemberPreferencesUpdateRequest>()
        val kleur = wijziging.nameColor
        if (kleur != null) {
            if (kleur !in 0..15) return@route fout(422, "Onbekende kleur")
            backend.instellingen.naamkleur[lid!!.id] = kleur
        }
        val f1 = wijziging.f1InAgenda
        if (f1 == true) backend.agenda.f1Uit -= lid!!.id else if (f1 == false) backend.agenda.f1Uit += lid!!.id
        json(MemberPreferencesDto(nameColor = backend.instellingen.naamkleur[lid!!.id], f1InAgenda = lid!!.id !in backend.agenda.f1Uit))
    }
}
