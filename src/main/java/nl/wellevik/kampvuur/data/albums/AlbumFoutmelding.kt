package nl.wellevik.kampvuur.data.albums

import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Zet een mislukte album-aanroep om in een melding voor de gebruiker, of
 * `null` als het album voor deze gebruiker niet bestaat.
 *
 * Bij 403 komt altijd de [AlbumActie.verboden]-tekst; bij andere statussen
 * het `detail` van de backend als dat er is, en anders [AlbumActie.terugval].
 */
fun albumFoutmelding(fout: ApiResult.Failure, actie: AlbumActie): String? {
    // The 404 check comes first so that a missing or hidden album yields null instead of a
    // message.
    if (isAlbumBestaatNietVoorMij(fout)) return null
    // Network errors are handled before any status code is looked at.
    if (fout.isNetworkError) return "Geen verbinding — probeer het zo nog eens."

    return when (fout.statusCode) {
        // This branch gives the same result as the else branch; only 403 ignores the backend
        // detail.
        409, 400 -> fout.detail?.takeIf { it.isNotBlank() } ?: actie.terugval
        403 -> actie.verboden
        else -> fout.detail?.takeIf { it.isNotBlank() } ?: actie.terugval
    }
}

/** Een 404 die geen netwerkfout is: het album bestaat niet of is voor deze gebruiker niet zichtbaar. */
fun isAlbumBestaatNietVoorMij(fout: ApiResult.Failure): Boolean =
    fout.statusCode == 404 && !fout.isNetworkError
