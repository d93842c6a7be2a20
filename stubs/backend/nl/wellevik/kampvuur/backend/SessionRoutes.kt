// Stand-in for the app's own server (not the real backend): the session endpoints — log in, who
// am I, log out, log out everywhere, set or change the password.
package nl.wellevik.kampvuur.backend

import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PasswordLoginRequest
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.network.dto.SetPasswordRequest

/** The session as the app reads it. */
fun Lid.sessie() = SessionDto(
    id = id,
    name = naam,
    username = gebruikersnaam,
    isLanAccount = lanAccount,
    role = rol,
    mustChangePassword = moetWachtwoordWijzigen,
)

fun Backend.sessieRoutes() {
    route("POST", "api/session", open = true) {
        val inlog = inhoud<PasswordLoginRequest>()
        val lid = backend.leden.firstOrNull { it.gebruikersnaam == inlog.username && it.wachtwoord == inlog.password }
            ?: return@route fout(401, "Onjuiste gebruikersnaam of wachtwoord")
        lid.laatsteLogin = java.time.Instant.now().toString()
        json(backend.metSchil(lid.sessie(), lid)).addHeader("Set-Cookie", backend.nieuweSessie(lid))
    }

    route("GET", "api/session") { json(backend.metSchil(lid!!.sessie(), lid)) }

    route("DELETE", "api/session") {
        backend.sessies.remove(sessie)
        json(OkResponse()).addHeader("Set-Cookie", backend.verlopenSessie())
    }

    // Ends the member's other sessions; this device stays logged in.
    route("POST", "api/session/logout-everywhere") {
        backend.sessies.entries.removeAll { it.value == lid!!.id && it.key != sessie }
        json(OkResponse())
    }

    route("POST", "api/session/password") {
        val verzoek = inhoud<SetPasswordRequest>()
        val lid = lid!!
        if (verzoek.currentPassword != lid.wachtwoord) return@route fout(400, "Je huidige wachtwoord klopt niet")
        lid.wachtwoord = verzoek.newPassword
        verzoek.username?.let { lid.gebruikersnaam = it }
        lid.moetWachtwoordWijzigen = false
        json(OkResponse())
    }
}
