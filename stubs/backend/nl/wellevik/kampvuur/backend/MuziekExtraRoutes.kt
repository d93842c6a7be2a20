// Stand-in for the app's own server (not the real backend): what the music, home and activity
// screens read beyond the basics of MuziekRoutes — statistics (overall, per month, per year, "on
// this day", removed tracks, failed downloads and repairing one by upload), plays, listening rooms
// (join, state, leave, close, with WebSocket pushes), track photos, the activity feed, open chat
// polls, the game library, the daily quiz head-to-head and avatar uploads. It reaches no YouTube:
// a search looks through the videos a test seeded (`youtubeVideo`) and counts down a daily quota.
// Durations and failed archive downloads are seeded too (`duurVan`, `downloadMislukt`); uploads
// are kept as bytes, no media processing.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.util.Locale
import nl.wellevik.kampvuur.network.dto.ActivityEventDto
import nl.wellevik.kampvuur.network.dto.AvatarResponseDto
import nl.wellevik.kampvuur.network.dto.ByMonthEntryDto
import nl.wellevik.kampvuur.network.dto.DagquizOnderlingDto
import nl.wellevik.kampvuur.network.dto.DagquizOnderlingRijDto
import nl.wellevik.kampvuur.network.dto.FailedDownloadDto
import nl.wellevik.kampvuur.network.dto.GameLibraryCreateRequest
import nl.wellevik.kampvuur.network.dto.GameLibraryDto
import nl.wellevik.kampvuur.network.dto.GameLibraryOwnerDto
import nl.wellevik.kampvuur.network.dto.GameLibraryOwnershipRequest
import nl.wellevik.kampvuur.network.dto.GameLibraryPlatformsDto
import nl.wellevik.kampvuur.network.dto.MemberCountDto
import nl.wellevik.kampvuur.network.dto.MonthlyStatsDto
import nl.wellevik.kampvuur.network.dto.MostReactedTrackDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.OnThisDayEntryDto
import nl.wellevik.kampvuur.network.dto.PeriodRefDto
import nl.wellevik.kampvuur.network.dto.PersonCountDto
import nl.wellevik.kampvuur.network.dto.PersonDurationDto
import nl.wellevik.kampvuur.network.dto.PersonListenedDto
import nl.wellevik.kampvuur.network.dto.PlayIdResponse
import nl.wellevik.kampvuur.network.dto.PlayedTrackDto
import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.network.dto.RoomStateRequest
import nl.wellevik.kampvuur.network.dto.StartPlayRequest
import nl.wellevik.kampvuur.network.dto.StatsDto
import nl.wellevik.kampvuur.network.dto.TrackHistoryEntryDto
import nl.wellevik.kampvuur.network.dto.TrackPhotoDto
import nl.wellevik.kampvuur.network.dto.TrackSummaryDto
import nl.wellevik.kampvuur.network.dto.UpdatePlayRequest
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto
import nl.wellevik.kampvuur.network.dto.YearlyStatsDto
import nl.wellevik.kampvuur.network.dto.YoutubeSearchResponseDto
import nl.wellevik.kampvuur.network.dto.YoutubeSearchResultDto
import okhttp3.mockwebserver.MockResponse

/** One play of a track by a member; [seconden] as last reported. */
class Beluistering(val id: Int, val nummerId: Int, val lidId: Int) {
    var seconden = 0
    var voltooid = false
}

/** The player of a listening room; the position counts on from [sinds] while it plays. */
class KamerStand {
    var nummerId: Int? = null
    var positie = 0
    var speelt = false
    var sinds: Instant = Instant.now()
    val leden = linkedSetOf<Int>()
}

class Spel(val id: Int, val naam: String, val door: Lid) {
    /** (member id, platform), in the order they were added. */
    val bezit = mutableListOf<Pair<Int, String>>()
}

class YoutubeVideo(val videoId: String, val titel: String, val kanaal: String?, val duur: Int?, val nummerId: Int?)

class MuziekExtraStaat {
    /** Track id → length in seconds, as the downloader would have measured it. */
    val duur = mutableMapOf<Int, Int>()
    /** Removed tracks with when and why. */
    val verwijderd = mutableListOf<Triple<Nummer, String, String>>()
    /** Track ids whose archive download failed, and the files uploaded to repair one. */
    val mislukt = linkedSetOf<Int>()
    val archief = mutableMapOf<Int, ByteArray>()
    val beluisteringen = mutableListOf<Beluistering>()
    val kamers = mutableMapOf<Int, KamerStand>()
    val fotos = mutableListOf<TrackPhotoDto>()
    val fotoBestanden = mutableMapOf<Int, ByteArray>()
    val feed = mutableListOf<ActivityEventDto>()
    val spellen = mutableListOf<Spel>()
    val videos = mutableListOf<YoutubeVideo>()
    var zoekopdrachtenOver = ZOEKQUOTUM
    val avatars = mutableMapOf<Int, ByteArray>()
    var volgendeId = 1
}

/** Searches the server may still do today. */
const val ZOEKQUOTUM = 100

/** The platforms the game library offers, besides any already in use. */
val SPELPLATFORMS = listOf("PC", "PlayStation", "Xbox", "Switch")

val Backend.muziekExtra: MuziekExtraStaat get() = staat(MuziekExtraStaat::class) { MuziekExtraStaat() }

fun Backend.duurVan(nummer: Nummer, seconden: Int) = synchronized(this) { muziekExtra.duur[nummer.id] = seconden }

fun Backend.downloadMislukt(nummer: Nummer) = synchronized(this) { muziekExtra.mislukt += nummer.id }

/** A video YouTube would find; [nummer] when it is that track of the list. */
fun Backend.youtubeVideo(videoId: String, titel: String, kanaal: String? = null, nummer: Nummer? = null) =
    synchronized(this) { muziekExtra.videos += YoutubeVideo(videoId, titel, kanaal, null, nummer?.id) }

/** A line in the activity feed by [door]; it also counts as unread for the others. */
fun Backend.gebeurtenisVan(door: Lid, type: String, nummer: Nummer? = null, emoji: String? = null) = synchronized(this) {
    activiteitVan(door)
    // Strictly later than the line before, so paging back by time never skips one.
    val op = muziekExtra.feed.lastOrNull()?.let { maxOf(Instant.now(), Instant.parse(it.occurredAt).plusMillis(1)) } ?: Instant.now()
    ActivityEventDto(
        id = "a${muziekExtra.volgendeId++}", type = type, occurredAt = op.toString(),
        actorMemberId = door.id, actorName = door.naam, trackId = nummer?.id, trackTitle = nummer?.titel, emoji = emoji,
    ).also { muziekExtra.feed += it }
}

/** A chat poll by [door] in [kanaal], posted as a message there. */
fun Backend.peilingVan(door: Lid, kanaal: Kanaal, vraag: String, opties: List<String>, sluitOp: String? = null) =
    synchronized(this) {
        Peiling(
            kanaalExtra.peilingen.size + 1, berichtVan(door, kanaal, vraag).id, kanaal, door,
            opties.map { kanaalExtra.volgendeOptieId++ to it }, meerdere = false, anoniem = false, sluitOp = sluitOp,
        ).also { kanaalExtra.peilingen += it }
    }

private fun maandLabel(jaar: Int, maand: Int) =
    "${java.time.Month.of(maand).getDisplayName(TextStyle.FULL, Locale("nl"))} $jaar"

private fun datum(moment: String) = Instant.parse(moment).atZone(ZoneOffset.UTC).toLocalDate()

/** Every track the server ever held: the list and the removed ones. */
private fun Backend.alleNummers() = muziek.nummers + muziekExtra.verwijderd.map { it.first }

private fun Backend.meestePerLid(nummers: List<Nummer>) =
    nummers.groupBy { it.door }.map { (lid, n) -> PersonCountDto(lid.naam, n.size) }.sortedByDescending { it.count }

private fun meestGereageerd(nummers: List<Nummer>) = nummers
    .map { n -> n to n.reacties.values.sumOf { it.size } }
    .filter { it.second > 0 }
    .maxByOrNull { it.second }
    ?.let { (n, aantal) -> MostReactedTrackDto(n.titel, aantal) }

private fun Backend.statistieken(): StatsDto {
    val e = muziekExtra
    val nummers = muziek.nummers
    val metDuur = nummers.filter { it.id in e.duur }
    val perLid = nummers.groupBy { it.door }
    val luisteraars = e.beluisteringen.groupBy { it.lidId }.mapValues { (_, b) -> b.sumOf { it.seconden } }
    val gespeeld = e.beluisteringen.groupBy { it.nummerId }.maxByOrNull { it.value.size }
    return StatsDto(
        trackCount = nummers.size,
        totalDownvotes = nummers.sumOf { it.stemmen.size },
        totalDurationSeconds = metDuur.sumOf { e.duur.getValue(it.id) },
        perMember = perLid.map { (lid, n) -> MemberCountDto(lid.id, lid.naam, n.size) }.sortedByDescending { it.count },
        tracksWithDownvotes = nummers.count { it.stemmen.isNotEmpty() },
        tracksRemovedByVote = e.verwijderd.count { it.third == "stemmen" },
        longestTrack = metDuur.maxByOrNull { e.duur.getValue(it.id) }?.let { TrackSummaryDto(it.titel, e.duur.getValue(it.id)) },
        shortestTrack = metDuur.minByOrNull { e.duur.getValue(it.id) }?.let { TrackSummaryDto(it.titel, e.duur.getValue(it.id)) },
        mostTotalDurationPerson = perLid.map { (lid, n) -> PersonDurationDto(lid.naam, n.sumOf { e.duur[it.id] ?: 0 }) }
            .filter { it.totalDurationSeconds > 0 }.maxByOrNull { it.totalDurationSeconds },
        mostListenedPerson = luisteraars.maxByOrNull { it.value }?.let { (id, s) -> PersonListenedDto(leden.first { it.id == id }.naam, s) },
        totalSecondsListened = luisteraars.values.sum(),
        mostPlayedTrack = gespeeld?.let { (id, b) -> alleNummers().firstOrNull { it.id == id }?.let { PlayedTrackDto(id, it.titel, b.size) } },
        pendingCount = muziek.wachtrij.size,
    )
}

private fun Backend.maand(jaar: Int, maand: Int): MonthlyStatsDto {
    val inMaand = { moment: String -> datum(moment).let { it.year == jaar && it.monthValue == maand } }
    val toegevoegd = alleNummers().filter { inMaand(it.toegevoegd) }
    val nu = LocalDate.now(ZoneOffset.UTC)
    val deze = LocalDate.of(jaar, maand, 1)
    val vorige = deze.minusMonths(1)
    val volgende = deze.plusMonths(1)
    return MonthlyStatsDto(
        year = jaar, month = maand, monthLabel = maandLabel(jaar, maand),
        tracksAdded = toegevoegd.size,
        tracksRemoved = muziekExtra.verwijderd.count { inMaand(it.second) },
        totalDurationSeconds = toegevoegd.sumOf { muziekExtra.duur[it.id] ?: 0 },
        prev = PeriodRefDto(vorige.year, vorige.monthValue),
        next = PeriodRefDto(volgende.year, volgende.monthValue).takeIf { !volgende.isAfter(nu) },
        topAdders = meestePerLid(toegevoegd),
        mostReactedTrack = meestGereageerd(toegevoegd),
    )
}

private fun Backend.jaar(jaar: Int): YearlyStatsDto {
    val toegevoegd = alleNummers().filter { datum(it.toegevoegd).year == jaar }
    return YearlyStatsDto(
        year = jaar,
        byMonth = (1..12).map { m ->
            ByMonthEntryDto(m, maandLabel(jaar, m).substringBefore(' '), toegevoegd.count { datum(it.toegevoegd).monthValue == m })
        },
        prev = PeriodRefDto(jaar - 1),
        next = PeriodRefDto(jaar + 1).takeIf { jaar < LocalDate.now(ZoneOffset.UTC).year },
        topAdders = meestePerLid(toegevoegd),
        mostReactedTrack = meestGereageerd(toegevoegd),
    )
}

private fun Backend.kamerDto(id: Int, host: Lid, stand: KamerStand): RoomDto {
    val nummer = muziek.nummers.firstOrNull { it.id == stand.nummerId }
    val verstreken = if (stand.speelt) (Instant.now().epochSecond - stand.sinds.epochSecond).toInt() else 0
    return RoomDto(
        id = id, hostMemberId = host.id, hostName = host.naam, memberCount = stand.leden.size,
        currentTrackId = nummer?.id, currentTrackTitle = nummer?.titel,
        currentTrackAudioUrl = nummer?.let { "/api/tracks/${it.id}/audio" },
        positionSeconds = stand.positie + verstreken, isPlaying = stand.speelt,
        updatedAt = stand.sinds.toString(), serverNow = Instant.now().toString(),
    )
}

/** The room of the path with its host and player, or null when it is gone. */
private fun Verzoek.kamer(): Triple<Int, Lid, KamerStand>? {
    val id = parameters.getValue("id").toInt()
    val host = backend.muziek.kamers[id] ?: return null
    return Triple(id, host, backend.muziekExtra.kamers.getOrPut(id) { KamerStand().apply { leden += host.id } })
}

private fun Backend.spelDto(s: Spel) = GameLibraryDto(
    s.id, s.naam, s.bezit.map { (id, platform) -> GameLibraryOwnerDto(id, leden.first { it.id == id }.naam, platform) },
)

private fun Verzoek.spel(): Spel? = backend.muziekExtra.spellen.firstOrNull { it.id == parameters.getValue("id").toInt() }

private fun Verzoek.nummerOpPad(): Nummer? = backend.muziek.nummers.firstOrNull { it.id == parameters.getValue("id").toInt() }

fun Backend.muziekExtraRoutes() {
    route("GET", "api/stats") { json(backend.statistieken()) }

    route("GET", "api/stats/monthly") {
        val url = request.requestUrl!!
        val nu = LocalDate.now(ZoneOffset.UTC)
        val maand = url.queryParameter("month")?.toInt() ?: nu.monthValue
        if (maand !in 1..12) return@route fout(422, "Ongeldige maand")
        json(backend.maand(url.queryParameter("year")?.toInt() ?: nu.year, maand))
    }

    route("GET", "api/stats/yearly") {
        json(backend.jaar(request.requestUrl!!.queryParameter("year")?.toInt() ?: LocalDate.now(ZoneOffset.UTC).year))
    }

    // Tracks added on today's date in an earlier year, in the list or removed since.
    route("GET", "api/tracks/on-this-day") {
        val vandaag = LocalDate.now(ZoneOffset.UTC)
        val weg = backend.muziekExtra.verwijderd.map { it.first.id }.toSet()
        json(
            backend.alleNummers().filter { n ->
                datum(n.toegevoegd).let { it.year < vandaag.year && it.monthValue == vandaag.monthValue && it.dayOfMonth == vandaag.dayOfMonth }
            }.map { n ->
                OnThisDayEntryDto(n.id, n.titel, null, n.door.naam, vandaag.year - datum(n.toegevoegd).year, if (n.id in weg) "verwijderd" else "in de lijst")
            },
        )
    }

    route("GET", "api/tracks/history") {
        json(
            backend.muziekExtra.verwijderd.reversed().map { (n, op, reden) ->
                TrackHistoryEntryDto(n.id, n.titel, null, n.door.naam, n.toegevoegd, op, reden)
            },
        )
    }

    route("GET", "api/tracks/failed-downloads") {
        json(
            backend.muziek.nummers.filter { it.id in backend.muziekExtra.mislukt }
                .map { FailedDownloadDto(it.id, it.titel, null, null, it.door.naam, "mislukt") },
        )
    }

    route("POST", "api/tracks/{id}/archive-upload") {
        val n = nummerOpPad() ?: return@route fout(404, "Nummer niet gevonden")
        if (n.id !in backend.muziekExtra.mislukt) return@route fout(409, "Deze track is al binnen")
        val bestand = multipart(request)["file"]?.takeIf { it.isNotEmpty() } ?: return@route fout(422, "Geen bestand")
        backend.muziekExtra.archief[n.id] = bestand
        backend.muziekExtra.mislukt -= n.id
        json(backend.dto(n, lid!!))
    }

    route("POST", "api/plays") {
        val n = backend.muziek.nummers.firstOrNull { it.id == inhoud<StartPlayRequest>().trackId }
            ?: return@route fout(404, "Nummer niet gevonden")
        val b = Beluistering(backend.muziekExtra.volgendeId++, n.id, lid!!.id)
        backend.muziekExtra.beluisteringen += b
        json(PlayIdResponse(b.id))
    }

    // The seconds are the total listened so far, not an increment.
    route("PATCH", "api/plays/{id}") {
        val b = backend.muziekExtra.beluisteringen.firstOrNull { it.id == parameters.getValue("id").toInt() && it.lidId == lid!!.id }
            ?: return@route fout(404, "Onbekende play")
        val v = inhoud<UpdatePlayRequest>()
        b.seconden = v.secondsListened
        b.voltooid = b.voltooid || v.completed
        json(OkResponse())
    }

    route("GET", "api/rooms/{id}") {
        val (id, host, stand) = kamer() ?: return@route fout(404, "Kamer bestaat niet meer")
        json(backend.kamerDto(id, host, stand))
    }

    route("POST", "api/rooms/{id}/join") {
        val (id, host, stand) = kamer() ?: return@route fout(404, "Kamer bestaat niet meer")
        stand.leden += lid!!.id
        json(backend.kamerDto(id, host, stand))
    }

    route("POST", "api/rooms/{id}/leave") {
        kamer()?.third?.leden?.remove(lid!!.id)
        json(OkResponse())
    }

    route("POST", "api/rooms/{id}/state") {
        val (id, host, stand) = kamer() ?: return@route fout(404, "Kamer bestaat niet meer")
        if (host.id != lid!!.id) return@route fout(403, "Alleen de host bedient de kamer")
        val v = inhoud<RoomStateRequest>()
        if (v.trackId != null && backend.muziek.nummers.none { it.id == v.trackId }) return@route fout(404, "Nummer niet gevonden")
        stand.nummerId = v.trackId
        stand.positie = v.positionSeconds
        stand.speelt = v.isPlaying
        stand.sinds = Instant.now()
        val dto = backend.kamerDto(id, host, stand)
        backend.publiceer(WsEnvelopeDto(topic = "room:$id", type = "state", room = dto))
        json(dto)
    }

    route("DELETE", "api/rooms/{id}") {
        val (id, host) = kamer() ?: return@route fout(404, "Kamer bestaat niet meer")
        if (host.id != lid!!.id) return@route fout(403, "Alleen de host sluit de kamer")
        backend.muziek.kamers -= id
        backend.muziekExtra.kamers -= id
        backend.publiceer(WsEnvelopeDto(topic = "room:$id", type = "closed"))
        json(OkResponse())
    }

    route("GET", "api/tracks/{id}/photos") {
        val n = nummerOpPad() ?: return@route fout(404, "Nummer niet gevonden")
        json(backend.muziekExtra.fotos.filter { it.trackId == n.id })
    }

    route("POST", "api/tracks/{id}/photos") {
        val n = nummerOpPad() ?: return@route fout(404, "Nummer niet gevonden")
        val delen = multipart(request)
        val bestand = delen["file"]?.takeIf { it.isNotEmpty() } ?: return@route fout(422, "Geen bestand")
        val id = backend.muziekExtra.volgendeId++
        val foto = TrackPhotoDto(
            id, n.id, lid!!.id, lid.naam, delen["caption"]?.decodeToString(), Instant.now().toString(), "/media/tracks/${n.id}/photos/$id",
        )
        backend.muziekExtra.fotos += foto
        backend.muziekExtra.fotoBestanden[id] = bestand
        json(foto)
    }

    route("DELETE", "api/tracks/{id}/photos/{photoId}") {
        val foto = backend.muziekExtra.fotos.firstOrNull { it.id == parameters.getValue("photoId").toInt() && it.trackId == parameters.getValue("id").toInt() }
            ?: return@route fout(404, "Foto niet gevonden")
        if (foto.uploadedByMemberId != lid!!.id && lid.rol != "admin") return@route fout(403, "Alleen je eigen foto's")
        backend.muziekExtra.fotos -= foto
        json(OkResponse())
    }

    route("GET", "api/tracks/youtube/search") {
        val q = request.requestUrl!!.queryParameter("q").orEmpty().trim()
        if (q.isEmpty()) return@route fout(422, "Geef een zoekterm")
        val e = backend.muziekExtra
        if (e.zoekopdrachtenOver <= 0) return@route fout(429, "Het zoekquotum voor vandaag is op")
        e.zoekopdrachtenOver--
        val wachtend = backend.muziek.wachtrij.map { it.videoId }.toSet()
        val resultaten = e.videos.filter { it.titel.contains(q, true) || it.kanaal.orEmpty().contains(q, true) }.map { v ->
            val inLijst = backend.muziek.nummers.any { it.id == v.nummerId }
            YoutubeSearchResultDto(v.videoId, v.titel, v.kanaal, v.duur, null, inLijst, v.videoId in wachtend, v.nummerId.takeIf { inLijst })
        }
        json(YoutubeSearchResponseDto(q, e.zoekopdrachtenOver, resultaten))
    }

    // Newest first; [before] pages back from a line's time.
    route("GET", "api/activity") {
        val url = request.requestUrl!!
        val voor = url.queryParameter("before")
        json(
            backend.muziekExtra.feed.reversed()
                .filter { voor == null || Instant.parse(it.occurredAt) < Instant.parse(voor) }
                .take(url.queryParameter("limit")?.toInt() ?: 50),
        )
    }

    // Open polls in the member's channels that they have not voted in yet.
    route("GET", "api/polls/pending") {
        json(
            backend.kanaalExtra.peilingen
                .filter { p -> lid!!.id in p.kanaal.leden && lid.id !in p.stemmen && !p.dicht }
                .map { backend.pollDto(it, lid!!) },
        )
    }

    route("GET", "api/game-library") { json(backend.muziekExtra.spellen.sortedBy { it.naam.lowercase() }.map { backend.spelDto(it) }) }

    route("GET", "api/game-library/platforms/all") {
        json(GameLibraryPlatformsDto((SPELPLATFORMS + backend.muziekExtra.spellen.flatMap { s -> s.bezit.map { it.second } }).distinct()))
    }

    route("POST", "api/game-library") {
        val naam = inhoud<GameLibraryCreateRequest>().name.trim()
        if (naam.isEmpty()) return@route fout(422, "Een spel heeft een naam nodig")
        val spel = Spel(backend.muziekExtra.volgendeId++, naam, lid!!)
        backend.muziekExtra.spellen += spel
        json(backend.spelDto(spel))
    }

    route("DELETE", "api/game-library/{id}") {
        val spel = spel() ?: return@route fout(404, "Spel niet gevonden")
        if (spel.door.id != lid!!.id) return@route fout(403, "Alleen de toevoeger mag dit spel verwijderen")
        backend.muziekExtra.spellen -= spel
        json(OkResponse())
    }

    route("POST", "api/game-library/{id}/owners") {
        val spel = spel() ?: return@route fout(404, "Spel niet gevonden")
        val platform = inhoud<GameLibraryOwnershipRequest>().platform.trim()
        if (platform.isEmpty()) return@route fout(422, "Kies een platform")
        if (lid!!.id to platform !in spel.bezit) spel.bezit += lid.id to platform
        json(backend.spelDto(spel))
    }

    route("DELETE", "api/game-library/{id}/owners/{platform}") {
        val spel = spel() ?: return@route fout(404, "Spel niet gevonden")
        spel.bezit -= lid!!.id to java.net.URLDecoder.decode(parameters.getValue("platform"), "UTF-8")
        json(backend.spelDto(spel))
    }

    // Today's daily-quiz points against each other member who also played.
    route("GET", "api/dagquiz/onderling") {
        val url = request.requestUrl!!
        val tegen = url.queryParameter("tegen")?.toInt()
        val periode = url.queryParameter("periode") ?: "dag"
        val punten = backend.games.dagAntwoorden.filterValues { it.isNotEmpty() }.mapValues { (_, a) -> a.sumOf { it.punten } }
        val mijn = punten[lid!!.id]
        json(
            DagquizOnderlingDto(
                punten.filterKeys { it != lid.id && (tegen == null || it == tegen) && mijn != null }.map { (id, hun) ->
                    DagquizOnderlingRijDto(
                        id, backend.leden.first { it.id == id }.naam,
                        gewonnen = if (mijn!! > hun) 1 else 0, verloren = if (mijn < hun) 1 else 0, gelijk = if (mijn == hun) 1 else 0,
                        samenGespeeld = 1, periode = periode,
                    )
                },
            ),
        )
    }

    route("POST", "api/members/me/avatar") {
        val bestand = multipart(request)["file"]?.takeIf { it.isNotEmpty() } ?: return@route fout(422, "Geen bestand")
        backend.muziekExtra.avatars[lid!!.id] = bestand
        json(AvatarResponseDto("/media/avatars/${lid.id}?v=${backend.muziekExtra.volgendeId++}"))
    }
}
