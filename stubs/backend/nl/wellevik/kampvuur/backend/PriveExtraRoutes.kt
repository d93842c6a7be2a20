// Stand-in for the app's own server (not the real backend): the rest of private messages. Device
// pairing (a one-time public key from the new device, the sealed key package from the old one),
// editing and deleting own messages, encrypted reactions (pushed to the partner as `dm_reactie`),
// encrypted attachments kept as the bytes that were uploaded, and the private rows of the
// conversation list. Like PriveRoutes it relays ciphertext and never sees a key or a plaintext.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import java.util.UUID
import nl.wellevik.kampvuur.network.dto.DmBerichtBewerkIn
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmBijlageOut
import nl.wellevik.kampvuur.network.dto.DmGesprekOut
import nl.wellevik.kampvuur.network.dto.DmKoppelPakketIn
import nl.wellevik.kampvuur.network.dto.DmKoppelStartIn
import nl.wellevik.kampvuur.network.dto.DmKoppelStatusOut
import nl.wellevik.kampvuur.network.dto.DmKoppelingOut
import nl.wellevik.kampvuur.network.dto.DmReactieIn
import nl.wellevik.kampvuur.network.dto.DmReactieOut
import nl.wellevik.kampvuur.network.dto.GesprekDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto
import okhttp3.mockwebserver.MockResponse

/** How long a new device's pairing stays open. */
const val KOPPEL_GELDIG_SECONDEN = 120

/** At most this many reactions per member on one message. */
const val MAX_DM_REACTIES = 20

/** A pairing a new device opened for [lidId]; [pakket] is the old device's answer. */
class Koppeling(val lidId: Int, val apparaatSleutel: String, val tot: Instant, var pakket: DmKoppelPakketIn? = null)

/** An uploaded attachment: the encrypted bytes as they arrived. */
class PriveBijlage(val door: Int, val bytes: ByteArray)

class PriveExtraStaat {
    val koppelingen = mutableMapOf<String, Koppeling>()
    val bijlagen = mutableListOf<PriveBijlage>()
    var reactieIds = 0
}

val Backend.priveExtra: PriveExtraStaat get() = staat(PriveExtraStaat::class) { PriveExtraStaat() }

/** The member's private conversations as rows of the conversation list, one per partner with messages. */
fun Backend.priveGesprekken(lid: Lid): List<GesprekDto> {
    val p = prive
    return p.berichten.filter { it.van == lid.id || it.aan == lid.id }
        .groupBy { if (it.van == lid.id) it.aan else it.van }
        .map { (ander, berichten) ->
            val gelezen = p.gelezenTot[lid.id to ander]
            val ongelezen = berichten.count { it.van == ander && it.uit.id > (gelezen ?: 0) }
            val laatste = berichten.last().uit
            val dm = DmGesprekOut(ander, laatste.aangemaaktOp, ongelezen, gelezen, false, laatste)
            GesprekDto("dm", "dm-$ander" in praat.favorieten[lid.id].orEmpty(), laatste.aangemaaktOp, ongelezen, null, dm)
        }
}

fun Backend.priveExtraRoutes() {
    route("POST", "api/dm/koppelingen") {
        val id = UUID.randomUUID().toString()
        val tot = Instant.now().plusSeconds(KOPPEL_GELDIG_SECONDEN.toLong())
        backend.priveExtra.koppelingen[id] = Koppeling(lid!!.id, inhoud<DmKoppelStartIn>().apparaatSleutel, tot)
        json(DmKoppelingOut(id, KOPPEL_GELDIG_SECONDEN))
    }

    route("GET", "api/dm/koppelingen/{koppelId}") {
        metKoppeling { k -> json(DmKoppelStatusOut(k.pakket != null, k.pakket?.ciphertext, k.pakket?.nonce, k.pakket?.afzenderSleutel)) }
    }

    // The old device of the same member answers once.
    route("POST", "api/dm/koppelingen/{koppelId}/sleutel") {
        metKoppeling { k ->
            if (k.pakket != null) return@metKoppeling fout(409, "Deze koppeling is al beantwoord")
            k.pakket = inhoud<DmKoppelPakketIn>()
            json(OkResponse())
        }
    }

    route("DELETE", "api/dm/koppelingen/{koppelId}") {
        metKoppeling { json(OkResponse()).also { backend.priveExtra.koppelingen -= parameters["koppelId"]!! } }
    }

    route("PATCH", "api/dm/berichten/{berichtId}") {
        metEigenBericht { i, b ->
            val wijziging = inhoud<DmBerichtBewerkIn>()
            opslaan(i, b.uit.copy(ciphertext = wijziging.ciphertext, nonce = wijziging.nonce, bewerktOp = Instant.now().toString()))
        }
    }

    route("DELETE", "api/dm/berichten/{berichtId}") {
        metEigenBericht { i, b ->
            opslaan(i, b.uit.copy(ciphertext = "", nonce = "", bijlageId = null, reacties = emptyList(), verwijderdOp = Instant.now().toString()))
        }
    }

    route("POST", "api/dm/berichten/{berichtId}/reacties") {
        metBericht { i, b ->
            val vraag = inhoud<DmReactieIn>()
            val eigen = b.uit.reacties.filter { it.memberId == lid!!.id }
            if (eigen.size >= MAX_DM_REACTIES) return@metBericht fout(409, "Je hebt al $MAX_DM_REACTIES reacties op dit bericht")
            val reactie = DmReactieOut(
                ++backend.priveExtra.reactieIds, lid!!.id, vraag.clientReactieId, vraag.ciphertext, vraag.nonce,
                vraag.envelop, Instant.now().toString(),
            )
            val uit = b.uit.copy(reacties = b.uit.reacties.filterNot { it.clientReactieId == vraag.clientReactieId } + reactie)
            reactieNaarDeAnder(b, uit, "gezet", reactie, null)
            opslaan(i, uit)
        }
    }

    route("DELETE", "api/dm/berichten/{berichtId}/reacties/{clientReactieId}") {
        metBericht { i, b ->
            val weg = parameters["clientReactieId"]!!
            if (b.uit.reacties.none { it.clientReactieId == weg && it.memberId == lid!!.id }) {
                return@metBericht fout(404, "Reactie niet gevonden")
            }
            val uit = b.uit.copy(reacties = b.uit.reacties.filterNot { it.clientReactieId == weg })
            reactieNaarDeAnder(b, uit, "weg", null, weg)
            opslaan(i, uit)
        }
    }

    route("POST", "api/dm/bijlagen") {
        val bytes = multipart(request)["bestand"] ?: return@route fout(422, "Geen bestand")
        val bijlagen = backend.priveExtra.bijlagen
        bijlagen += PriveBijlage(lid!!.id, bytes)
        json(DmBijlageOut(bijlagen.size))
    }

    // The uploader, and the members of a conversation whose message carries it, may fetch it.
    route("GET", "api/dm/bijlagen/{bijlageId}") {
        val id = parameters["bijlageId"]!!.toInt()
        val bijlage = backend.priveExtra.bijlagen.getOrNull(id - 1) ?: return@route fout(404, "Bijlage niet gevonden")
        val mag = bijlage.door == lid!!.id ||
            backend.prive.berichten.any { it.uit.bijlageId == id && (it.van == lid.id || it.aan == lid.id) }
        if (!mag) return@route fout(404, "Bijlage niet gevonden")
        MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(okio.Buffer().write(bijlage.bytes))
    }
}

/** The member's own, still open pairing of the path, else 404. */
private fun Verzoek.metKoppeling(doe: (Koppeling) -> MockResponse): MockResponse {
    val k = backend.priveExtra.koppelingen[parameters["koppelId"]!!]
    if (k == null || k.lidId != lid!!.id || Instant.now().isAfter(k.tot)) return fout(404, "Koppeling niet gevonden of verlopen")
    return doe(k)
}

/** A message of a conversation the member is in, and its index, else 404; a deleted one can't change (409). */
private fun Verzoek.metBericht(doe: (Int, PriveBericht) -> MockResponse): MockResponse {
    val id = parameters["berichtId"]!!.toInt()
    val i = backend.prive.berichten.indexOfFirst { it.uit.id == id && (it.van == lid!!.id || it.aan == lid.id) }
    if (i < 0) return fout(404, "Bericht niet gevonden")
    val b = backend.prive.berichten[i]
    if (b.uit.verwijderdOp != null) return fout(409, "Dit bericht is verwijderd")
    return doe(i, b)
}

private fun Verzoek.metEigenBericht(doe: (Int, PriveBericht) -> MockResponse): MockResponse = metBericht { i, b ->
    if (b.van != lid!!.id) fout(403, "Alleen je eigen bericht") else doe(i, b)
}

private fun Verzoek.opslaan(i: Int, uit: DmBerichtOut): MockResponse {
    val b = backend.prive.berichten[i]
    backend.prive.berichten[i] = PriveBericht(b.van, b.aan, uit)
    return json(uit)
}

private fun Verzoek.reactieNaarDeAnder(b: PriveBericht, uit: DmBerichtOut, actie: String, reactie: DmReactieOut?, weg: String?) {
    val ander = if (b.van == lid!!.id) b.aan else b.van
    backend.publiceer(
        WsEnvelopeDto(
            topic = "lid:$ander", type = "dm_reactie", vanMemberId = lid.id, berichtId = uit.id,
            clientBerichtId = uit.clientBerichtId, actie = actie, reactie = reactie, reactieClientId = weg,
        ),
    )
}
