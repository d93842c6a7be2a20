// Stand-in for the app's own server (not the real backend): the background and system jobs — push
// subscriptions per device (counted in BeheerRoutes' audience; no push is ever sent), the app
// version check per platform (seeded with `appVersie`), the shared wifi networks, and the badge
// count of unread mentions (from PraatRoutes' messages and read marks).
package nl.wellevik.kampvuur.backend

import nl.wellevik.kampvuur.network.dto.AppVersieStatusDto
import nl.wellevik.kampvuur.network.dto.MentionsUnreadDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PushSubscribeRequest
import nl.wellevik.kampvuur.network.dto.WifiNetworkDto
import nl.wellevik.kampvuur.network.dto.WifiNetworkRequest

/** A registered push endpoint and whose device it is. */
data class PushAbonnement(val lidId: Int, val platform: String, val omgeving: String, val endpoint: String)

/** The versions the server knows for a platform. */
data class AppVersie(
    val minimum: String,
    val laatste: String,
    val storeUrl: String? = null,
    val titel: String? = null,
    val tekst: String? = null,
)

class SysteemStaat {
    val abonnementen = mutableListOf<PushAbonnement>()
    val appVersies = mutableMapOf<String, AppVersie>()
    val wifi = mutableListOf<WifiNetworkDto>()
    var volgendeWifi = 1
}

val Backend.systeem: SysteemStaat get() = staat(SysteemStaat::class) { SysteemStaat() }

/** What the server tells a client of [platform] about its version. */
fun Backend.appVersie(platform: String, versie: AppVersie) = synchronized(this) { systeem.appVersies[platform] = versie }

private val BEVEILIGINGEN = setOf("WPA", "WEP", "nopass")

/** "2.10" after "2.9": compared part by part as numbers. */
private fun ouder(a: String, b: String): Boolean {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val verschil = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (verschil != 0) return verschil < 0
    }
    return false
}

/** Counts an endpoint in the administration's audience per platform. */
private fun Backend.telApparaat(platform: String, erbij: Int) {
    val nu = (beheer.apparaten[platform] ?: 0) + erbij
    if (nu > 0) beheer.apparaten[platform] = nu else beheer.apparaten -= platform
}

/** Wifi: members and admins, no guests and no LAN accounts. */
private fun Verzoek.magWifi() = lid!!.rol in setOf("lid", "admin") && !lid.lanAccount

/** The checked network, or the refusal. */
private fun WifiNetworkRequest.controleer(): String? = when {
    label.isBlank() -> "Naam is verplicht"
    label.trim().length > 60 -> "Naam is te lang"
    ssid.isBlank() -> "SSID is verplicht"
    ssid.trim().length > 64 -> "SSID is te lang"
    (password?.length ?: 0) > 128 -> "Wachtwoord is te lang"
    security !in BEVEILIGINGEN -> "Onbekende beveiliging"
    else -> null
}

fun Backend.systeemRoutes() {
    route("POST", "api/push/subscribe") {
        val v = inhoud<PushSubscribeRequest>()
        if (v.endpoint.isBlank()) return@route fout(422, "Endpoint ontbreekt")
        val s = backend.systeem
        // One endpoint is one device: registering it again moves it to this member.
        s.abonnementen.firstOrNull { it.endpoint == v.endpoint }?.let {
            s.abonnementen -= it
            backend.telApparaat(it.platform, -1)
        }
        s.abonnementen += PushAbonnement(lid!!.id, v.platform, v.environment, v.endpoint)
        backend.telApparaat(v.platform, 1)
        json(OkResponse())
    }

    route("DELETE", "api/push/subscribe") {
        val endpoint = request.requestUrl!!.queryParameter("endpoint") ?: return@route fout(422, "Endpoint ontbreekt")
        val s = backend.systeem
        s.abonnementen.filter { it.endpoint == endpoint && it.lidId == lid!!.id }.forEach {
            s.abonnementen -= it
            backend.telApparaat(it.platform, -1)
        }
        json(OkResponse())
    }

    // Asked at every start, also before logging in.
    route("GET", "api/app-versies/{platform}", open = true) {
        val versie = request.requestUrl!!.queryParameter("versie") ?: return@route fout(422, "Versie ontbreekt")
        val bekend = backend.systeem.appVersies[parameters["platform"]] ?: return@route fout(404, "Onbekend platform")
        val status = when {
            ouder(versie, bekend.minimum) -> "update_verplicht"
            ouder(versie, bekend.laatste) -> "update_beschikbaar"
            else -> "actueel"
        }
        json(
            AppVersieStatusDto(
                status = status,
                minimumVersie = bekend.minimum,
                laatsteVersie = bekend.laatste,
                storeUrl = bekend.storeUrl,
                clientVersie = versie,
                titel = bekend.titel,
                tekst = bekend.tekst,
            ),
        )
    }

    route("GET", "api/wifi/networks") {
        if (!magWifi()) return@route fout(403, "Geen toegang")
        json(backend.systeem.wifi.toList())
    }

    route("POST", "api/wifi/networks") {
        if (!magWifi()) return@route fout(403, "Geen toegang")
        val v = inhoud<WifiNetworkRequest>()
        v.controleer()?.let { return@route fout(422, it) }
        val s = backend.systeem
        if (s.wifi.any { it.memberId == lid!!.id && it.ssid == v.ssid.trim() }) return@route fout(409, "Je hebt dit netwerk al toegevoegd.")
        val netwerk = WifiNetworkDto(
            s.volgendeWifi++, lid!!.id, v.label.trim(), v.ssid.trim(),
            v.password.takeIf { v.security != "nopass" }, v.security, v.hidden,
        )
        s.wifi += netwerk
        json(netwerk)
    }

    route("PATCH", "api/wifi/networks/{id}") {
        if (!magWifi()) return@route fout(403, "Geen toegang")
        val s = backend.systeem
        val oud = s.wifi.firstOrNull { it.id == parameters["id"]!!.toInt() } ?: return@route fout(404, "Netwerk niet gevonden")
        if (oud.memberId != lid!!.id) return@route fout(403, "Niet jouw netwerk")
        val v = inhoud<WifiNetworkRequest>()
        v.controleer()?.let { return@route fout(422, it) }
        if (s.wifi.any { it.id != oud.id && it.memberId == lid.id && it.ssid == v.ssid.trim() }) {
            return@route fout(409, "Je hebt dit netwerk al toegevoegd.")
        }
        val nieuw = oud.copy(
            label = v.label.trim(), ssid = v.ssid.trim(),
            password = v.password.takeIf { v.security != "nopass" }, security = v.security, hidden = v.hidden,
        )
        s.wifi[s.wifi.indexOf(oud)] = nieuw
        json(nieuw)
    }

    route("DELETE", "api/wifi/networks/{id}") {
        if (!magWifi()) return@route fout(403, "Geen toegang")
        val s = backend.systeem
        val netwerk = s.wifi.firstOrNull { it.id == parameters["id"]!!.toInt() } ?: return@route fout(404, "Netwerk niet gevonden")
        if (netwerk.memberId != lid!!.id) return@route fout(403, "Niet jouw netwerk")
        s.wifi -= netwerk
        json(OkResponse())
    }

    // The badge: messages in the member's channels after their read mark that name them (@name).
    route("GET", "api/chat/mentions/unread") {
        val p = backend.praat
        val lid = lid!!
        val namen = listOfNotNull(lid.naam, lid.gebruikersnaam).map { "@$it" }
        val aantal = p.berichten.count { b ->
            val kanaal = p.kanalen.firstOrNull { it.id == b.kanaalId }
            kanaal != null && lid.id in kanaal.leden && b.door.id != lid.id && !b.verwijderd &&
                b.id > (p.gelezenTot[lid.id to kanaal.id] ?: 0) &&
                namen.any { b.tekst.contains(it, ignoreCase = true) }
        }
        json(MentionsUnreadDto(aantal))
    }
}
