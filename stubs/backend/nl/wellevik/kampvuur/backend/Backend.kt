// Stand-in for the app's own server (not the real backend): an in-memory server on
// okhttp3.mockwebserver, compiled with the tests only. It starts empty; a test seeds the members it
// needs and every answer is computed from what was seeded or sent.
package nl.wellevik.kampvuur.backend

import java.io.Closeable
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import nl.wellevik.kampvuur.network.dto.ErrorDto
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** The JSON of the stand-in: the app's own DTOs, every field written out. */
val BackendJson: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** A member as the server keeps it. */
data class Lid(
    val id: Int,
    var naam: String,
    var gebruikersnaam: String?,
    var wachtwoord: String,
    var rol: String = "lid",
    var moetWachtwoordWijzigen: Boolean = false,
    val lanAccount: Boolean = false,
) {
    /** When this member last logged in with a password. */
    var laatsteLogin: String? = null
}

/**
 * The server: members, cookie sessions and the route table. Areas add their endpoints in their own
 * files as an installer `Backend.() -> Unit` listed in [GEBIEDEN], and keep their own state in
 * [staat]. Every route needs a session cookie (401 without one) unless it is registered `open`.
 */
class Backend : Closeable {
    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()
    private val gebiedStaat = HashMap<KClass<*>, Any>()

    val leden = mutableListOf<Lid>()

    /** Session token → member id. */
    val sessies = mutableMapOf<String, Int>()

    /** Endpoints ("GET /api/activity") that fail with a 500, as a server in trouble would. */
    val storingen = mutableSetOf<String>()

    init {
        GEBIEDEN.forEach { it(this) }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                verzoeken += "${request.method} ${request.path}"
                return behandel(request)
            }
        }
        server.start()
    }

    /** The base URL to hand to ServerConfig's override; ends in `/`. */
    val url: String get() = server.url("/").toString()

    /** How many requests reached the server. */
    val aantalVerzoeken: Int get() = server.requestCount

    /** Method and path of each request that reached the server, e.g. `POST /api/session`. */
    val verzoeken: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    @Synchronized
    fun voegLidToe(
        naam: String,
        gebruikersnaam: String?,
        wachtwoord: String,
        rol: String = "lid",
        moetWachtwoordWijzigen: Boolean = false,
        lanAccount: Boolean = false,
    ): Lid = Lid(leden.size + 1, naam, gebruikersnaam, wachtwoord, rol, moetWachtwoordWijzigen, lanAccount)
        .also { leden += it }

    /** An area's own state, made once per server on first use. */
    @Synchronized
    fun <T : Any> staat(soort: KClass<T>, maak: () -> T): T {
        @Suppress("UNCHECKED_CAST")
        return gebiedStaat.getOrPut(soort, maak) as T
    }

    fun route(methode: String, pad: String, open: Boolean = false, handler: Verzoek.() -> MockResponse) {
        routes += Route(methode, pad.split('/'), open, handler)
    }

    /** Starts a session for [lid]; the answer's Set-Cookie value. */
    @Synchronized
    fun nieuweSessie(lid: Lid): String {
        val token = UUID.randomUUID().toString()
        sessies[token] = lid.id
        return "$SESSIE_COOKIE=$token; Path=/; HttpOnly"
    }

    /** Set-Cookie value that removes the session cookie. */
    fun verlopenSessie(): String = "$SESSIE_COOKIE=; Path=/; Max-Age=0"

    override fun close() = server.shutdown()

    @Synchronized
    private fun behandel(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return fout(400, "Geen URL")
        if ("${request.method} ${url.encodedPath}" in storingen) return fout(500, "Storing")
        val delen = url.encodedPath.removePrefix("/").split('/')
        val opPad = routes.filter { it.past(delen) }
        val route = opPad.firstOrNull { it.methode == request.method } ?: return when {
            opPad.isEmpty() -> fout(404, "Niet gevonden")
            else -> fout(405, "Methode niet toegestaan")
        }
        val token = request.getHeader("Cookie").orEmpty().split(';')
            .map { it.trim() }
            .firstOrNull { it.startsWith("$SESSIE_COOKIE=") }
            ?.substringAfter('=')
        val lid = sessies[token]?.let { id -> leden.first { it.id == id } }
        if (lid == null && !route.open) return fout(401, "Niet ingelogd")
        return Verzoek(this, request, route.parameters(delen), lid, token.takeIf { lid != null }).(route.handler)()
    }

    private class Route(
        val methode: String,
        val delen: List<String>,
        val open: Boolean,
        val handler: Verzoek.() -> MockResponse,
    ) {
        fun past(pad: List<String>) = pad.size == delen.size &&
            delen.indices.all { delen[it].startsWith("{") || delen[it] == pad[it] }

        fun parameters(pad: List<String>) =
            delen.indices.filter { delen[it].startsWith("{") }.associate { delen[it].trim('{', '}') to pad[it] }
    }

    companion object {
        const val SESSIE_COOKIE = "sessie"

        /** The areas whose endpoints every server has; each area adds its installer here. */
        val GEBIEDEN: List<Backend.() -> Unit> = listOf(
            Backend::sessieRoutes,
            Backend::websocket,
            Backend::activiteitRoutes,
            Backend::schilRoutes,
            Backend::muziekRoutes,
            Backend::profielRoutes,
            Backend::beheerRoutes,
            Backend::agendaRoutes,
            Backend::gamesRoutes,
            Backend::kaartRoutes,
            Backend::albumRoutes,
            Backend::lanRoutes,
            Backend::wensenRoutes,
            Backend::instellingenRoutes,
            Backend::praatRoutes,
            Backend::priveRoutes,
            Backend::muziekExtraRoutes,
            Backend::kanaalExtraRoutes,
            Backend::gifRoutes,
            Backend::priveExtraRoutes,
            Backend::systeemRoutes,
        )
    }
}

/** One request as a handler sees it: path parameters, body, and the member of the session. */
class Verzoek(
    val backend: Backend,
    val request: RecordedRequest,
    val parameters: Map<String, String>,
    /** The member of the session cookie; never null on a route that is not `open`. */
    val lid: Lid?,
    /** The session token, when the request carried a valid one. */
    val sessie: String?,
) {
    val tekst: String by lazy { request.body.readUtf8() }

    inline fun <reified T> inhoud(): T = BackendJson.decodeFromString(tekst)
}

inline fun <reified T> json(waarde: T, code: Int = 200): MockResponse = MockResponse()
    .setResponseCode(code)
    .setHeader("Content-Type", "application/json")
    .setBody(BackendJson.encodeToString(waarde))

/** An error as the server sends them: `{"detail": …}`. */
fun fout(code: Int, detail: String): MockResponse = json(ErrorDto(detail), code)
