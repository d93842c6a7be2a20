@file:JvmName("AlbumKoppelingKt")

package nl.wellevik.kampvuur.data.albums

import nl.wellevik.kampvuur.network.dto.AlbumIn
import nl.wellevik.kampvuur.network.dto.AlbumPatchIn

// Maximale lengtes voor de tekstvelden van een album.
const val ALBUM_NAAM_MAX = 120
/**
 * Only the name limit is enforced here, by albumNaamIsGeldig, and it counts length after trimming.
 * For example, 120 characters with one space on each side (122 in total) still passes. toCreate
 * trims the name, but toPatch sends it untrimmed.
 */
const val ALBUM_OMSCHRIJVING_MAX = 2000
const val ALBUM_BIJSCHRIFT_MAX = 300

/** De body voor een nieuw album in deze context. */
fun AlbumKoppeling.toCreate(
    naam: String,
    omschrijving: String?,
    datum: String?,
    besloten: Boolean,
) = AlbumIn(
    naam = naam.trim(),
    omschrijving = omschrijving?.takeIf { it.isNotBlank() },
    datum = datum?.takeIf { it.isNotBlank() },
    besloten = besloten,
    eventId = (this as? AlbumKoppeling.Afspraak)?.eventId,
    lanPartyId = (this as? AlbumKoppeling.Party)?.lanPartyId,
)

/** De body voor een bewerking in deze context. */
fun AlbumKoppeling.toPatch(
    naam: String,
    omschrijving: String?,
    datum: String?,
    besloten: Boolean,
) = AlbumPatchIn(
    naam = naam,
    omschrijving = omschrijving?.takeIf { it.isNotBlank() },
    datum = datum?.takeIf { it.isNotBlank() },
    besloten = besloten,
    eventId = (this as? AlbumKoppeling.Afspraak)?.eventId,
    lanPartyId = (this as? AlbumKoppeling.Party)?.lanPartyId,
)

/**
 * Een naam is geldig als hij na trimmen niet leeg is en niet langer dan
 * [ALBUM_NAAM_MAX] tekens.
 */
fun albumNaamIsGeldig(naam: String): Boolean = naam.trim().let { it.isNotEmpty() && it.length <= ALBUM_NAAM_MAX }
