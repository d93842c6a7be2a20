// Stand-in for the app's own server (not the real backend): the member list, location sharing
// (own status and mode, the sharing device, positions of the others, "ververs" requests) and the
// map layers (places and photos).
package nl.wellevik.kampvuur.backend

import java.time.Instant
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import nl.wellevik.kampvuur.network.dto.KaartFotoDto
import nl.wellevik.kampvuur.network.dto.KaartPlekDto
import nl.wellevik.kampvuur.network.dto.KaartPlekIn
import nl.wellevik.kampvuur.network.dto.LocationMemberDto
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationModeRequest
import nl.wellevik.kampvuur.network.dto.LocationRefreshDto
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import nl.wellevik.kampvuur.network.dto.LocationUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberOut

/** What the server knows of one member's sharing. */
class Deling(var mode: LocationMode = LocationMode.NEVER, var positie: Pair<Double, Double>? = null, var bijgewerkt: String? = null) {
    /** The session whose device shares; null until a device claims it. */
    var apparaat: String? = null
}

class KaartStaat {
    val delingen = mutableMapOf<Int, Deling>()
    val plekken = mutableListOf<KaartPlekDto>()
    val fotos = mutableListOf<KaartFotoDto>()

    /** Who was asked for a fresh position, in order. */
    val verversVerzoeken = mutableListOf<Int>()
}

val Backend.kaart: KaartStaat get() = staat(KaartStaat::class) { KaartStaat() }

private fun Backend.deling(lid: Lid) = kaart.delingen.getOrPut(lid.id) { Deling() }

/** [lid] shares always, from [latitude]/[longitude]. */
fun Backend.deelt(lid: Lid, latitude: Double, longitude: Double) = synchronized(this) {
    deling(lid).apply {
        mode = LocationMode.ALWAYS
        positie = latitude to longitude
        bijgewerkt = Instant.now().toString()
    }
}

private fun Verzoek.status(): LocationStatusDto {
    val d = backend.deling(lid!!)
    val delend = d.mode == LocationMode.ALWAYS
    return LocationStatusDto(
        enabled = delend,
        mode = d.mode,
        activeNow = delend,
        latitude = d.positie?.first,
        longitude = d.positie?.second,
        updatedAt = d.bijgewerkt,
        activeDeviceLabel = d.apparaat?.let { "een ander apparaat" },
        isThisDevice = d.apparaat == null || d.apparaat == sessie,
    )
}

fun Backend.kaartRoutes() {
    route("GET", "api/members") { json(backend.leden.map { MemberOut(it.id, it.naam) }) }

    route("GET", "api/location/me") { json(status()) }

    route("POST", "api/location/me") {
        val punt = inhoud<LocationUpdateRequest>()
        backend.deling(lid!!).apply {
            positie = punt.latitude to punt.longitude
            bijgewerkt = Instant.now().toString()
        }
        json(status())
    }

    route("POST", "api/location/me/toggle") {
        val d = backend.deling(lid!!)
        d.mode = inhoud<LocationModeRequest>().mode
        if (d.mode == LocationMode.ALWAYS && d.apparaat == null) d.apparaat = sessie
        json(status())
    }

    route("POST", "api/location/me/claim") {
        backend.deling(lid!!).apparaat = sessie
        json(status())
    }

    route("GET", "api/location") {
        val delend = backend.kaart.delingen.filter { (_, d) -> d.mode == LocationMode.ALWAYS && d.positie != null }
        json(
            delend.map { (id, d) ->
                LocationMemberDto(id, backend.leden.first { it.id == id }.naam, null, d.positie!!.first, d.positie!!.second, d.bijgewerkt)
            },
        )
    }

    route("POST", "api/location/{member_id}/refresh") {
        val id = parameters.getValue("member_id").toInt()
        val d = backend.kaart.delingen[id]
        if (d?.mode != LocationMode.ALWAYS) return@route json(LocationRefreshDto(sent = false, reason = "deelt niet"))
        backend.kaart.verversVerzoeken += id
        json(LocationRefreshDto(sent = true, lastSeenAt = d.bijgewerkt))
    }

    route("GET", "api/kaart/plekken") { json(backend.kaart.plekken) }

    route("GET", "api/kaart/fotos") { json(backend.kaart.fotos) }

    route("POST", "api/kaart/plekken") {
        val nieuw = inhoud<KaartPlekIn>()
        if (nieuw.naam.isBlank() || nieuw.naam.length > 100) return@route fout(422, "Een plek heeft een naam van 1 tot 100 tekens")
        val plek = KaartPlekDto(
            (backend.kaart.plekken.maxOfOrNull { it.id } ?: 0) + 1, nieuw.naam, nieuw.notitie,
            nieuw.latitude, nieuw.longitude, Instant.now().toString(), lid!!.naam,
        )
        backend.kaart.plekken += plek
        json(plek, 201)
    }

    route("PATCH", "api/kaart/plekken/{plek_id}") {
        val id = parameters.getValue("plek_id").toInt()
        val index = backend.kaart.plekken.indexOfFirst { it.id == id }
        if (index < 0) return@route fout(404, "Plek niet gevonden")
        val velden = inhoud<JsonObject>()
        var plek = backend.kaart.plekken[index]
        velden["naam"]?.let { plek = plek.copy(naam = it.jsonPrimitive.content) }
        velden["notitie"]?.let { plek = plek.copy(notitie = if (it is JsonNull) null else it.jsonPrimitive.content) }
        velden["latitude"]?.let { plek = plek.copy(latitude = it.jsonPrimitive.double) }
        velden["longitude"]?.let { plek = plek.copy(longitude = it.jsonPrimitive.double) }
        backend.kaart.plekken[index] = plek
        json(plek)
    }

    route("DELETE", "api/kaart/plekken/{plek_id}") {
        val id = parameters.getValue("plek_id").toInt()
        if (!backend.kaart.plekken.removeIf { it.id == id }) return@route fout(404, "Plek niet gevonden")
        json(emptyMap<String, String>())
    }
}
