// Stand-in for the app's own server (not the real backend): administration — the member list for
// admins (create, role, password reset, disable/enable), push announcements and bots. Every route
// here answers 403 to a member who is not an admin. No push message leaves this server: an
// announcement is recorded and counted against the devices that registered.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import java.util.UUID
import nl.wellevik.kampvuur.network.dto.AnnounceRequest
import nl.wellevik.kampvuur.network.dto.AnnounceResponse
import nl.wellevik.kampvuur.network.dto.BotChannelsUpdateRequest
import nl.wellevik.kampvuur.network.dto.BotCreateRequest
import nl.wellevik.kampvuur.network.dto.BotCreated
import nl.wellevik.kampvuur.network.dto.BotOut
import nl.wellevik.kampvuur.network.dto.BotRechtDto
import nl.wellevik.kampvuur.network.dto.BotRechtenUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.network.dto.MemberCreateOut
import nl.wellevik.kampvuur.network.dto.MemberCreateRequest
import nl.wellevik.kampvuur.network.dto.MemberRoleUpdateRequest
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PushAudienceDto
import okhttp3.mockwebserver.MockResponse

class Bot(val id: Int, var naam: String, val door: Lid, var token: String) {
    val sinds: String = Instant.now().toString()
    var uit = false
    var kanalen = listOf<Int>()
    var rechten = listOf<String>()
}

class BeheerStaat {
    /** Member id → when an admin disabled them. */
    val uitgeschakeld = mutableMapOf<Int, String>()
    /** Registered devices per platform, and members who turned announcements off. */
    val apparaten = mutableMapOf<String, Int>()
    val aankondigingenUit = mutableSetOf<Int>()
    val verstuurd = mutableListOf<AnnounceRequest>()
    val bots = mutableListOf<Bot>()
    var volgendeBot = 1
    /** The permissions a bot can get, as the server offers them. */
    val rechten = mutableListOf<BotRechtDto>()
}

val Backend.beheer: BeheerStaat get() = staat(BeheerStaat::class) { BeheerStaat() }

private fun Backend.adminDto(l: Lid) = MemberAdminOut(
    id = l.id, name = l.naam, username = l.gebruikersnaam, role = l.rol, isLanAccount = l.lanAccount,
    disabledAt = beheer.uitgeschakeld[l.id], hasPassword = true, lastLoginAt = l.laatsteLogin,
)

private fun Bot.dto() = BotOut(id, naam, door.id, door.naam, sinds, uit, kanalen, rechten)

private fun tijdelijkWachtwoord() = UUID.randomUUID().toString().take(12)

/** A route for admins only: others get 403. */
private fun Backend.beheerRoute(methode: String, pad: String, handler: Verzoek.() -> MockResponse) =
    route(methode, pad) { if (lid!!.rol != "admin") fout(403, "Alleen voor beheerders") else handler() }

private fun Verzoek.doelLid(): Lid? = backend.leden.firstOrNull { it.id == parameters["member_id"]?.toInt() }

private fun Verzoek.bot(): Bot? = backend.beheer.bots.firstOrNull { it.id == parameters["id"]?.toInt() }

private inline fun Verzoek.metBot(doe: (Bot) -> Unit) = bot()?.let { doe(it); json(it.dto()) } ?: fout(404, "Bot niet gevonden")

fun Backend.beheerRoutes() {
    beheerRoute("GET", "api/members/admin") { json(backend.leden.map { backend.adminDto(it) }) }

    beheerRoute("POST", "api/members") {
        val verzoek = inhoud<MemberCreateRequest>()
        if (verzoek.name.isBlank()) return@beheerRoute fout(422, "Naam is verplicht")
        if (verzoek.username != null && backend.leden.any { it.gebruikersnaam == verzoek.username }) {
            return@beheerRoute fout(409, "Gebruikersnaam is al in gebruik")
        }
        val wachtwoord = tijdelijkWachtwoord()
        val nieuw = backend.voegLidToe(verzoek.name, verzoek.username, wachtwoord, verzoek.role, moetWachtwoordWijzigen = true)
        json(MemberCreateOut(nieuw.id, nieuw.naam, nieuw.gebruikersnaam, nieuw.rol, wachtwoord))
    }

    beheerRoute("PATCH", "api/members/{member_id}/role") {
        val doel = doelLid() ?: return@beheerRoute fout(404, "Lid niet gevonden")
        val rol = inhoud<MemberRoleUpdateRequest>().role
        if (doel.rol == "admin" && rol != "admin" && backend.leden.count { it.rol == "admin" && it.id !in backend.beheer.uitgeschakeld } <= 1) {
            return@beheerRoute fout(409, "Er moet een beheerder overblijven")
        }
        doel.rol = rol
        json(backend.adminDto(doel))
    }

    beheerRoute("POST", "api/members/{member_id}/password-reset") {
        val doel = doelLid() ?: return@beheerRoute fout(404, "Lid niet gevonden")
        doel.wachtwoord = tijdelijkWachtwoord()
        doel.moetWachtwoordWijzigen = true
        backend.sessies.entries.removeAll { it.value == doel.id }
        json(MemberCreateOut(doel.id, doel.naam, doel.gebruikersnaam, doel.rol, doel.wachtwoord))
    }

    beheerRoute("POST", "api/members/{member_id}/disable") {
        val doel = doelLid() ?: return@beheerRoute fout(404, "Lid niet gevonden")
        if (doel.id == lid!!.id) return@beheerRoute fout(409, "Je kunt jezelf niet uitschakelen")
        backend.beheer.uitgeschakeld[doel.id] = Instant.now().toString()
        backend.sessies.entries.removeAll { it.value == doel.id }
        json(backend.adminDto(doel))
    }

    beheerRoute("POST", "api/members/{member_id}/enable") {
        val doel = doelLid() ?: return@beheerRoute fout(404, "Lid niet gevonden")
        backend.beheer.uitgeschakeld -= doel.id
        json(backend.adminDto(doel))
    }

    beheerRoute("GET", "api/push/audience") {
        json(PushAudienceDto(backend.beheer.apparaten.toMap(), backend.beheer.aankondigingenUit.size))
    }

    beheerRoute("POST", "api/push/announce") {
        val verzoek = inhoud<AnnounceRequest>()
        if (verzoek.title.isBlank() || verzoek.body.isBlank()) return@beheerRoute fout(422, "Titel en bericht zijn verplicht")
        if (verzoek.title.length > 60 || verzoek.body.length > 180) return@beheerRoute fout(422, "Te lang")
        backend.beheer.verstuurd += verzoek
        val apparaten = verzoek.platforms.sumOf { backend.beheer.apparaten[it] ?: 0 }
        json(AnnounceResponse(apparaten = apparaten, geslaagd = apparaten))
    }

    beheerRoute("GET", "api/bots") { json(backend.beheer.bots.map { it.dto() }) }
    beheerRoute("GET", "api/bots/rechten") { json(backend.beheer.rechten.toList()) }

    beheerRoute("POST", "api/bots") {
        val naam = inhoud<BotCreateRequest>().name.trim()
        if (naam.isEmpty()) return@beheerRoute fout(422, "Naam is verplicht")
        val bot = Bot(backend.beheer.volgendeBot++, naam, lid!!, UUID.randomUUID().toString())
        backend.beheer.bots += bot
        json(BotCreated(bot.dto(), bot.token))
    }

    beheerRoute("PATCH", "api/bots/{id}") {
        val uit = request.requestUrl?.queryParameter("disabled")?.toBooleanStrictOrNull()
            ?: return@beheerRoute fout(422, "disabled ontbreekt")
        metBot { it.uit = uit }
    }

    beheerRoute("PUT", "api/bots/{id}/rechten") {
        val rechten = inhoud<BotRechtenUpdateRequest>().rechten
        val bekend = backend.beheer.rechten.map { it.key }
        if (rechten.any { it !in bekend }) return@beheerRoute fout(422, "Onbekend recht")
        metBot { it.rechten = rechten }
    }

    beheerRoute("PUT", "api/bots/{id}/channels") { metBot { it.kanalen = inhoud<BotChannelsUpdateRequest>().channelIds } }

    beheerRoute("POST", "api/bots/{id}/rotate") {
        val bot = bot() ?: return@beheerRoute fout(404, "Bot niet gevonden")
        bot.token = UUID.randomUUID().toString()
        json(BotCreated(bot.dto(), bot.token))
    }

    beheerRoute("DELETE", "api/bots/{id}") {
        val bot = bot() ?: return@beheerRoute fout(404, "Bot niet gevonden")
        backend.beheer.bots -= bot
        json(OkResponse())
    }
}
