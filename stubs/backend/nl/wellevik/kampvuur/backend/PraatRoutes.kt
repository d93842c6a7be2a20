// Stand-in for the app's own server (not the real backend): channels and their chat — the list
// per member with unread counts, joining, creating, messages (send, edit, delete, reactions,
// pins), read marks, delivery reports and who a message reached; a channel's messages are refused
// behind its spoiler guard — and the merged conversation list with favourites.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.ChannelCreateRequest
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.ChannelLidmaatschapDto
import nl.wellevik.kampvuur.network.dto.ChannelLedenDto
import nl.wellevik.kampvuur.network.dto.ChannelLidToevoegenRequest
import nl.wellevik.kampvuur.network.dto.ChannelLidmaatschapRequest
import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsDto
import nl.wellevik.kampvuur.network.dto.ChannelNotificationsUpdateRequest
import nl.wellevik.kampvuur.network.dto.ChannelSluimerDto
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto
import nl.wellevik.kampvuur.network.dto.SluimerOptieDto
import nl.wellevik.kampvuur.network.dto.SluimerUpdateRequest
import nl.wellevik.kampvuur.network.dto.ChatDeliveriesReportRequest
import nl.wellevik.kampvuur.network.dto.ChatDeliveriesReportResponse
import nl.wellevik.kampvuur.network.dto.ChatDeliveryDetailDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDeliveriesDto
import nl.wellevik.kampvuur.network.dto.ChatEditRequest
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.ChatReactionDto
import nl.wellevik.kampvuur.network.dto.ChatReactionRequest
import nl.wellevik.kampvuur.network.dto.ChatSeenRequest
import nl.wellevik.kampvuur.network.dto.ChatSeenResponse
import nl.wellevik.kampvuur.network.dto.ChatSendRequest
import nl.wellevik.kampvuur.network.dto.ChatSharedTrackDto
import nl.wellevik.kampvuur.network.dto.ChatZoekTrefferDto
import nl.wellevik.kampvuur.network.dto.GesprekDto
import nl.wellevik.kampvuur.network.dto.GesprekFavorietDto
import nl.wellevik.kampvuur.network.dto.GesprekFavorietRequest
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.ReplyToDto
import nl.wellevik.kampvuur.network.dto.VoorproefjeDto
import okhttp3.mockwebserver.MockResponse

/** A channel as the server keeps it; [leden] are the member ids in it. */
class Kanaal(
    val id: Int,
    var naam: String,
    var heeftVoice: Boolean,
    var besloten: Boolean,
    val maker: Lid,
    val leden: MutableSet<Int>,
    val aangemaakt: String = Instant.now().toString(),
)

/** A chat message; reactions as emoji → member ids, in order of first use. */
class Bericht(
    val id: Int,
    val kanaalId: Int,
    val door: Lid,
    var tekst: String,
    val antwoordOp: Int?,
    val op: String = Instant.now().toString(),
    var bewerktOp: String? = null,
    var verwijderd: Boolean = false,
    var vastgepind: Boolean = false,
    val reacties: LinkedHashMap<String, MutableSet<Int>> = linkedMapOf(),
    val gedeeldNummer: ChatSharedTrackDto? = null,
    var bijlageId: Int? = null,
)

class PraatStaat {
    val kanalen = mutableListOf<Kanaal>()
    val berichten = mutableListOf<Bericht>()

    /** Per member the ids of messages they read, by channel "read" marks. */
    val gelezenTot = mutableMapOf<Pair<Int, Int>, Int>()

    /** (message, member) → when that member's device reported the message delivered. */
    val afgeleverd = mutableMapOf<Pair<Int, Int>, String>()

    /** Per member their favourites as "soort-doelId". */
    val favorieten = mutableMapOf<Int, MutableSet<String>>()

    /** (member, channel) → notification kinds switched away from their default. */
    val voorkeuren = mutableMapOf<Pair<Int, Int>, MutableMap<String, Boolean>>()

    /** (member, channel) → snoozed until. */
    val sluimerTot = mutableMapOf<Pair<Int, Int>, String>()

    /** What other route files add to a channel and a message as a member sees them (KanaalExtraRoutes). */
    var aanvulKanaal: (Lid, Kanaal, ChannelDto) -> ChannelDto = { _, _, dto -> dto }
    var aanvulBericht: (Lid, Bericht, ChatMessageDto) -> ChatMessageDto = { _, _, dto -> dto }
}

/** The notification kinds of a channel. */
val MELDINGSOORTEN = listOf(
    NotificationSoortDto("bericht", "Nieuwe berichten", standaard = true, abonneesZichtbaar = true),
    NotificationSoortDto("noemen", "Als je genoemd wordt", standaard = true),
)

/** The snooze choices the server offers. */
val SLUIMEROPTIES = listOf(SluimerOptieDto(1, "1 uur"), SluimerOptieDto(8, "8 uur"))

/** The most favourites a member may pin. */
const val MAX_FAVORIETEN = 5

val Backend.praat: PraatStaat get() = staat(PraatStaat::class) { PraatStaat() }

/** A channel made by [maker]; an open channel's members are whoever joined, [leden] to start. */
fun Backend.kanaalVan(maker: Lid, naam: String, besloten: Boolean = false, leden: List<Lid> = listOf(maker)) =
    synchronized(this) {
        Kanaal(praat.kanalen.size + 1, naam, heeftVoice = false, besloten = besloten, maker = maker, leden = leden.map { it.id }.toMutableSet())
            .also { praat.kanalen += it }
    }

/** A message by [door] in [kanaal], as if sent from another device. */
fun Backend.berichtVan(door: Lid, kanaal: Kanaal, tekst: String) = synchronized(this) {
    Bericht(praat.berichten.size + 1, kanaal.id, door, tekst, antwoordOp = null).also { praat.berichten += it }
}

private fun PraatStaat.ongelezen(lid: Lid, kanaal: Kanaal): Int {
    val tot = gelezenTot[lid.id to kanaal.id] ?: 0
    return berichten.count { it.kanaalId == kanaal.id && it.id > tot && it.door.id != lid.id && !it.verwijderd }
}

fun PraatStaat.kanaalDto(lid: Lid, k: Kanaal) = aanvulKanaal(lid, k, ChannelDto(
    id = k.id,
    name = k.naam,
    hasVoice = k.heeftVoice,
    position = k.id,
    createdByMemberId = k.maker.id,
    createdByName = k.maker.naam,
    createdAt = k.aangemaakt,
    unreadCount = if (lid.id in k.leden) ongelezen(lid, k) else 0,
    lid = lid.id in k.leden,
    besloten = k.besloten,
    aantalLeden = k.leden.size,
    laatsteBerichtOp = berichten.lastOrNull { it.kanaalId == k.id }?.op,
    voorproefje = berichten.lastOrNull { it.kanaalId == k.id && !it.verwijderd }?.let { VoorproefjeDto(it.tekst, it.door.naam, it.door.id) },
))

fun PraatStaat.berichtDto(lid: Lid, b: Bericht) = aanvulBericht(lid, b, ChatMessageDto(
    id = b.id,
    channelId = b.kanaalId,
    memberId = b.door.id,
    memberName = b.door.naam,
    body = if (b.verwijderd) "" else b.tekst,
    replyTo = b.antwoordOp?.let { id -> berichten.firstOrNull { it.id == id } }
        ?.let { ReplyToDto(messageId = it.id, authorName = it.door.naam, excerpt = it.tekst) },
    reactions = b.reacties.filterValues { it.isNotEmpty() }.map { (emoji, door) ->
        ChatReactionDto(emoji, door.size, lid.id in door)
    },
    pinnedAt = if (b.vastgepind) b.op else null,
    deleted = b.verwijderd,
    createdAt = b.op,
    editedAt = b.bewerktOp,
    sharedTrack = b.gedeeldNummer,
))

/** A channel the member may see: open channels, and closed ones they are in. */
private fun Verzoek.zichtbaarKanaal(id: Int): Kanaal? =
    backend.praat.kanalen.firstOrNull { it.id == id && (!it.besloten || lid!!.id in it.leden) }

private fun Verzoek.eigenBericht(): Pair<Bericht?, MockResponse?> {
    val b = backend.praat.berichten.firstOrNull { it.id == parameters["id"]!!.toInt() && !it.verwijderd }
        ?: return null to fout(404, "Bericht niet gevonden")
    if (b.door.id != lid!!.id) return null to fout(403, "Niet jouw bericht")
    return b to null
}

private fun Verzoek.meldingen(): ChannelNotificationsDto? {
    val k = zichtbaarKanaal(parameters["id"]!!.toInt()) ?: return null
    val eigen = backend.praat.voorkeuren[lid!!.id to k.id].orEmpty()
    return ChannelNotificationsDto(
        channelId = k.id,
        channelName = k.naam,
        hasVoice = k.heeftVoice,
        soorten = MELDINGSOORTEN,
        voorkeuren = MELDINGSOORTEN.associate { it.key to (eigen[it.key] ?: it.standaard) },
        sluimer = ChannelSluimerDto(SLUIMEROPTIES, backend.praat.sluimerTot[lid.id to k.id]),
    )
}

fun Backend.praatRoutes() {
    route("GET", "api/channels") {
        val p = backend.praat
        json(p.kanalen.filter { !it.besloten || lid!!.id in it.leden }.map { p.kanaalDto(lid!!, it) })
    }

    route("POST", "api/channels") {
        val vraag = inhoud<ChannelCreateRequest>()
        if (vraag.name.isBlank()) return@route fout(400, "Een kanaal heeft een naam nodig")
        val k = Kanaal(
            backend.praat.kanalen.size + 1, vraag.name, vraag.hasVoice ?: false, vraag.besloten ?: false, lid!!,
            mutableSetOf(lid.id),
        )
        backend.praat.kanalen += k
        json(backend.praat.kanaalDto(lid, k))
    }

    route("PUT", "api/channels/{id}/lidmaatschap") {
        val k = zichtbaarKanaal(parameters["id"]!!.toInt()) ?: return@route fout(404, "Kanaal niet gevonden")
        val wil = inhoud<ChannelLidmaatschapRequest>().lid
        if (wil && k.besloten && lid!!.id !in k.leden) return@route fout(403, "Besloten kanaal")
        if (!wil && k.besloten && k.leden == setOf(lid!!.id)) return@route fout(409, "")
        if (wil) k.leden += lid!!.id else k.leden -= lid!!.id
        json(ChannelLidmaatschapDto(lid.id in k.leden, k.leden.size))
    }

    route("GET", "api/channels/{id}/leden") {
        val k = zichtbaarKanaal(parameters["id"]!!.toInt()) ?: return@route fout(404, "Kanaal niet gevonden")
        json(ChannelLedenDto(k.id, backend.leden.filter { it.id in k.leden }.map { NotificationAbonneeDto(it.id, it.naam, isMij = it.id == lid!!.id) }))
    }

    // Adding is for members of a closed channel; removing for its maker or an admin, never the last member.
    route("POST", "api/channels/{id}/leden") {
        val k = zichtbaarKanaal(parameters["id"]!!.toInt()) ?: return@route fout(404, "Kanaal niet gevonden")
        if (!k.besloten) return@route fout(400, "")
        if (lid!!.id !in k.leden) return@route fout(403, "")
        k.leden += inhoud<ChannelLidToevoegenRequest>().memberId
        json(ChannelLidmaatschapDto(true, k.leden.size))
    }

    route("DELETE", "api/channels/{id}/leden/{memberId}") {
        val k = zichtbaarKanaal(parameters["id"]!!.toInt()) ?: return@route fout(404, "Kanaal niet gevonden")
        if (!k.besloten || (k.maker.id != lid!!.id && lid.rol != "admin")) return@route fout(403, "")
        if (k.leden.size == 1) return@route fout(409, "")
        k.leden -= parameters["memberId"]!!.toInt()
        json(ChannelLidmaatschapDto(lid.id in k.leden, k.leden.size))
    }

    route("GET", "api/chat/messages") {
        val url = request.requestUrl!!
        val k = zichtbaarKanaal(url.queryParameter("channel_id")!!.toInt()) ?: return@route fout(404, "Kanaal niet gevonden")
        // A channel whose spoiler guard this member has not passed keeps its messages back.
        if (k.id in backend.kanaalExtra.spoilerwachten && lid!!.id to k.id !in backend.kanaalExtra.spoilerBevestigd) {
            return@route json(mapOf("detail" to mapOf("melding" to "Eerst de spoilerwacht", "fout" to "spoilerwacht")), 409)
        }
        val limiet = url.queryParameter("limit")?.toInt() ?: 50
        val voor = url.queryParameter("before")
        val p = backend.praat
        val kanaalBerichten = p.berichten.filter { it.kanaalId == k.id && (voor == null || it.op < voor) }
        // Around a message: half the limit on either side of it.
        val rond = url.queryParameter("around")?.toInt()?.let { id -> kanaalBerichten.indexOfFirst { it.id == id } }
        val lijst = if (rond == null || rond < 0) kanaalBerichten.takeLast(limiet)
            else kanaalBerichten.drop((rond - limiet / 2).coerceAtLeast(0)).take(limiet)
        json(lijst.map { p.berichtDto(lid!!, it) })
    }

    route("POST", "api/chat/messages") {
        val k = zichtbaarKanaal(request.requestUrl!!.queryParameter("channel_id")!!.toInt())
            ?: return@route fout(404, "Kanaal niet gevonden")
        if (lid!!.id !in k.leden) return@route fout(403, "Je bent geen lid van dit kanaal")
        val vraag = inhoud<ChatSendRequest>()
        if (vraag.body.isBlank() && vraag.attachmentId == null && vraag.sharedTrackId == null) return@route fout(400, "Leeg bericht")
        val gedeeld = vraag.sharedTrackId?.let { id -> backend.muziek.nummers.firstOrNull { it.id == id } ?: return@route fout(404, "Nummer niet gevonden") }
        val b = Bericht(backend.praat.berichten.size + 1, k.id, lid, vraag.body, vraag.replyToMessageId,
            gedeeldNummer = gedeeld?.let { ChatSharedTrackDto(it.titel, it.artiest) }, bijlageId = vraag.attachmentId)
        backend.praat.berichten += b
        json(backend.praat.berichtDto(lid, b))
    }

    route("PATCH", "api/chat/messages/{id}") {
        val (b, weigering) = eigenBericht()
        if (b == null) return@route weigering!!
        b.tekst = inhoud<ChatEditRequest>().body
        b.bewerktOp = Instant.now().toString()
        json(backend.praat.berichtDto(lid!!, b))
    }

    route("DELETE", "api/chat/messages/{id}") {
        val (b, weigering) = eigenBericht()
        if (b == null) return@route weigering!!
        b.verwijderd = true
        json(OkResponse())
    }

    route("POST", "api/chat/messages/{id}/reactions") {
        val b = backend.praat.berichten.firstOrNull { it.id == parameters["id"]!!.toInt() && !it.verwijderd }
            ?: return@route fout(404, "Bericht niet gevonden")
        val door = b.reacties.getOrPut(inhoud<ChatReactionRequest>().emoji) { mutableSetOf() }
        if (!door.remove(lid!!.id)) door += lid.id
        json(backend.praat.berichtDto(lid, b).reactions)
    }

    route("POST", "api/chat/messages/{id}/pin") {
        val b = backend.praat.berichten.firstOrNull { it.id == parameters["id"]!!.toInt() && !it.verwijderd }
            ?: return@route fout(404, "Bericht niet gevonden")
        b.vastgepind = true
        json(backend.praat.berichtDto(lid!!, b))
    }

    route("DELETE", "api/chat/messages/{id}/pin") {
        backend.praat.berichten.firstOrNull { it.id == parameters["id"]!!.toInt() }?.vastgepind = false
        json(OkResponse())
    }

    route("GET", "api/chat/channels/{id}/pinned") {
        val p = backend.praat
        json(p.berichten.filter { it.kanaalId == parameters["id"]!!.toInt() && it.vastgepind && !it.verwijderd }.map { p.berichtDto(lid!!, it) })
    }

    route("POST", "api/chat/channels/{id}/read") {
        val id = parameters["id"]!!.toInt()
        backend.praat.gelezenTot[lid!!.id to id] = backend.praat.berichten.lastOrNull { it.kanaalId == id }?.id ?: 0
        json(OkResponse())
    }

    route("POST", "api/chat/mentions/read") { json(OkResponse()) }
    route("POST", "api/chat/seen") { json(ChatSeenResponse(inhoud<ChatSeenRequest>().messageIds.size)) }
    // Delivered: reported by the member's device, or read (the channel's read mark is past it).
    route("POST", "api/chat/deliveries") {
        val p = backend.praat
        val nieuw = inhoud<ChatDeliveriesReportRequest>().messageIds.mapNotNull { id ->
            p.berichten.firstOrNull { it.id == id && it.door.id != lid!!.id && zichtbaarKanaal(it.kanaalId) != null }
        }.filter { p.afgeleverd.putIfAbsent(it.id to lid!!.id, Instant.now().toString()) == null }
        json(ChatDeliveriesReportResponse(nieuw.size))
    }

    // Only the sender sees who a message reached: the channel's members but the sender.
    route("GET", "api/chat/messages/{id}/deliveries") {
        val p = backend.praat
        val b = p.berichten.firstOrNull { it.id == parameters["id"]!!.toInt() && zichtbaarKanaal(it.kanaalId) != null }
            ?: return@route fout(404, "Bericht niet gevonden")
        val ontvangers = backend.leden.filter { it.id in p.kanalen.first { k -> k.id == b.kanaalId }.leden && it.id != b.door.id }
        if (b.door.id != lid!!.id) {
            return@route json(ChatMessageDeliveriesDto(false, "Niet jouw bericht", "Alleen wie een bericht stuurt, ziet wie het kreeg.", ontvangers.size))
        }
        val (binnen, onderweg) = ontvangers.partition { (p.gelezenTot[it.id to b.kanaalId] ?: 0) >= b.id || (b.id to it.id) in p.afgeleverd }
        json(ChatMessageDeliveriesDto(
            recipientCount = ontvangers.size,
            delivered = binnen.map { ChatDeliveryDetailDto(it.id, it.naam, p.afgeleverd[b.id to it.id]) },
            pending = onderweg.map { ChatDeliveryDetailDto(it.id, it.naam) },
        ))
    }

    // Search: messages in the channels the member may see whose text holds the term, newest first,
    // with every occurrence marked (code point indices; the stand-in's texts are plain BMP text).
    route("GET", "api/chat/search") {
        val url = request.requestUrl!!
        val term = url.queryParameter("q")!!.trim()
        if (term.length < 2) return@route fout(422, "Zoekterm te kort")
        val kanaal = url.queryParameter("channel_id")?.toInt()
        val voor = url.queryParameter("voor_id")?.toInt() ?: Int.MAX_VALUE
        val p = backend.praat
        val zichtbaar = p.kanalen.filter { (!it.besloten || lid!!.id in it.leden) && (kanaal == null || it.id == kanaal) }
        val treffers = p.berichten
            .filter { b -> !b.verwijderd && b.id < voor && zichtbaar.any { it.id == b.kanaalId } && b.tekst.contains(term, ignoreCase = true) }
            .sortedByDescending { it.id }
            .take(url.queryParameter("limit")?.toInt() ?: 20)
        json(
            treffers.map { b ->
                val plekken = Regex(Regex.escape(term), RegexOption.IGNORE_CASE).findAll(b.tekst)
                    .map { listOf(it.range.first, it.range.last + 1) }.toList()
                ChatZoekTrefferDto(
                    messageId = b.id, channelId = b.kanaalId, channelName = zichtbaar.first { it.id == b.kanaalId }.naam,
                    memberId = b.door.id, memberName = b.door.naam, createdAt = b.op, fragment = b.tekst,
                    markeringen = plekken, waarom = "tekst",
                )
            },
        )
    }

    route("GET", "api/channels/{id}/notifications") { meldingen()?.let { json(it) } ?: fout(404, "Kanaal niet gevonden") }

    route("PUT", "api/channels/{id}/notifications") {
        val sleutel = lid!!.id to parameters["id"]!!.toInt()
        val wijziging = inhoud<ChannelNotificationsUpdateRequest>().voorkeuren
        if (wijziging.keys.any { k -> MELDINGSOORTEN.none { it.key == k } }) return@route fout(422, "Onbekende soort")
        backend.praat.voorkeuren.getOrPut(sleutel) { mutableMapOf() } += wijziging
        meldingen()?.let { json(it) } ?: fout(404, "Kanaal niet gevonden")
    }

    route("PUT", "api/channels/{id}/notifications/sluimer") {
        val uren = inhoud<SluimerUpdateRequest>().uren
        backend.praat.sluimerTot[lid!!.id to parameters["id"]!!.toInt()] = Instant.now().plusSeconds(uren * 3600L).toString()
        meldingen()?.let { json(it) } ?: fout(404, "Kanaal niet gevonden")
    }

    route("DELETE", "api/channels/{id}/notifications/sluimer") {
        backend.praat.sluimerTot -= lid!!.id to parameters["id"]!!.toInt()
        meldingen()?.let { json(it) } ?: fout(404, "Kanaal niet gevonden")
    }

    route("GET", "api/gesprekken") {
        val p = backend.praat
        json(
            p.kanalen.filter { lid!!.id in it.leden }.map { k ->
                val dto = p.kanaalDto(lid!!, k)
                GesprekDto("kanaal", "kanaal-${k.id}" in p.favorieten[lid.id].orEmpty(), dto.laatsteBerichtOp, dto.unreadCount, dto, null)
            } + backend.priveGesprekken(lid!!),
        )
    }

    route("PUT", "api/gesprekken/{soort}/{doelId}/favoriet") {
        val eigen = backend.praat.favorieten.getOrPut(lid!!.id) { mutableSetOf() }
        val sleutel = "${parameters["soort"]}-${parameters["doelId"]}"
        val wil = inhoud<GesprekFavorietRequest>().favoriet
        if (wil && sleutel !in eigen && eigen.size >= MAX_FAVORIETEN) return@route fout(409, "Je hebt al $MAX_FAVORIETEN favorieten")
        if (wil) eigen += sleutel else eigen -= sleutel
        json(GesprekFavorietDto(wil, eigen.size, MAX_FAVORIETEN))
    }
}
