package nl.wellevik.kampvuur.data.channel

import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Mapt de foutcodes van de lidmaatschap-/ledenbeheer-endpoints naar een vriendelijke NL-tekst.
 * De teksten per actie komen uit [LidmaatschapActie]; een 409 gaat vóór de netwerkcheck,
 * daarna specifieke statuscodes en tot slot de `detail`-fallback.
 */
internal fun lidmaatschapFoutmelding(fout: ApiResult.Failure, actie: LidmaatschapActie): String {
    // A 409 is checked before the network check, so a conflict with server text always shows that
    // text, whatever isNetworkError says.
    if (fout.statusCode == 409 && !fout.detail.isNullOrBlank()) return fout.detail
    if (fout.statusCode == 409) return actie.laatsteLidTerugval
    if (fout.isNetworkError) return "Geen verbinding — probeer het zo nog eens."
    return when (fout.statusCode) {
        403 -> actie.verbodenTekst
        404 -> "Dit kanaal bestaat niet (meer)."
        // Blank detail counts as missing; a 400 with only whitespace falls back to the
        // action-specific invalid text.
        400 -> fout.detail?.takeIf { it.isNotBlank() } ?: actie.ongeldigTekst
        else -> fout.detail?.takeIf { it.isNotBlank() } ?: actie.algemeenTekst
    }
}
