// Stand-in for the app's own server (not the real backend): the extras of a channel's chat — polls,
// attachments (one-request upload, resumable chunked uploads, download), the spoiler guard, the
// channel profile and closing, shared media/links/documents, notification subscribers, what members
// are playing, voice tokens and moderation, bot profiles, and what a member missed (no summariser:
// see [samenvatting]). Channels and messages are PraatRoutes'.
package nl.wellevik.kampvuur.backend

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.BotChannelRefDto
import nl.wellevik.kampvuur.network.dto.BotCommandDto
import nl.wellevik.kampvuur.network.dto.BotProfileDto
import nl.wellevik.kampvuur.network.dto.ChannelBeslotenRequest
import nl.wellevik.kampvuur.network.dto.ChannelLedenDto
import nl.wellevik.kampvuur.network.dto.ChatGedeeldItemDto
import nl.wellevik.kampvuur.network.dto.ChatPollCreateRequest
import nl.wellevik.kampvuur.network.dto.ChatPollDto
import nl.wellevik.kampvuur.network.dto.ChatPollOptionDto
import nl.wellevik.kampvuur.network.dto.ChatPollReopenRequest
import nl.wellevik.kampvuur.network.dto.ChatPollVoteRequest
import nl.wellevik.kampvuur.network.dto.GameActivityMemberDto
import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PollDto
import nl.wellevik.kampvuur.network.dto.PollOptionDto
import nl.wellevik.kampvuur.network.dto.SamenvattingBlokOut
import nl.wellevik.kampvuur.network.dto.SamenvattingOut
import nl.wellevik.kampvuur.network.dto.SpoilerwachtDto
import nl.wellevik.kampvuur.network.dto.SpoilerwachtStandDto
import nl.wellevik.kampvuur.network.dto.UploadFinalizeRequest
import nl.wellevik.kampvuur.network.dto.UploadStartRequest
import nl.wellevik.kampvuur.network.dto.UploadStartResponse
import nl.wellevik.kampvuur.network.dto.VoiceChannelDto
import nl.wellevik.kampvuur.network.dto.VoiceParticipantDto
import nl.wellevik.kampvuur.network.dto.VoiceTokenDto
import nl.wellevik.kampvuur.network.dto.canModerate
import okio.Buffer
import okhttp3.mockwebserver.MockResponse

/** A chat poll; [stemmen] = member id → the option ids they chose. */
class Peiling(
    val id: Int,
    val berichtId: Int,
    val kanaal: Kanaal,
    val maker: Lid,
    val opties: List<Pair<Int, String>>,
    val meerdere: Boolean,
    val anoniem: Boolean,
    var sluitOp: String?,
    var gesloten: Boolean = false,
    val stemmen: MutableMap<Int, List<Int>> = linkedMapOf(),
) {
    val dicht: Boolean get() = gesloten || sluitOp?.let { it < Instant.now().toString() } == true
}

/** A resumable upload session: the bytes received so far. */
class UploadSessie(val id: String, val door: Int, val naam: String, val totaal: Long, val sleutel: String?) {
    val inhoud = ByteArrayOutputStream()
}

/** A channel's spoiler guard: what it guards and why. */
class Spoilerwacht(val label: String, val samenvatting: String?, val uitleg: String?)

class KanaalExtraStaat {
    val peilingen = mutableListOf<Peiling>()
    var volgendeOptieId = 1

    /** Attachment id → the attachment and its bytes. */
    val bijlagen = mutableMapOf<Int, Pair<AttachmentDto, ByteArray>>()
    val uploads = mutableMapOf<String, UploadSessie>()

    /** Channel id → description, icon and position where they were set. */
    val beschrijving = mutableMapOf<Int, String?>()
    val icoon = mutableMapOf<Int, String?>()
    val positie = mutableMapOf<Int, Int>()

    val spoilerwachten = mutableMapOf<Int, Spoilerwacht>()

    /** (member, channel) pairs that passed the channel's spoiler guard. */
    val spoilerBevestigd = mutableSetOf<Pair<Int, Int>>()

    /** Member id → the game they are playing. */
    val speelt = mutableMapOf<Int, String>()

    /** Voice channel id → member ids in the room; (channel, member) pairs muted by a moderator. */
    val inVoice = mutableMapOf<Int, MutableSet<Int>>()
    val gedempt = mutableSetOf<Pair<Int, Int>>()

    /** Voice tokens handed out: token → (channel, member). */
    val tokens = mutableMapOf<String, Pair<Int, Int>>()

    /** (member, channel) → their read mark when they last asked for the summary status; and who asked for one. */
    val samenvattingVanaf = mutableMapOf<Pair<Int, Int>, Int>()
    val samenvattingGevraagd = mutableSetOf<Pair<Int, Int>>()

    /** Bot id (BeheerRoutes' bots) → the commands it answers: call → explanation. */
    val botOpdrachten = mutableMapOf<Int, Map<String, String>>()
}

val Backend.kanaalExtra: KanaalExtraStaat get() = staat(KanaalExtraStaat::class) { KanaalExtraStaat() }

/** Puts a spoiler guard on [kanaal]: closed for every member until they confirm it. */
fun Backend.spoilerwachtOp(kanaal: Kanaal, label: String, samenvatting: String? = null, uitleg: String? = null) =
    synchronized(this) { kanaalExtra.spoilerwachten[kanaal.id] = Spoilerwacht(label, samenvatting, uitleg) }

/** [lid] now plays [spel], as their game client would report it. */
fun Backend.speelt(lid: Lid, spel: String) = synchronized(this) { kanaalExtra.speelt[lid.id] = spel }

/** [lid] sits in the voice room of [kanaal], as the voice server would report it. */
fun Backend.inVoice(kanaal: Kanaal, lid: Lid) =
    synchronized(this) { kanaalExtra.inVoice.getOrPut(kanaal.id) { mutableSetOf() } += lid.id }

/** [bot] answers [opdrachten] (call → explanation), as the bot registers them. */
fun Backend.opdrachtenVan(bot: Bot, opdrachten: Map<String, String>) =
    synchronized(this) { kanaalExtra.botOpdrachten[bot.id] = opdrachten }

private fun Peiling.dto(lid: Lid, leden: List<Lid>) = ChatPollDto(
    id = id,
    messageId = berichtId,
    channelId = kanaal.id,
    options = opties.map { (optie, label) -> optieDto(optie, label, leden).let { ChatPollOptionDto(it.id, it.label, it.count, it.voterMemberIds, it.voterNames) } },
    multiple = meerdere,
    anonymous = anoniem,
    closesAt = sluitOp,
    isClosed = dicht,
    totalVoters = stemmen.size,
    memberCount = kanaal.leden.size,
    myOptionIds = stemmen[lid.id].orEmpty(),
)

/** A poll as the channel's poll list and the home screen's "pending for you" show it. */
internal fun Backend.pollDto(p: Peiling, lid: Lid): PollDto {
    val b = praat.berichten.first { it.id == p.berichtId }
    return PollDto(
        p.id, b.tekst, p.maker.id, p.maker.naam, b.op, p.kanaal.id, p.kanaal.naam, p.berichtId,
        p.opties.map { (optie, label) -> p.optieDto(optie, label, leden) },
        p.meerdere, p.anoniem, p.sluitOp, null, false, p.stemmen.size, p.kanaal.leden.size, p.stemmen[lid.id].orEmpty(),
    )
}

private fun Peiling.optieDto(optie: Int, label: String, leden: List<Lid>): PollOptionDto {
    val door = stemmen.filterValues { optie in it }.keys
    return PollOptionDto(
        optie, label, door.size,
        if (anoniem) emptyList() else door.toList(),
        if (anoniem) emptyList() else door.map { id -> leden.first { it.id == id }.naam },
    )
}

private fun Verzoek.peiling(): Peiling? = backend.kanaalExtra.peilingen.firstOrNull {
    it.id == parameters["id"]!!.toInt() && (!it.kanaal.besloten || lid!!.id in it.kanaal.leden)
}

private fun Verzoek.kanaal(): Kanaal? = backend.praat.kanalen.firstOrNull {
    it.id == (parameters["id"] ?: parameters["channelId"])!!.toInt() && (!it.besloten || lid!!.id in it.leden)
}

/** The kind of an attachment by its file name, as the chat shows it. */
private fun soortVan(naam: String) = when (naam.substringAfterLast('.', "").lowercase()) {
    "jpg", "jpeg", "png", "gif", "webp" -> "image"
    "mp4", "mov", "webm" -> "video"
    else -> "file"
}

internal fun Backend.nieuweBijlage(naam: String, inhoud: ByteArray, soort: String = soortVan(naam)): AttachmentDto = synchronized(this) {
    val id = kanaalExtra.bijlagen.size + 1
    AttachmentDto(id, soort, "api/chat/attachments/$id", naam, inhoud.size.toLong())
        .also { kanaalExtra.bijlagen[id] = it to inhoud }
}

private fun sha256(inhoud: ByteArray) =
    MessageDigest.getInstance("SHA-256").digest(inhoud).joinToString("") { "%02x".format(it) }

private fun offset(code: Int, sessie: UploadSessie) =
    MockResponse().setResponseCode(code).setHeader("Upload-Offset", sessie.inhoud.size())

private fun spoilerDto(wacht: Spoilerwacht?, bevestigd: Boolean) = SpoilerwachtDto(
    stand = SpoilerwachtStandDto(
        bron = wacht?.let { "sessie" }, label = wacht?.label, uitleg = wacht?.uitleg,
        actief = wacht != null, dicht = wacht != null && !bevestigd,
    ),
    samenvatting = wacht?.samenvatting,
    uitleg = wacht?.uitleg,
)

/** From this many missed messages a channel offers a summary; level 2 is the shortest. */
private const val SAMENVATTING_VANAF = 5
private const val SAMENVATTING_MAX_NIVEAU = 2

/**
 * No summariser here: level 1 puts each author's missed messages side by side, level 2 only counts
 * them. Blocks only once the member asked for a summary.
 */
private fun Verzoek.samenvatting(k: Kanaal, niveau: Int): SamenvattingOut {
    val sleutel = lid!!.id to k.id
    val extra = backend.kanaalExtra
    val vanaf = extra.samenvattingVanaf[sleutel] ?: 0
    val gemist = backend.praat.berichten.filter { it.kanaalId == k.id && it.id > vanaf && it.door.id != lid.id && !it.verwijderd }
    val blokken = when {
        sleutel !in extra.samenvattingGevraagd || gemist.isEmpty() -> emptyList()
        niveau == 1 -> gemist.groupBy { it.door }.map { (door, van) ->
            SamenvattingBlokOut(van.first().op, van.last().op, van.size, "${door.naam}: " + van.joinToString(" / ") { it.tekst }, klaar = true)
        }
        else -> listOf(
            SamenvattingBlokOut(
                gemist.first().op, gemist.last().op, gemist.size,
                "${gemist.size} berichten van " + gemist.map { it.door.naam }.distinct().joinToString(" en "), klaar = true,
            ),
        )
    }
    return SamenvattingOut(true, gemist.size >= SAMENVATTING_VANAF, gemist.size, blokken, null, niveau, SAMENVATTING_MAX_NIVEAU)
}

private const val CHUNK_ADVIES = 4L * 1024 * 1024
private const val CHUNK_MAX = 8L * 1024 * 1024

fun Backend.kanaalExtraRoutes() {
    val extra = kanaalExtra
    praat.aanvulBericht = { lid, b, dto ->
        dto.copy(
            poll = extra.peilingen.firstOrNull { it.berichtId == b.id }?.dto(lid, leden),
            attachment = b.bijlageId?.let { extra.bijlagen[it]?.first },
        )
    }
    praat.aanvulKanaal = { lid, k, dto ->
        dto.copy(
            description = extra.beschrijving[k.id],
            icon = extra.icoon[k.id],
            position = extra.positie[k.id] ?: dto.position,
            spoilerwacht = extra.spoilerwachten[k.id]?.let { spoilerDto(it, lid.id to k.id in extra.spoilerBevestigd).stand },
        )
    }

    // ---- Polls: a poll is a message whose text is the question.
    route("GET", "api/channels/{channelId}/polls") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        json(
            extra.peilingen.filter { it.kanaal === k && !it.dicht }.map { backend.pollDto(it, lid!!) },
        )
    }

    route("POST", "api/channels/{channelId}/polls") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        if (lid!!.id !in k.leden) return@route fout(403, "Je bent geen lid van dit kanaal")
        val vraag = inhoud<ChatPollCreateRequest>()
        val opties = vraag.options.map { it.trim() }.filter { it.isNotEmpty() }
        if (vraag.question.isBlank() || vraag.question.length > 140) return@route fout(422, "Een poll heeft een vraag nodig")
        if (opties.size !in 2..10 || opties.any { it.length > 60 }) return@route fout(422, "Een poll heeft 2 tot 10 opties")
        val b = Bericht(backend.praat.berichten.size + 1, k.id, lid, vraag.question.trim(), antwoordOp = null)
        backend.praat.berichten += b
        extra.peilingen += Peiling(
            extra.peilingen.size + 1, b.id, k, lid, opties.map { extra.volgendeOptieId++ to it },
            vraag.multiple, vraag.anonymous, vraag.closesAt,
        )
        json(backend.praat.berichtDto(lid, b))
    }

    route("POST", "api/polls/{id}/vote") {
        val p = peiling() ?: return@route fout(404, "Poll niet gevonden")
        if (p.dicht) return@route fout(409, "Deze poll is gesloten")
        if (lid!!.id !in p.kanaal.leden) return@route fout(403, "Je bent geen lid van dit kanaal")
        val gekozen = inhoud<ChatPollVoteRequest>().optionIds.distinct()
        if (gekozen.any { g -> p.opties.none { it.first == g } }) return@route fout(422, "Onbekende optie")
        if (gekozen.size > 1 && !p.meerdere) return@route fout(422, "Kies één optie")
        if (gekozen.isEmpty()) p.stemmen -= lid.id else p.stemmen[lid.id] = gekozen
        json(p.dto(lid, backend.leden))
    }

    route("POST", "api/polls/{id}/close") {
        val p = peiling() ?: return@route fout(404, "Poll niet gevonden")
        if (p.maker.id != lid!!.id && lid.rol != "admin") return@route fout(403, "Alleen de maker sluit deze poll")
        p.gesloten = true
        json(p.dto(lid, backend.leden))
    }

    route("POST", "api/polls/{id}/reopen") {
        val p = peiling() ?: return@route fout(404, "Poll niet gevonden")
        if (p.maker.id != lid!!.id && lid.rol != "admin") return@route fout(403, "Alleen de maker heropent deze poll")
        p.gesloten = false
        p.sluitOp = inhoud<ChatPollReopenRequest>().closesAt
        json(p.dto(lid, backend.leden))
    }

    // ---- Attachments: one request, or a resumable session of chunks at the server's offset.
    route("POST", "api/chat/attachments") {
        val inhoud = multipart(request)["file"] ?: return@route fout(422, "Geen bestand")
        val naam = Regex("filename=\"([^\"]*)\"").find(request.body.clone().readUtf8())?.groupValues?.get(1) ?: "bijlage"
        if (inhoud.isEmpty()) return@route fout(400, "Leeg bestand")
        json(backend.nieuweBijlage(naam, inhoud))
    }

    route("GET", "api/chat/attachments/{id}") {
        val (_, inhoud) = extra.bijlagen[parameters["id"]!!.toInt()] ?: return@route fout(404, "Bijlage niet gevonden")
        MockResponse().setBody(Buffer().write(inhoud))
    }

    // A session for the same file (client key) that this member left unfinished is resumed.
    route("POST", "api/chat/uploads") {
        val vraag = inhoud<UploadStartRequest>()
        val totaal = vraag.totalBytes ?: return@route fout(422, "Grootte onbekend")
        val sessie = extra.uploads.values.firstOrNull { it.door == lid!!.id && it.sleutel != null && it.sleutel == vraag.clientFileKey }
            ?: UploadSessie(UUID.randomUUID().toString(), lid!!.id, vraag.filename, totaal, vraag.clientFileKey)
                .also { extra.uploads[it.id] = it }
        val hervat = sessie.inhoud.size() > 0
        json(UploadStartResponse(sessie.id, sessie.inhoud.size().toLong(), hervat, CHUNK_ADVIES, CHUNK_MAX))
    }

    route("HEAD", "api/chat/uploads/{upload_id}") {
        val sessie = extra.uploads[parameters["upload_id"]] ?: return@route MockResponse().setResponseCode(410)
        offset(200, sessie)
    }

    route("PATCH", "api/chat/uploads/{upload_id}") {
        val sessie = extra.uploads[parameters["upload_id"]] ?: return@route fout(410, "Upload verlopen")
        if (request.getHeader("Upload-Offset")?.toLongOrNull() != sessie.inhoud.size().toLong()) return@route offset(409, sessie)
        val stuk = request.body.readByteArray()
        if (sessie.inhoud.size() + stuk.size > sessie.totaal || stuk.size > CHUNK_MAX) return@route fout(400, "Dit bestand is te groot om te versturen.")
        sessie.inhoud.write(stuk)
        offset(204, sessie)
    }

    route("POST", "api/chat/uploads/{upload_id}/finalize") {
        val sessie = extra.uploads[parameters["upload_id"]] ?: return@route fout(410, "Upload verlopen")
        if (sessie.inhoud.size().toLong() != sessie.totaal) return@route offset(409, sessie)
        val inhoud = sessie.inhoud.toByteArray()
        if (sha256(inhoud) != inhoud<UploadFinalizeRequest>().sha256) {
            extra.uploads -= sessie.id
            return@route fout(422, "Controlesom klopt niet")
        }
        extra.uploads -= sessie.id
        json(backend.nieuweBijlage(sessie.naam, inhoud))
    }

    route("DELETE", "api/chat/uploads/{upload_id}") {
        extra.uploads.remove(parameters["upload_id"]) ?: return@route MockResponse().setResponseCode(404)
        MockResponse().setResponseCode(204)
    }

    // ---- Spoiler guard: closed for a member until they confirm it.
    route("GET", "api/channels/{id}/spoilerwacht") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        json(spoilerDto(extra.spoilerwachten[k.id], lid!!.id to k.id in extra.spoilerBevestigd))
    }

    route("POST", "api/channels/{id}/spoilerwacht/bevestigen") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        val wacht = extra.spoilerwachten[k.id] ?: return@route fout(409, "Dit kanaal heeft geen spoilerwacht")
        extra.spoilerBevestigd += lid!!.id to k.id
        json(spoilerDto(wacht, true))
    }

    // ---- Channel profile: icon and description for its maker or an admin; name, voice and position for admins.
    route("PATCH", "api/channels/{id}") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        val velden = inhoud<JsonObject>()
        val admin = lid!!.rol == "admin"
        if (!admin && k.maker.id != lid.id) return@route fout(403, "Alleen de maker of een beheerder")
        if (!admin && velden.keys.any { it in setOf("name", "has_voice", "position") }) return@route fout(403, "Alleen een beheerder")
        val naam = velden["name"]?.jsonPrimitive?.contentOrNull?.trim()
        val beschrijving = velden["description"]?.jsonPrimitive?.contentOrNull
        if (naam != null && naam.length !in 1..40) return@route fout(422, "Een naam heeft 1 tot 40 tekens")
        if ((beschrijving?.length ?: 0) > 200) return@route fout(422, "Een beschrijving heeft hoogstens 200 tekens")
        if ("description" in velden) extra.beschrijving[k.id] = beschrijving
        if ("icon" in velden) extra.icoon[k.id] = velden["icon"]?.jsonPrimitive?.contentOrNull
        naam?.let { k.naam = it }
        velden["has_voice"]?.jsonPrimitive?.booleanOrNull?.let { k.heeftVoice = it }
        velden["position"]?.jsonPrimitive?.intOrNull?.let { extra.positie[k.id] = it }
        json(backend.praat.kanaalDto(lid, k))
    }

    route("PUT", "api/channels/{id}/besloten") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        if (lid!!.rol != "admin" && k.maker.id != lid.id) return@route fout(403, "Alleen de maker of een beheerder")
        k.besloten = inhoud<ChannelBeslotenRequest>().besloten
        json(backend.praat.kanaalDto(lid, k))
    }

    // Members of the channel who get this kind of notification (their own choice, else the default).
    route("GET", "api/channels/{id}/notifications/abonnees/{soort}") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        val soort = MELDINGSOORTEN.firstOrNull { it.key == parameters["soort"] } ?: return@route fout(404, "Onbekende soort")
        val abonnees = backend.leden.filter { l ->
            l.id in k.leden && (backend.praat.voorkeuren[l.id to k.id]?.get(soort.key) ?: soort.standaard)
        }
        json(ChannelLedenDto(k.id, abonnees.map { NotificationAbonneeDto(it.id, it.naam, isMij = it.id == lid!!.id) }))
    }

    // Shared media (photos/videos), documents (other files) and links of a channel, newest first.
    route("GET", "api/chat/channels/{id}/gedeeld") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        val url = request.requestUrl!!
        val soort = url.queryParameter("soort")
        val voor = url.queryParameter("voor_id")?.toInt() ?: Int.MAX_VALUE
        val link = Regex("https?://\\S+")
        val items = backend.praat.berichten.filter { it.kanaalId == k.id && !it.verwijderd && it.id < voor }.sortedByDescending { it.id }
            .mapNotNull { b ->
                val bijlage = b.bijlageId?.let { extra.bijlagen[it]?.first }
                val adres = link.find(b.tekst)?.value
                val past = when (soort) {
                    "media" -> bijlage != null && bijlage.kind != "file"
                    "documenten" -> bijlage?.kind == "file"
                    "links" -> adres != null
                    else -> return@route fout(422, "Onbekende soort")
                }
                if (!past) return@mapNotNull null
                ChatGedeeldItemDto(
                    b.id, k.id, b.door.id, b.door.naam, createdAt = b.op,
                    attachment = bijlage.takeIf { soort != "links" }, url = adres.takeIf { soort == "links" }, fragment = b.tekst,
                )
            }
        json(items.take(url.queryParameter("limit")?.toInt() ?: 30))
    }

    // Summary of what a member missed: the status is asked on opening, before the read mark moves.
    route("GET", "api/chat/samenvatting/{channel_id}") {
        val k = backend.praat.kanalen.firstOrNull { it.id == parameters["channel_id"]!!.toInt() && lid!!.id in it.leden }
            ?: return@route fout(404, "Kanaal niet gevonden")
        val niveau = request.requestUrl!!.queryParameter("niveau")?.toInt()
        if (niveau == null) extra.samenvattingVanaf[lid!!.id to k.id] = backend.praat.gelezenTot[lid.id to k.id] ?: 0
        if (niveau != null && niveau !in 1..SAMENVATTING_MAX_NIVEAU) return@route fout(422, "Onbekend niveau")
        json(samenvatting(k, niveau ?: 1))
    }

    route("POST", "api/chat/samenvatting/{channel_id}") {
        val k = backend.praat.kanalen.firstOrNull { it.id == parameters["channel_id"]!!.toInt() && lid!!.id in it.leden }
            ?: return@route fout(404, "Kanaal niet gevonden")
        extra.samenvattingGevraagd += lid!!.id to k.id
        json(samenvatting(k, 1))
    }

    route("GET", "api/presence") {
        json(extra.speelt.map { (id, spel) -> GameActivityMemberDto(id, spel) })
    }

    // ---- Voice: the rooms as the voice server reports them; a token for a member who may join.
    route("GET", "api/voice/channels") {
        json(
            backend.praat.kanalen.filter { it.heeftVoice && (!it.besloten || lid!!.id in it.leden) }.map { k ->
                VoiceChannelDto(
                    k.id, k.naam, k.maker.id, k.maker.naam, k.aangemaakt,
                    backend.leden.filter { it.id in extra.inVoice[k.id].orEmpty() }.map { VoiceParticipantDto(it.id, it.naam, it.rol) },
                )
            },
        )
    }

    route("POST", "api/voice/channels/{id}/token") {
        val k = kanaal() ?: return@route fout(404, "Kanaal niet gevonden")
        if (!k.heeftVoice) return@route fout(409, "Dit kanaal heeft geen voice")
        val token = UUID.randomUUID().toString()
        extra.tokens[token] = k.id to lid!!.id
        // The token is a random UUID that only this stub records in `tokens`, and no voice server
        // checks it. A LiveKit server at that address would expect a signed JWT access token,
        // which this value is not.
        json(VoiceTokenDto(backend.url.replaceFirst("http", "ws") + "livekit", token))
    }

    route("POST", "api/voice/channels/{id}/participants/{memberId}/mute") {
        val (k, doel) = deelnemer() ?: return@route fout(404, "Niet in het voice-kanaal")
        if (!canModerate(lid!!.rol, doel.rol)) return@route fout(403, "Je mag dit lid niet dempen")
        extra.gedempt += k.id to doel.id
        json(OkResponse())
    }

    route("POST", "api/voice/channels/{id}/participants/{memberId}/kick") {
        val (k, doel) = deelnemer() ?: return@route fout(404, "Niet in het voice-kanaal")
        if (!canModerate(lid!!.rol, doel.rol)) return@route fout(403, "Je mag dit lid niet verwijderen")
        extra.inVoice[k.id]!! -= doel.id
        json(OkResponse())
    }

    route("GET", "api/bots/{id}/profile") {
        val bot = backend.beheer.bots.firstOrNull { it.id == parameters["id"]!!.toInt() } ?: return@route fout(404, "Bot niet gevonden")
        json(
            BotProfileDto(
                bot.id, bot.naam,
                backend.praat.kanalen.filter { it.id in bot.kanalen && (!it.besloten || lid!!.id in it.leden) }.map { BotChannelRefDto(it.id, it.naam) },
                extra.botOpdrachten[bot.id].orEmpty().map { (aanroep, uitleg) -> BotCommandDto(aanroep, uitleg) },
            ),
        )
    }
}

/** The channel and the member of a voice moderation path, when that member is in its room. */
private fun Verzoek.deelnemer(): Pair<Kanaal, Lid>? {
    val k = kanaal() ?: return null
    val doel = backend.leden.firstOrNull { it.id == parameters["memberId"]!!.toInt() } ?: return null
    return if (doel.id in backend.kanaalExtra.inVoice[k.id].orEmpty()) k to doel else null
}
