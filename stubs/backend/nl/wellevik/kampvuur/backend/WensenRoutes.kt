// Stand-in for the app's own server (not the real backend): the wishes & bugs board — wishes with
// votes on three levels and a vote credit per level, followers, "ook last van", comments,
// attachments (kept as bytes and served at their URL), the status flow with its work-in-progress
// limit, undo, merging, reopening, the order of the "op de lijst" queue, and the visit that clears
// the news count.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.WensAfzenderDto
import nl.wellevik.kampvuur.network.dto.WensBijlageDto
import nl.wellevik.kampvuur.network.dto.WensCreateRequest
import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.network.dto.WensHeropenRequest
import nl.wellevik.kampvuur.network.dto.WensKeuzeDto
import nl.wellevik.kampvuur.network.dto.WensKeuzesOut
import nl.wellevik.kampvuur.network.dto.WensNieuwsOut
import nl.wellevik.kampvuur.network.dto.WensNieuwsRegelDto
import nl.wellevik.kampvuur.network.dto.WensOut
import nl.wellevik.kampvuur.network.dto.WensOverzichtBlokkenDto
import nl.wellevik.kampvuur.network.dto.WensOverzichtOut
import nl.wellevik.kampvuur.network.dto.WensPatchRequest
import nl.wellevik.kampvuur.network.dto.WensReactieDto
import nl.wellevik.kampvuur.network.dto.WensReactieRequest
import nl.wellevik.kampvuur.network.dto.WensRuilbaarDto
import nl.wellevik.kampvuur.network.dto.WensStatusRequest
import nl.wellevik.kampvuur.network.dto.WensStemFoutDto
import nl.wellevik.kampvuur.network.dto.WensStemFoutEnvelopeDto
import nl.wellevik.kampvuur.network.dto.WensStemRequest
import nl.wellevik.kampvuur.network.dto.WensStemmerDto
import nl.wellevik.kampvuur.network.dto.WensTegoedDto
import nl.wellevik.kampvuur.network.dto.WensStemniveauDto
import nl.wellevik.kampvuur.network.dto.WensVerloopEntryDto
import nl.wellevik.kampvuur.network.dto.WensVolgordeRequest
import nl.wellevik.kampvuur.network.dto.WensWipVolFoutDto
import nl.wellevik.kampvuur.network.dto.WensWipVolFoutEnvelopeDto

/** Level → label and how many votes of that level a member may hand out. */
private val NIVEAUS = mapOf(1 to ("handig" to 5), 2 to ("belangrijk" to 2), 3 to ("onmisbaar" to 1))
private val STATUS_LABELS = mapOf(
    "open" to "Open", "gepland" to "Op de lijst", "in_aanbouw" to "In aanbouw",
    "live" to "Live", "afgewezen" to "Afgewezen", "dubbel" to "Dubbel",
)
private const val WIP_LIMIET = 3

class Wens(var velden: WensCreateRequest, val door: Int, val id: Int) {
    var status = "open"
    var reden: String? = null
    var release: String? = null
    var dubbelVan: Int? = null
    val stemmen = linkedMapOf<Int, Int>()
    val volgers = mutableSetOf<Int>()
    val ookLast = mutableSetOf<Int>()
    val reacties = mutableListOf<Pair<Int, WensReactieDto>>()
    val bijlagen = mutableListOf<WensBijlageDto>()
    /** Per attachment id: the uploaded part's content type and bytes, served at the attachment's URL. */
    val bestanden = mutableMapOf<Int, Pair<String, ByteArray>>()
    val verloop = mutableListOf<WensVerloopEntryDto>()
    val aangemaakt: String = Instant.now().toString()
    var statusSinds: String = aangemaakt
}

class WensenStaat {
    val wensen = mutableListOf<Wens>()

    /** The order of the "op de lijst" block, by wish id. */
    val volgorde = mutableListOf<Int>()

    /** Per member: how many wishes existed at their last visit. */
    val bezocht = mutableMapOf<Int, Int>()
}

val Backend.wensen: WensenStaat get() = staat(WensenStaat::class) { WensenStaat() }

/** A wish [door] reported, in [status]. */
fun Backend.wens(door: Lid, titel: String, status: String = "open"): Wens = synchronized(this) {
    Wens(WensCreateRequest("wens", titel, "Over $titel"), door.id, (wensen.wensen.maxOfOrNull { it.id } ?: 0) + 1).also {
        it.status = status
        wensen.wensen += it
        if (status == "gepland") wensen.volgorde += it.id
    }
}

private fun Verzoek.naam(id: Int) = backend.leden.first { it.id == id }.naam

private fun Verzoek.uit(w: Wens): WensOut = WensOut(
    id = w.id, soort = w.velden.soort, titel = w.velden.titel, status = w.status, statusLabel = STATUS_LABELS.getValue(w.status),
    ernst = w.velden.ernst, onderdeel = w.velden.onderdeel, platforms = w.velden.platforms.orEmpty(),
    gemeldDoor = WensAfzenderDto(w.door, naam = naam(w.door)), createdAt = w.aangemaakt, statusChangedAt = w.statusSinds,
    positie = backend.wensen.volgorde.indexOf(w.id).takeIf { it >= 0 }?.plus(1),
    score = w.stemmen.values.sum(), stemmenTotaal = w.stemmen.size, jouwStem = w.stemmen[lid!!.id],
    volgtJe = lid.id in w.volgers, ookLastVanAantal = w.ookLast.size, jijHeeftOokLast = lid.id in w.ookLast,
    reactiesAantal = w.reacties.size, bijlagenAantal = w.bijlagen.size, release = w.release, afwijzingReden = w.reden,
    duplicateOfId = w.dubbelVan, magStemmen = w.status == "open" || w.status == "gepland", magReageren = true,
)

private fun Verzoek.detail(w: Wens): WensDetailOut {
    val k = uit(w)
    val admin = lid!!.rol == "admin"
    return WensDetailOut(
        id = k.id, soort = k.soort, titel = k.titel, status = k.status, statusLabel = k.statusLabel, ernst = k.ernst,
        onderdeel = k.onderdeel, platforms = k.platforms, gemeldDoor = k.gemeldDoor, createdAt = k.createdAt,
        statusChangedAt = k.statusChangedAt, positie = k.positie, score = k.score, stemmenTotaal = k.stemmenTotaal,
        jouwStem = k.jouwStem, volgtJe = k.volgtJe, ookLastVanAantal = k.ookLastVanAantal, jijHeeftOokLast = k.jijHeeftOokLast,
        reactiesAantal = k.reactiesAantal, bijlagenAantal = k.bijlagenAantal, release = k.release, afwijzingReden = k.afwijzingReden,
        duplicateOfId = k.duplicateOfId, magStemmen = k.magStemmen, magReageren = true,
        magHeropenen = admin && w.status in setOf("live", "afgewezen", "dubbel"), magBewerken = admin || w.door == lid.id,
        magTerugdraaien = admin && w.verloop.isNotEmpty(), omschrijving = w.velden.omschrijving,
        stemmers = w.stemmen.map { (id, n) -> WensStemmerDto(id, naam(id), n, NIVEAUS.getValue(n).first) },
        ookLastVan = w.ookLast.map { naam(it) }, reacties = w.reacties.map { it.second }, verloop = w.verloop,
        volgersAantal = w.volgers.size, bijlagen = w.bijlagen, magVerwijderen = w.door == lid.id,
    )
}

private fun Verzoek.wens(): Wens? {
    val id = (parameters["id"] ?: parameters.getValue("wensId")).toInt()
    return backend.wensen.wensen.firstOrNull { it.id == id }
}

private inline fun Verzoek.metWens(actie: (Wens) -> okhttp3.mockwebserver.MockResponse) =
    wens()?.let(actie) ?: fout(404, "Deze melding bestaat niet (meer)")

private fun Verzoek.zetStatus(w: Wens, status: String, notitie: String?) {
    w.verloop += WensVerloopEntryDto(w.status, status, STATUS_LABELS.getValue(status), lid!!.naam, notitie, Instant.now().toString())
    if (status == "gepland") backend.wensen.volgorde += w.id else if (w.status == "gepland") backend.wensen.volgorde -= w.id
    w.status = status
    w.statusSinds = Instant.now().toString()
}

private fun Verzoek.tegoed() = WensTegoedDto(
    NIVEAUS.map { (n, lm) ->
        val gebruikt = backend.wensen.wensen.count { it.stemmen[lid!!.id] == n }
        WensStemniveauDto(n, lm.first, gebruikt, lm.second, lm.second - gebruikt)
    },
)

fun Backend.wensenRoutes() {
    route("GET", "api/wensen/keuzes") {
        json(
            WensKeuzesOut(
                ernsten = listOf(WensKeuzeDto("hinderlijk", "Hinderlijk"), WensKeuzeDto("blokkerend", "Blokkerend")),
                onderdelen = listOf("Praat", "Muziek", "Kaart", "Albums"),
                platforms = listOf("android", "ios", "web"),
            ),
        )
    }

    route("GET", "api/wensen/overzicht") {
        val alle = backend.wensen.wensen
        val opLijst = backend.wensen.volgorde.mapNotNull { id -> alle.firstOrNull { it.id == id } }
        json(
            WensOverzichtOut(
                blokken = WensOverzichtBlokkenDto(
                    inAanbouw = alle.filter { it.status == "in_aanbouw" }.map { uit(it) },
                    opDeLijst = opLijst.map { uit(it) },
                    openOpStem = alle.filter { it.status == "open" }.sortedByDescending { it.stemmen.values.sum() }.map { uit(it) },
                    recentLive = alle.filter { it.status == "live" }.map { uit(it) },
                ),
                tegoed = tegoed(),
                wipLimiet = WIP_LIMIET,
                wipBezet = alle.count { it.status == "in_aanbouw" },
                nieuwSindsBezoek = alle.size - (backend.wensen.bezocht[lid!!.id] ?: 0),
            ),
        )
    }

    route("POST", "api/wensen/bezoek") {
        backend.wensen.bezocht[lid!!.id] = backend.wensen.wensen.size
        json(OkResponse())
    }

    // The news: wishes whose status moved, newest first, the rest counted in "meer".
    route("GET", "api/wensen/nieuws") {
        val max = request.requestUrl?.queryParameter("regels_max")?.toInt() ?: 3
        val bewogen = backend.wensen.wensen.filter { it.status != "open" }.sortedByDescending { it.statusSinds }
        json(
            WensNieuwsOut(
                regels = bewogen.take(max).map {
                    WensNieuwsRegelDto(it.id, it.velden.titel, it.status, STATUS_LABELS.getValue(it.status), gewisseldOp = it.statusSinds)
                },
                meer = (bewogen.size - max).coerceAtLeast(0),
                nieuwSindsBezoek = backend.wensen.wensen.size - (backend.wensen.bezocht[lid!!.id] ?: 0),
            ),
        )
    }

    route("GET", "api/wensen") {
        val q = request.requestUrl?.queryParameter("q").orEmpty()
        json(backend.wensen.wensen.filter { it.velden.titel.contains(q, ignoreCase = true) }.map { uit(it) })
    }

    route("POST", "api/wensen") {
        val nieuw = inhoud<WensCreateRequest>()
        if (nieuw.titel.isBlank() || nieuw.omschrijving.isBlank()) return@route fout(422, "Titel en omschrijving zijn verplicht")
        val w = Wens(nieuw, lid!!.id, (backend.wensen.wensen.maxOfOrNull { it.id } ?: 0) + 1)
        backend.wensen.wensen += w
        w.volgers += lid.id
        // A first vote that does not fit the credit is left out; the wish is made anyway.
        nieuw.stem?.let { n -> if (tegoed().niveaus.first { it.niveau == n }.over!! > 0) w.stemmen[lid.id] = n }
        json(detail(w), 201)
    }

    route("GET", "api/wensen/{id}") { metWens { json(detail(it)) } }

    route("PATCH", "api/wensen/{id}") {
        metWens { w ->
            if (w.door != lid!!.id && lid.rol != "admin") return@metWens fout(403, "Alleen wie het meldde past dit aan")
            val p = inhoud<WensPatchRequest>()
            w.velden = w.velden.copy(soort = p.soort, titel = p.titel, omschrijving = p.omschrijving, ernst = p.ernst, onderdeel = p.onderdeel, platforms = p.platforms)
            json(detail(w))
        }
    }

    route("DELETE", "api/wensen/{id}") {
        metWens { w ->
            if (w.door != lid!!.id) return@metWens fout(403, "Alleen wie het meldde gooit het weg")
            backend.wensen.wensen -= w
            backend.wensen.volgorde -= w.id
            json(OkResponse())
        }
    }

    route("PUT", "api/wensen/{id}/stem") {
        metWens { w ->
            val s = inhoud<WensStemRequest>()
            s.ruilInWensId?.let { ruil -> backend.wensen.wensen.firstOrNull { it.id == ruil }?.stemmen?.remove(lid!!.id) }
            val over = tegoed().niveaus.first { it.niveau == s.niveau }.over!! + if (w.stemmen[lid!!.id] == s.niveau) 1 else 0
            if (over <= 0) {
                val (label, max) = NIVEAUS.getValue(s.niveau)
                val ruilbaar = backend.wensen.wensen.filter { it.stemmen[lid.id] == s.niveau }
                    .map { WensRuilbaarDto(it.id, it.velden.titel, it.velden.onderdeel) }
                val melding = "Je $label-tegoed is op ($max van $max)."
                return@metWens json(WensStemFoutEnvelopeDto(WensStemFoutDto("tegoed_op", s.niveau, label, max, s.niveau - 1, melding, ruilbaar)), 409)
            }
            w.stemmen[lid.id] = s.niveau
            json(detail(w))
        }
    }

    route("DELETE", "api/wensen/{id}/stem") { metWens { w -> w.stemmen -= lid!!.id; json(detail(w)) } }
    route("PUT", "api/wensen/{id}/volgen") { metWens { w -> w.volgers += lid!!.id; json(detail(w)) } }
    route("DELETE", "api/wensen/{id}/volgen") { metWens { w -> w.volgers -= lid!!.id; json(detail(w)) } }
    route("PUT", "api/wensen/{id}/ook-last-van") { metWens { w -> w.ookLast += lid!!.id; json(detail(w)) } }
    route("DELETE", "api/wensen/{id}/ook-last-van") { metWens { w -> w.ookLast -= lid!!.id; json(detail(w)) } }

    route("POST", "api/wensen/{id}/reacties") {
        metWens { w ->
            val tekst = inhoud<WensReactieRequest>().tekst.trim()
            if (tekst.isEmpty()) return@metWens fout(422, "Lege reactie")
            val id = (w.reacties.maxOfOrNull { it.second.id } ?: 0) + 1
            w.reacties += lid!!.id to WensReactieDto(id, tekst, lid.naam, Instant.now().toString())
            json(detail(w))
        }
    }

    route("DELETE", "api/wensen/{id}/reacties/{reactieId}") {
        metWens { w ->
            val reactie = w.reacties.firstOrNull { it.second.id == parameters.getValue("reactieId").toInt() }
                ?: return@metWens fout(404, "Reactie niet gevonden")
            if (reactie.first != lid!!.id && lid.rol != "admin") return@metWens fout(403, "Niet jouw reactie")
            w.reacties -= reactie
            json(detail(w))
        }
    }

    route("POST", "api/wensen/{wensId}/bijlagen") {
        metWens { w ->
            val bestand = multipart(request)["bestand"] ?: return@metWens fout(422, "Geen bestand")
            val id = (backend.wensen.wensen.flatMap { it.bijlagen }.maxOfOrNull { it.id } ?: 0) + 1
            // The part's head: its file name and content type, which gives the attachment's kind.
            val kop = String(request.body.clone().readByteArray(), Charsets.ISO_8859_1)
                .split("\r\n\r\n").firstOrNull { "name=\"bestand\"" in it }.orEmpty()
            val type = Regex("Content-Type: *([^\r\n;]+)", RegexOption.IGNORE_CASE).find(kop)?.groupValues?.get(1) ?: "application/octet-stream"
            val naam = Regex("filename=\"([^\"]*)\"").find(kop)?.groupValues?.get(1) ?: "bijlage-$id"
            val soort = when {
                type.startsWith("image/") -> "afbeelding"
                type.startsWith("video/") -> "video"
                else -> "bestand"
            }
            w.bijlagen += WensBijlageDto(id, "media/wensen/${w.id}/$id", naam, bestand.size.toLong(), soort)
            w.bestanden[id] = type to bestand
            json(detail(w))
        }
    }

    route("GET", "media/wensen/{wensId}/{bijlageId}") {
        metWens { w ->
            val (type, inhoud) = w.bestanden[parameters.getValue("bijlageId").toInt()] ?: return@metWens fout(404, "Bijlage niet gevonden")
            okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", type).setBody(okio.Buffer().write(inhoud))
        }
    }

    route("DELETE", "api/wensen/{wensId}/bijlagen/{bijlageId}") {
        metWens { w ->
            if (!w.bijlagen.removeIf { it.id == parameters.getValue("bijlageId").toInt() }) return@metWens fout(404, "Bijlage niet gevonden")
            w.bestanden -= parameters.getValue("bijlageId").toInt()
            json(detail(w))
        }
    }

    route("POST", "api/wensen/{id}/status") {
        metWens { w ->
            if (lid!!.rol != "admin") return@metWens fout(403, "Alleen beheerders wijzigen de status")
            val s = inhoud<WensStatusRequest>()
            val bezet = backend.wensen.wensen.count { it.status == "in_aanbouw" }
            if (s.status == "in_aanbouw" && bezet >= WIP_LIMIET && !s.forceer) {
                val fout = WensWipVolFoutDto("wip_vol", WIP_LIMIET, bezet, "Er zijn al $bezet dingen in aanbouw.")
                return@metWens json(WensWipVolFoutEnvelopeDto(fout), 409)
            }
            if (s.status == "afgewezen" && s.afwijzingReden.isNullOrBlank()) return@metWens fout(422, "Geef een reden")
            zetStatus(w, s.status, s.afwijzingReden ?: s.release)
            w.reden = s.afwijzingReden
            w.release = s.release
            w.dubbelVan = s.duplicateOfId
            json(detail(w))
        }
    }

    route("POST", "api/wensen/{id}/terugdraaien") {
        metWens { w ->
            val laatste = w.verloop.lastOrNull() ?: return@metWens fout(409, "Er is niets terug te draaien")
            w.verloop.removeAt(w.verloop.lastIndex)
            if (w.status == "gepland") backend.wensen.volgorde -= w.id
            w.status = laatste.vanStatus ?: "open"
            if (w.status == "gepland") backend.wensen.volgorde += w.id
            json(detail(w))
        }
    }

    route("POST", "api/wensen/{id}/heropenen") {
        metWens { w ->
            val toelichting = inhoud<WensHeropenRequest>().toelichting.trim()
            if (toelichting.isEmpty()) return@metWens fout(422, "Een toelichting is verplicht")
            zetStatus(w, "open", toelichting)
            w.reden = null
            w.dubbelVan = null
            json(detail(w))
        }
    }

    route("PUT", "api/wensen/volgorde") {
        val ids = inhoud<WensVolgordeRequest>().ids
        if (ids.toSet() != backend.wensen.volgorde.toSet()) return@route fout(409, "De lijst is intussen veranderd")
        backend.wensen.volgorde.clear()
        backend.wensen.volgorde += ids
        json(ids.map { id -> uit(backend.wensen.wensen.first { it.id == id }) })
    }
}
