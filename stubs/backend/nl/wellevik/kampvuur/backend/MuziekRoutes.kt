// Stand-in for the app's own server (not the real backend): the shared track list (votes,
// reactions, tags, names, deleting), the queue of additions still to be processed, and playlists.
// It fetches nothing from YouTube: every addition waits in the pending queue, as the real server's
// does until its downloader has run.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.AddTagRequest
import nl.wellevik.kampvuur.network.dto.AddTrackRequest
import nl.wellevik.kampvuur.network.dto.AddTrackResponseDto
import nl.wellevik.kampvuur.network.dto.AddTrackToPlaylistRequest
import nl.wellevik.kampvuur.network.dto.CreatePlaylistRequest
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PendingTrackDto
import nl.wellevik.kampvuur.network.dto.PlaylistDto
import nl.wellevik.kampvuur.network.dto.QueueDto
import nl.wellevik.kampvuur.network.dto.ReactionInfoDto
import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.network.dto.SeedRequest
import nl.wellevik.kampvuur.network.dto.TagCatalogDto
import nl.wellevik.kampvuur.network.dto.TagCountDto
import nl.wellevik.kampvuur.network.dto.TagRevisionDto
import nl.wellevik.kampvuur.network.dto.TagsDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.network.dto.TrackNameRequest

class Nummer(
    val id: Int,
    var titel: String,
    val ruweTitel: String,
    var artiest: String?,
    val door: Lid,
    val toegevoegd: String = Instant.now().toString(),
) {
    var rechtgezetDoor: String? = null
    val stemmen = linkedSetOf<Int>()
    val reacties = linkedMapOf<String, LinkedHashSet<Int>>()
    val tags = mutableListOf<String>()
}

class Wachtend(val id: Int, val videoId: String, val door: Lid, val sinds: String = Instant.now().toString())

class Afspeellijst(val id: Int, val naam: String, val door: Lid, val sinds: String = Instant.now().toString()) {
    val nummers = mutableListOf<Int>()
}

class MuziekStaat {
    val nummers = mutableListOf<Nummer>()
    val wachtrij = mutableListOf<Wachtend>()
    val afspeellijsten = mutableListOf<Afspeellijst>()
    var volgendeId = 1
    /** Goes up with every tag change, so the app's tag cache sees the catalogue changed. */
    var tagRevisie = 1
    /** Per member: their shuffle seed and their own queue order (track ids). */
    val seed = mutableMapOf<Int, Long>()
    val volgorde = mutableMapOf<Int, MutableList<Int>>()
    /** Listening rooms: room id → host. */
    val kamers = linkedMapOf<Int, Lid>()
}

val Backend.muziek: MuziekStaat get() = staat(MuziekStaat::class) { MuziekStaat() }

/** A track in the list, added by [door]. */
fun Backend.nummerVan(door: Lid, titel: String, artiest: String? = null): Nummer = synchronized(this) {
    Nummer(muziek.volgendeId++, titel, titel, artiest, door).also { muziek.nummers += it }
}

private fun Backend.naam(id: Int) = leden.first { it.id == id }.naam

internal fun Backend.dto(n: Nummer, voor: Lid) = TrackDto(
    id = n.id,
    source = "youtube",
    audioUrl = "/api/tracks/${n.id}/audio",
    title = n.titel,
    rawTitle = n.ruweTitel,
    titleFixedByName = n.rechtgezetDoor,
    artist = n.artiest,
    addedByMemberId = n.door.id,
    addedByName = n.door.naam,
    addedAt = n.toegevoegd,
    voteCount = n.stemmen.size,
    voterNames = n.stemmen.map { naam(it) },
    myVote = voor.id in n.stemmen,
    canDelete = voor.id == n.door.id || voor.rol == "admin",
    reactions = n.reacties.filterValues { it.isNotEmpty() }
        .mapValues { (_, wie) -> ReactionInfoDto(wie.size, voor.id in wie, wie.map { naam(it) }) },
    tags = n.tags.toList(),
)

private fun Verzoek.nummer(): Nummer? = backend.muziek.nummers.firstOrNull { it.id == parameters["id"]?.toInt() }

private inline fun Verzoek.metNummer(doe: (Nummer) -> Unit) =
    nummer()?.let { doe(it); json(backend.dto(it, lid!!)) } ?: fout(404, "Nummer niet gevonden")

private fun Backend.lijstDto(a: Afspeellijst) = PlaylistDto(a.id, a.naam, a.door.id, a.door.naam, a.sinds, a.nummers.size)

private fun Verzoek.afspeellijst(): Afspeellijst? =
    backend.muziek.afspeellijsten.firstOrNull { it.id == parameters["id"]?.toInt() }

private fun Verzoek.lijstNummers(a: Afspeellijst) =
    json(a.nummers.mapNotNull { id -> backend.muziek.nummers.firstOrNull { it.id == id } }.map { backend.dto(it, lid!!) })

/**
 * The member's queue: the list shuffled by their seed, kept in the order they moved it into;
 * tracks added since go to the end, deleted ones drop out.
 */
private fun Backend.wachtrijVan(lid: Lid): MutableList<Int> {
    val ids = muziek.nummers.map { it.id }
    val seed = muziek.seed.getOrPut(lid.id) { kotlin.random.Random.nextLong(1, Long.MAX_VALUE) }
    val volgorde = muziek.volgorde.getOrPut(lid.id) { ids.shuffled(kotlin.random.Random(seed)).toMutableList() }
    volgorde.retainAll(ids)
    volgorde += ids - volgorde.toSet()
    return volgorde
}

private fun Verzoek.schuif(stap: Int): okhttp3.mockwebserver.MockResponse {
    val volgorde = backend.wachtrijVan(lid!!)
    val i = volgorde.indexOf(parameters["id"]?.toInt())
    if (i < 0) return fout(404, "Nummer staat niet in je wachtrij")
    val j = (i + stap).coerceIn(0, volgorde.lastIndex)
    volgorde.add(j, volgorde.removeAt(i))
    return json(OkResponse())
}

fun Backend.muziekRoutes() {
    route("GET", "api/tracks") { json(backend.muziek.nummers.map { backend.dto(it, lid!!) }) }

    route("POST", "api/tracks") {
        val url = inhoud<AddTrackRequest>().youtubeUrl
        val videoId = Regex("(?:v=|youtu\\.be/)([A-Za-z0-9_-]{6,})").find(url)?.groupValues?.get(1)
            ?: return@route fout(400, "Geen geldige YouTube-link")
        backend.muziek.wachtrij += Wachtend(backend.muziek.volgendeId++, videoId, lid!!)
        json(AddTrackResponseDto(queued = true, message = "Toegevoegd, wordt zo verwerkt"))
    }

    route("DELETE", "api/tracks/{id}") {
        val n = nummer() ?: return@route fout(404, "Nummer niet gevonden")
        if (lid!!.id != n.door.id && lid.rol != "admin") return@route fout(403, "Alleen wie het toevoegde mag het verwijderen")
        backend.muziek.nummers -= n
        backend.muziekExtra.verwijderd += Triple(n, Instant.now().toString(), "door ${lid.naam} verwijderd")
        backend.muziek.afspeellijsten.forEach { it.nummers.remove(n.id) }
        json(OkResponse())
    }

    route("POST", "api/tracks/{id}/vote") { metNummer { it.stemmen += lid!!.id } }
    route("DELETE", "api/tracks/{id}/vote") { metNummer { it.stemmen -= lid!!.id } }

    route("POST", "api/tracks/{id}/reactions/{emoji}") {
        val emoji = java.net.URLDecoder.decode(parameters.getValue("emoji"), "UTF-8")
        metNummer { n ->
            val wie = n.reacties.getOrPut(emoji) { linkedSetOf() }
            if (!wie.remove(lid!!.id)) wie += lid.id
        }
    }

    route("PATCH", "api/tracks/{id}") {
        val verzoek = inhoud<TrackNameRequest>()
        metNummer { n ->
            if (verzoek.resetToRaw == true) {
                n.titel = n.ruweTitel
                n.rechtgezetDoor = null
            } else {
                verzoek.title?.let { n.titel = it }
                n.artiest = verzoek.artist
                n.rechtgezetDoor = lid!!.naam
            }
        }
    }

    route("POST", "api/tracks/{id}/tags") {
        val tag = inhoud<AddTagRequest>().tag.trim().lowercase()
        metNummer { n -> if (tag !in n.tags) { n.tags += tag; backend.muziek.tagRevisie++ } }
    }

    route("DELETE", "api/tracks/{id}/tags/{tag}") {
        val tag = java.net.URLDecoder.decode(parameters.getValue("tag"), "UTF-8")
        metNummer { n -> if (n.tags.remove(tag)) backend.muziek.tagRevisie++ }
    }

    route("GET", "api/tracks/tags/all") { json(TagsDto(backend.muziek.nummers.flatMap { it.tags }.distinct().sorted())) }
    route("GET", "api/tags/revisie") { json(TagRevisionDto(backend.muziek.tagRevisie.toString())) }
    route("GET", "api/tags/all") {
        val tellingen = backend.muziek.nummers.flatMap { it.tags }.groupingBy { it }.eachCount()
        json(
            TagCatalogDto(
                revisie = backend.muziek.tagRevisie.toString(),
                aantalTags = tellingen.size,
                tags = tellingen.map { (tag, aantal) -> TagCountDto(tag, aantal) },
            ),
        )
    }

    route("GET", "api/tracks/pending") {
        json(backend.muziek.wachtrij.map { PendingTrackDto(it.id, it.videoId, it.door.naam, it.sinds, it.door.id == lid!!.id) })
    }

    route("DELETE", "api/tracks/pending/{pendingId}") {
        val w = backend.muziek.wachtrij.firstOrNull { it.id == parameters["pendingId"]?.toInt() }
            ?: return@route fout(404, "Niet in de wachtrij")
        if (w.door.id != lid!!.id) return@route fout(403, "Dit verzoek is niet van jou")
        backend.muziek.wachtrij -= w
        json(OkResponse())
    }

    route("GET", "api/playlists") { json(backend.muziek.afspeellijsten.map { backend.lijstDto(it) }) }

    route("POST", "api/playlists") {
        val naam = inhoud<CreatePlaylistRequest>().name.trim()
        if (naam.isEmpty()) return@route fout(422, "Geef de afspeellijst een naam")
        val lijst = Afspeellijst(backend.muziek.volgendeId++, naam, lid!!)
        backend.muziek.afspeellijsten += lijst
        json(backend.lijstDto(lijst))
    }

    route("DELETE", "api/playlists/{id}") {
        val lijst = afspeellijst() ?: return@route fout(404, "Afspeellijst niet gevonden")
        if (lijst.door.id != lid!!.id) return@route fout(403, "Alleen de maker mag de afspeellijst verwijderen")
        backend.muziek.afspeellijsten -= lijst
        json(OkResponse())
    }

    route("GET", "api/playlists/{id}/tracks") {
        afspeellijst()?.let { lijstNummers(it) } ?: fout(404, "Afspeellijst niet gevonden")
    }

    route("POST", "api/playlists/{id}/tracks") {
        val lijst = afspeellijst() ?: return@route fout(404, "Afspeellijst niet gevonden")
        val trackId = inhoud<AddTrackToPlaylistRequest>().trackId
        if (backend.muziek.nummers.none { it.id == trackId }) return@route fout(404, "Nummer niet gevonden")
        if (trackId !in lijst.nummers) lijst.nummers += trackId
        lijstNummers(lijst)
    }

    route("DELETE", "api/playlists/{id}/tracks/{trackId}") {
        val lijst = afspeellijst() ?: return@route fout(404, "Afspeellijst niet gevonden")
        lijst.nummers.remove(parameters["trackId"]?.toInt())
        lijstNummers(lijst)
    }

    route("GET", "api/rooms") { json(backend.muziek.kamers.map { (id, host) -> RoomDto(id, host.id, host.naam, memberCount = 1) }) }

    // One room per host: starting a second one is refused.
    route("POST", "api/rooms") {
        if (lid!! in backend.muziek.kamers.values) return@route fout(409, "Je hebt al een kamer")
        val id = backend.muziek.volgendeId++
        backend.muziek.kamers[id] = lid
        json(RoomDto(id, lid.id, lid.naam, memberCount = 1))
    }

    route("GET", "api/tracks/queue") {
        val nummers = backend.wachtrijVan(lid!!).map { id -> backend.muziek.nummers.first { it.id == id } }
        json(QueueDto(nummers.map { backend.dto(it, lid) }, shuffleSeed = backend.muziek.seed.getValue(lid.id)))
    }
    route("POST", "api/tracks/queue/reshuffle") {
        backend.muziek.seed[lid!!.id] = kotlin.random.Random.nextLong(1, Long.MAX_VALUE)
        backend.muziek.volgorde -= lid.id
        json(OkResponse())
    }
    route("POST", "api/tracks/queue/seed") {
        val seed = inhoud<SeedRequest>().seed
        if (seed <= 0) return@route fout(422, "Ongeldige shuffle-code")
        backend.muziek.seed[lid!!.id] = seed
        backend.muziek.volgorde -= lid.id
        json(OkResponse())
    }
    route("POST", "api/tracks/{id}/personal-queue/up") { schuif(-1) }
    route("POST", "api/tracks/{id}/personal-queue/down") { schuif(1) }

    // The audio of a track: the stand-in has no recordings, so it sends the track's own title as
    // the body, which is enough for a download to be written and checked.
    route("GET", "api/tracks/{id}/audio") {
        val n = nummer() ?: return@route fout(404, "Nummer niet gevonden")
        okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(n.titel)
    }
}
