// Stand-in for the app's own server (not the real backend): end-to-end encrypted private
// messages. It keeps what devices publish — public keys per version, the code-encrypted vault,
// encrypted messages and read marks — and never sees a private key or a plaintext.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.DmBerichtIn
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmGelezenIn
import nl.wellevik.kampvuur.network.dto.DmGelezenOut
import nl.wellevik.kampvuur.network.dto.DmKluisIn
import nl.wellevik.kampvuur.network.dto.DmKluisOut
import nl.wellevik.kampvuur.network.dto.DmLidSleutelsOut
import nl.wellevik.kampvuur.network.dto.DmMijnStatusOut
import nl.wellevik.kampvuur.network.dto.DmSleutelIn
import nl.wellevik.kampvuur.network.dto.DmSleutelOut

/** One private message between [van] and [aan], as the sender's device encrypted it. */
class PriveBericht(val van: Int, val aan: Int, val uit: DmBerichtOut)

class PriveStaat {
    /** Per member their key versions, oldest first; the last one without vervangenOp is current. */
    val sleutels = mutableMapOf<Int, MutableList<DmSleutelOut>>()
    val kluizen = mutableMapOf<Int, DmKluisOut>()
    val berichten = mutableListOf<PriveBericht>()

    /** (reader, partner) → the last message id they read. */
    val gelezenTot = mutableMapOf<Pair<Int, Int>, Int>()
}

val Backend.prive: PriveStaat get() = staat(PriveStaat::class) { PriveStaat() }

private fun PriveStaat.huidige(lidId: Int) = sleutels[lidId]?.lastOrNull()

private fun PriveStaat.lidSleutels(lidId: Int) =
    DmLidSleutelsOut(lidId, huidige(lidId), sleutels[lidId].orEmpty())

fun Backend.priveRoutes() {
    route("GET", "api/dm/me") {
        val p = backend.prive
        json(DmMijnStatusOut(p.huidige(lid!!.id) != null, p.huidige(lid.id)?.versie, lid.id in p.kluizen, p.kluizen[lid.id]?.bijgewerktOp))
    }

    route("GET", "api/dm/sleutels") { json(backend.prive.sleutels.values.mapNotNull { it.lastOrNull() }) }

    route("GET", "api/dm/sleutels/{memberId}") { json(backend.prive.lidSleutels(parameters["memberId"]!!.toInt())) }

    // A new key version replaces the current one; with a vault it replaces the stored vault.
    route("POST", "api/dm/sleutels") {
        val vraag = inhoud<DmSleutelIn>()
        val nu = Instant.now().toString()
        val eigen = backend.prive.sleutels.getOrPut(lid!!.id) { mutableListOf() }
        eigen.replaceAll { if (it.vervangenOp == null) it.copy(vervangenOp = nu) else it }
        eigen += DmSleutelOut(lid.id, eigen.size + 1, vraag.publiekeSleutel, nu)
        vraag.kluis?.let { backend.prive.kluizen[lid.id] = it.opgeslagen(nu) }
        json(backend.prive.lidSleutels(lid.id))
    }

    route("GET", "api/dm/kluis") {
        backend.prive.kluizen[lid!!.id]?.let { json(it) } ?: fout(404, "Geen kluis")
    }

    route("PUT", "api/dm/kluis") {
        val k = inhoud<DmKluisIn>().opgeslagen(Instant.now().toString())
        backend.prive.kluizen[lid!!.id] = k
        json(k)
    }

    route("GET", "api/dm/gesprekken/{memberId}/berichten") {
        val ander = parameters["memberId"]!!.toInt()
        json(
            backend.prive.berichten
                .filter { (it.van == lid!!.id && it.aan == ander) || (it.van == ander && it.aan == lid.id) }
                .map { it.uit },
        )
    }

    route("POST", "api/dm/gesprekken/{memberId}/berichten") {
        val ander = parameters["memberId"]!!.toInt()
        val p = backend.prive
        if (p.huidige(ander) == null) return@route fout(409, "Deze persoon heeft geen privéberichten ingesteld")
        val vraag = inhoud<DmBerichtIn>()
        val uit = DmBerichtOut(
            id = p.berichten.size + 1,
            afzenderId = lid!!.id,
            clientBerichtId = vraag.clientBerichtId,
            ciphertext = vraag.ciphertext,
            nonce = vraag.nonce,
            afzenderSleutelVersie = vraag.afzenderSleutelVersie,
            ontvangerSleutelVersie = vraag.ontvangerSleutelVersie,
            bijlageId = vraag.bijlageId,
            aangemaaktOp = Instant.now().toString(),
        )
        p.berichten += PriveBericht(lid.id, ander, uit)
        json(uit)
    }

    route("POST", "api/dm/gesprekken/{memberId}/gelezen") {
        val tot = inhoud<DmGelezenIn>().totBerichtId
        backend.prive.gelezenTot[lid!!.id to parameters["memberId"]!!.toInt()] = tot
        json(DmGelezenOut(tot))
    }
}

private fun DmKluisIn.opgeslagen(op: String) = DmKluisOut(ciphertext, nonce, salt, iteraties = iteraties, formaat = formaat, bijgewerktOp = op)
