// Stand-in for the app's own server (not the real backend): photo albums — albums with their
// members ("besloten" albums are seen by members only), photos with captions, and uploads (the
// file is kept as bytes, no image processing, no location is read from it).
package nl.wellevik.kampvuur.backend

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumFotoPatchIn
import nl.wellevik.kampvuur.network.dto.AlbumIn
import nl.wellevik.kampvuur.network.dto.AlbumLidOut
import nl.wellevik.kampvuur.network.dto.AlbumLidToevoegenIn
import nl.wellevik.kampvuur.network.dto.AlbumLidmaatschapIn
import nl.wellevik.kampvuur.network.dto.AlbumLidmaatschapOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.network.dto.AlbumPatchIn
import nl.wellevik.kampvuur.network.dto.OkResponse

class Album(var velden: AlbumOut) {
    val leden = linkedSetOf<Int>()
    val fotos = mutableListOf<AlbumFotoOut>()

    /** Per photo id: the bytes that were uploaded. */
    val bestanden = mutableMapOf<Int, ByteArray>()
}

class AlbumStaat {
    val albums = mutableListOf<Album>()
    var volgendeFotoId = 1
}

val Backend.albums: AlbumStaat get() = staat(AlbumStaat::class) { AlbumStaat() }

private fun Album.voor(lid: Lid) = velden.copy(lid = lid.id in leden, aantalLeden = leden.size, aantalFotos = fotos.size)

private fun Album.beheerder(lid: Lid) = lid.rol == "admin" || velden.aangemaaktDoorMemberId == lid.id

/** The album of the path, as [Verzoek.lid] may see it; null = 404 for them. */
private fun Verzoek.album(): Album? {
    val id = parameters.getValue("albumId").toInt()
    return backend.albums.albums.firstOrNull { it.velden.id == id && (!it.velden.besloten || lid!!.id in it.leden) }
}

private fun Verzoek.lidmaatschap(album: Album) = json(AlbumLidmaatschapOut(lid!!.id in album.leden, album.leden.size))

fun Backend.albumRoutes() {
    route("GET", "api/albums") {
        json(backend.albums.albums.filter { !it.velden.besloten || lid!!.id in it.leden }.map { it.voor(lid!!) })
    }

    route("POST", "api/albums") {
        val nieuw = inhoud<AlbumIn>()
        if (nieuw.naam.isBlank() || nieuw.naam.length > 120) return@route fout(422, "Een album heeft een naam van 1 tot 120 tekens")
        if (nieuw.lanPartyId != null && backend.lan.partijen.none { it.id == nieuw.lanPartyId }) {
            return@route fout(404, "Die LAN-party bestaat niet")
        }
        val album = Album(
            AlbumOut(
                id = (backend.albums.albums.maxOfOrNull { it.velden.id } ?: 0) + 1,
                naam = nieuw.naam, omschrijving = nieuw.omschrijving, datum = nieuw.datum, besloten = nieuw.besloten,
                aangemaaktDoorMemberId = lid!!.id, aangemaaktDoorNaam = lid.naam, createdAt = Instant.now().toString(),
                eventId = nieuw.eventId, lanPartyId = nieuw.lanPartyId,
            ),
        )
        album.leden += lid.id
        backend.albums.albums += album
        json(album.voor(lid), 201)
    }

    route("GET", "api/albums/{albumId}") { album()?.let { json(it.voor(lid!!)) } ?: fout(404, "Album niet gevonden") }

    route("PATCH", "api/albums/{albumId}") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        if (!album.beheerder(lid!!)) return@route fout(403, "Geen toegang")
        val w = inhoud<AlbumPatchIn>()
        album.velden = album.velden.copy(
            naam = w.naam ?: album.velden.naam, omschrijving = w.omschrijving, datum = w.datum,
            besloten = w.besloten ?: album.velden.besloten, eventId = w.eventId,
        )
        json(album.voor(lid))
    }

    route("DELETE", "api/albums/{albumId}") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        if (!album.beheerder(lid!!)) return@route fout(403, "Geen toegang")
        backend.albums.albums -= album
        json(OkResponse())
    }

    route("GET", "api/albums/{albumId}/leden") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        json(album.leden.map { id -> AlbumLidOut(id, backend.leden.first { it.id == id }.naam) })
    }

    route("PUT", "api/albums/{albumId}/lidmaatschap") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        val ik = lid!!.id
        if (inhoud<AlbumLidmaatschapIn>().lid) {
            if (album.velden.besloten && ik !in album.leden) return@route fout(403, "Besloten")
            album.leden += ik
        } else {
            if (album.velden.besloten && album.leden == setOf(ik)) return@route fout(409, "")
            album.leden -= ik
        }
        lidmaatschap(album)
    }

    route("POST", "api/albums/{albumId}/leden") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        if (!album.velden.besloten) return@route fout(400, "")
        if (lid!!.id !in album.leden) return@route fout(403, "Geen lid")
        album.leden += inhoud<AlbumLidToevoegenIn>().memberId
        lidmaatschap(album)
    }

    route("DELETE", "api/albums/{albumId}/leden/{memberId}") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        if (!album.beheerder(lid!!)) return@route fout(403, "Geen toegang")
        album.leden -= parameters.getValue("memberId").toInt()
        lidmaatschap(album)
    }

    route("GET", "api/albums/{albumId}/fotos") { album()?.let { json(it.fotos) } ?: fout(404, "Album niet gevonden") }

    route("POST", "api/albums/{albumId}/fotos") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        val delen = multipart(request)
        val bestand = delen["file"] ?: return@route fout(422, "Geen bestand")
        val id = backend.albums.volgendeFotoId++
        val foto = AlbumFotoOut(
            id, "media/albums/${album.velden.id}/$id", "media/albums/${album.velden.id}/$id/klein",
            delen["bijschrift"]?.decodeToString(), lid!!.id, lid.naam, Instant.now().toString(),
        )
        album.fotos += foto
        album.bestanden[id] = bestand
        json(foto, 201)
    }

    route("PATCH", "api/albums/{albumId}/fotos/{fotoId}") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        val id = parameters.getValue("fotoId").toInt()
        val index = album.fotos.indexOfFirst { it.id == id }
        if (index < 0) return@route fout(404, "Foto niet gevonden")
        if (album.fotos[index].uploadedByMemberId != lid!!.id) return@route fout(403, "Niet jouw foto")
        album.fotos[index] = album.fotos[index].copy(bijschrift = inhoud<AlbumFotoPatchIn>().bijschrift)
        json(album.fotos[index])
    }

    route("DELETE", "api/albums/{albumId}/fotos/{fotoId}") {
        val album = album() ?: return@route fout(404, "Album niet gevonden")
        val foto = album.fotos.firstOrNull { it.id == parameters.getValue("fotoId").toInt() } ?: return@route fout(404, "Foto niet gevonden")
        if (foto.uploadedByMemberId != lid!!.id && !album.beheerder(lid)) return@route fout(403, "Geen toegang")
        album.fotos -= foto
        json(OkResponse())
    }
}

/** The parts of a multipart/form-data body by name, as bytes. */
fun multipart(request: okhttp3.mockwebserver.RecordedRequest): Map<String, ByteArray> {
    val grens = request.getHeader("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
    if (grens.isEmpty()) return emptyMap()
    val inhoud = request.body.clone().readByteArray()
    val tekst = String(inhoud, Charsets.ISO_8859_1)
    return tekst.split("--$grens").drop(1).dropLast(1).associate { deel ->
        val kop = deel.substringBefore("\r\n\r\n")
        val naam = Regex("name=\"([^\"]*)\"").find(kop)?.groupValues?.get(1).orEmpty()
        naam to deel.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}
