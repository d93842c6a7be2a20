// Stand-in for the app's own server (not the real backend): the chat's GIFs — the group's shared
// library and a search through GIPHY with a pick that makes the GIF a chat attachment. There is no
// GIPHY behind it: the search looks only through GIFs a test seeded (`giphyGif`), and the library
// holds the GIFs a test put in it (`gifInBibliotheek`). Attachments are KanaalExtraRoutes'.
package nl.wellevik.kampvuur.backend

import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.GiphyPickRequest
import nl.wellevik.kampvuur.network.dto.GiphySearchResultDto
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/** A GIF as GIPHY keeps it: its id, title and bytes. */
class GiphyGif(val id: String, val titel: String, val inhoud: ByteArray)

class GifStaat {
    val giphy = mutableListOf<GiphyGif>()

    /** The shared library: attachments of kind "gif" or "sticker". */
    val bibliotheek = mutableListOf<AttachmentDto>()
}

val Backend.gifs: GifStaat get() = staat(GifStaat::class) { GifStaat() }

/** A GIF that the GIPHY search finds by its title. */
fun Backend.giphyGif(titel: String, inhoud: ByteArray = titel.toByteArray()) = synchronized(this) {
    GiphyGif("g${gifs.giphy.size + 1}", titel, inhoud).also { gifs.giphy += it }
}

/** A GIF in the group's shared library. */
fun Backend.gifInBibliotheek(naam: String, inhoud: ByteArray = naam.toByteArray()) = synchronized(this) {
    nieuweBijlage(naam, inhoud, "gif").also { gifs.bibliotheek += it }
}

fun Backend.gifRoutes() {
    route("GET", "api/chat/gifs") {
        val soort = request.requestUrl!!.queryParameter("kind") ?: "gif"
        json(backend.gifs.bibliotheek.filter { it.kind == soort })
    }

    route("GET", "api/chat/giphy/search") {
        val term = request.requestUrl!!.queryParameter("q").orEmpty().trim()
        if (term.isEmpty()) return@route fout(422, "Geen zoekterm")
        json(backend.gifs.giphy.filter { it.titel.contains(term, ignoreCase = true) }
            .map { GiphySearchResultDto(it.id, it.titel, "api/chat/giphy/${it.id}/preview") })
    }

    route("GET", "api/chat/giphy/{id}/preview") {
        val gif = backend.gifs.giphy.firstOrNull { it.id == parameters["id"] } ?: return@route fout(404, "GIF niet gevonden")
        MockResponse().setHeader("Content-Type", "image/gif").setBody(Buffer().write(gif.inhoud))
    }

    route("POST", "api/chat/giphy/pick") {
        val keuze = inhoud<GiphyPickRequest>()
        val gif = backend.gifs.giphy.firstOrNull { it.id == keuze.giphyId } ?: return@route fout(404, "GIF niet gevonden")
        json(backend.nieuweBijlage("${gif.titel}.gif", gif.inhoud, keuze.kind))
    }
}
