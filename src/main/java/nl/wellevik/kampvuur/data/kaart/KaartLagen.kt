package nl.wellevik.kampvuur.data.kaart

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import nl.wellevik.kampvuur.network.dto.KaartFotoDto

/** Pure helpers voor de kaart — geen Android, geen netwerk. */
object KaartLagen {

    /**
     * Only the source "herinnering" goes to the memories layer; every other or unknown source,
     * including chat and album, lands on the photo layer.
     */
    fun laagVan(foto: KaartFotoDto): KaartLaag =
        if (foto.bron == "herinnering") KaartLaag.HERINNERINGEN else KaartLaag.FOTOS

    /** De fotopins die met deze filters zichtbaar zijn. */
    fun zichtbareFotos(fotos: List<KaartFotoDto>, filters: KaartFilters): List<KaartFotoDto> =
        fotos.filter { filters.toont(laagVan(it)) }

    /** Naar waar springen bij het tikken op een pin, of `null` als er niets is om naartoe te gaan. */
    fun bestemming(foto: KaartFotoDto): KaartBestemming? = when (foto.bron) {
        "herinnering" -> foto.trackId?.let { KaartBestemming.Herinneringen(it) }
        "chat" -> foto.kanaalId?.let { KaartBestemming.Bericht(it, foto.berichtId) }
        "album" -> foto.albumId?.let { KaartBestemming.Album(it) }
        else -> null
    }

    /**
     * Hoofdletterongevoelig zoeken in de velden van elk item; een lege (of losse witruimte
     * bevattende) zoekterm laat álles door.
     */
    fun <T> zoek(items: List<T>, zoekterm: String, velden: (T) -> List<String?>): List<T> {
        // Trimming first makes a term of only spaces count as empty, so it shows everything.
        val deel = zoekterm.trim()
        if (deel.isEmpty()) return items
        // A null field never matches; "kamp" matches "Kampvuur" but not when every field is null.
        return items.filter { item -> velden(item).any { it?.contains(deel, ignoreCase = true) == true } }
    }

    /**
     * Alleen de velden die écht veranderd zijn. Een lege notitie wordt als `null` meegestuurd.
     *
     * Coördinaten worden samen teruggestuurd zodra een van de twee veranderd is.
     */
    fun patchBody(
        oudeNaam: String,
        oudeNotitie: String?,
        oudeLat: Double,
        oudeLng: Double,
        naam: String,
        notitie: String?,
        lat: Double,
        lng: Double,
    ): JsonObject {
        val body = mutableMapOf<String, JsonElement>()

        val naamSchoon = naam.trim()
        // The new name is trimmed but the old one is not, so an old "Bos " against new "Bos" is
        // sent as a change.
        if (naamSchoon != oudeNaam) body["naam"] = JsonPrimitive(naamSchoon)

        // Blank or whitespace-only input becomes null, so clearing a note compares against the old
        // value as "no note".
        val notitieSchoon = notitie?.trim()?.takeIf { it.isNotEmpty() }
        if (notitieSchoon != oudeNotitie) {
            // JsonNull is sent explicitly so the server clears the note instead of skipping the
            // field.
            body["notitie"] = if (notitieSchoon == null) JsonNull else JsonPrimitive(notitieSchoon)
        }

        // Both coordinates are always sent together so the server never gets a half-moved point.
        if (lat != oudeLat || lng != oudeLng) {
            body["latitude"] = JsonPrimitive(lat)
            body["longitude"] = JsonPrimitive(lng)
        }

        // With no changes this is an empty object; it is still returned.
        return JsonObject(body)
    }
}
