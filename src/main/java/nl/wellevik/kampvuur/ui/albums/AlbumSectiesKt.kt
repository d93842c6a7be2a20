@file:JvmName("AlbumSectiesKt")

package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumOut

/**
 * Keeps the input order within each section, so sorting must happen before splitting.
 */
fun splitsAlbums(albums: List<AlbumOut>): AlbumSecties =
    AlbumSecties(
        mijnAlbums = albums.filter { it.lid },
        andereAlbums = albums.filter { !it.lid },
    )

/** Albums beheren: de maker of een admin. */
fun magAlbumBeheren(
    album: AlbumOut,
    currentMemberId: Int,
    role: String,
): Boolean = role == "admin" || album.aangemaaktDoorMemberId == currentMemberId

/** Leden van een album verwijderen: de maker of een admin. */
fun magAlbumLedenVerwijderen(
    album: AlbumOut,
    currentMemberId: Int,
    role: String,
): Boolean = magAlbumBeheren(album, currentMemberId, role)

/**
 * The uploader may always delete their own photo, even without management rights on the album.
 */
fun magFotoVerwijderen(
    uploadedByMemberId: Int,
    album: AlbumOut,
    currentMemberId: Int,
    role: String,
): Boolean = uploadedByMemberId == currentMemberId || magAlbumBeheren(album, currentMemberId, role)

/**
 * Blank date or link name is dropped, so no empty segment or double separator appears, e.g. "3
 * foto's · 1 lid".
 */
fun albumOndertitel(
    album: AlbumOut,
    datumTekst: String?,
): String {
    // Count labels switch to singular only at exactly 1; zero uses the plural form.
    val delen =
        listOfNotNull(
            datumTekst?.takeIf { it.isNotBlank() },
            album.koppelingNaam?.takeIf { it.isNotBlank() },
            "${album.aantalFotos} ${if (album.aantalFotos == 1) "foto" else "foto's"}",
            "${album.aantalLeden} ${if (album.aantalLeden == 1) "lid" else "leden"}",
        )
    return delen.joinToString(" · ")
}

/** Nieuwe leden toevoegen mag: een besloten album waarvan je lid bent. */
fun magAlbumLedenToevoegen(
    besloten: Boolean,
    lid: Boolean,
): Boolean = besloten && lid

/** Alleen de uploader mag het bijschrift wijzigen. */
fun magBijschriftWijzigen(
    uploadedByMemberId: Int,
    currentMemberId: Int,
): Boolean = uploadedByMemberId == currentMemberId
