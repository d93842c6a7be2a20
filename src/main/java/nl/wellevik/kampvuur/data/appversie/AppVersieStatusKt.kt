@file:JvmName("AppVersieStatusKt")

package nl.wellevik.kampvuur.data.appversie

import nl.wellevik.kampvuur.network.dto.AppVersieStatusDto

private const val STATUS_UPDATE_BESCHIKBAAR = "update_beschikbaar"

private const val STATUS_UPDATE_VERPLICHT = "update_verplicht"

// Terugvallen, voor het geval de server de velden weglaat of leeg laat.
private const val TERUGVAL_TITEL_BESCHIKBAAR = "Er is een update"
private const val TERUGVAL_TITEL_VERPLICHT = "Update nodig"
private const val TERUGVAL_TEKST_BESCHIKBAAR = "Er is een nieuwere versie van Kampvuur."
private const val TERUGVAL_TEKST_VERPLICHT =
    "Deze versie van Kampvuur werkt niet meer. Werk bij om verder te gaan."

/**
 * Vertaalt het antwoord van kampbeheer naar het te tonen venster, gegeven welke
 * versie al eerder is gemeld.
 *
 * Regels:
 *  - `null` of een andere status → niets.
 *  - `update_verplicht` → altijd tonen, ook als al gemeld.
 *  - `update_beschikbaar` → tonen, behalve als deze laatste versie al gemeld is.
 */
fun beoordeel(dto: AppVersieStatusDto?, alGemeldeVersie: String?): AppVersieUitkomst {
    // Also the path for every failed call in controleer, so no answer means no dialog.
    if (dto == null) return AppVersieUitkomst.NietsTonen

    return when (dto.status) {
        // Ignores alGemeldeVersie on purpose; a mandatory update is shown on every start even
        // after markeerGemeld.
        STATUS_UPDATE_VERPLICHT -> AppVersieUitkomst.Venster(
            titel = dto.titel.ofTerugval(TERUGVAL_TITEL_VERPLICHT),
            tekst = dto.tekst.ofTerugval(TERUGVAL_TEKST_VERPLICHT),
            storeUrl = dto.storeUrl?.takeIf { it.isNotBlank() },
            verplicht = true,
            laatsteVersie = dto.laatsteVersie,
        )
        STATUS_UPDATE_BESCHIKBAAR -> {
            // Requires a non-null version: with laatsteVersie and the stored value both null,
            // equality would otherwise suppress the dialog forever.
            if (dto.laatsteVersie != null && dto.laatsteVersie == alGemeldeVersie) {
                AppVersieUitkomst.NietsTonen
            } else {
                AppVersieUitkomst.Venster(
                    titel = dto.titel.ofTerugval(TERUGVAL_TITEL_BESCHIKBAAR),
                    tekst = dto.tekst.ofTerugval(TERUGVAL_TEKST_BESCHIKBAAR),
                    storeUrl = dto.storeUrl?.takeIf { it.isNotBlank() },
                    verplicht = false,
                    laatsteVersie = dto.laatsteVersie,
                )
            }
        }
        else -> AppVersieUitkomst.NietsTonen
    }
}

/**
 * Blank counts as missing, so a server value of "  " still gets the fallback text.
 */
private fun String?.ofTerugval(terugval: String): String = this?.takeIf { it.isNotBlank() } ?: terugval
