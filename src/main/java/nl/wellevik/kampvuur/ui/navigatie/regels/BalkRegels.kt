package nl.wellevik.kampvuur.ui.navigatie.regels

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.NavigatieTellers

/** Aantal plekken in de balk: twee links en twee rechts van de vuurknop. */
const val BALK_SLEUVEN = 4

/**
 * Opgeslagen id van een bewust leeg gelaten plek. De opslag laat lege id's weg, dus een lege plek
 * krijgt dit teken om zijn positie te houden; het is geen id van een functie.
 */
const val LEGE_SLEUF_ID = "-"

/** Hoe lang een nieuwe functie het NIEUW-label houdt als je hem niet opent. */
const val NIEUW_DAGEN = 14L

/** De vier plekken voor een lijst functies: van links af gevuld, de rest leeg (`null`). */
fun balkSleuven(basis: List<Functie>): List<Functie?> =
    List(BALK_SLEUVEN) { basis.getOrNull(it) }

/**
 * De vier plekken uit opgeslagen id's. Een onbekend id (bijv. van een verdwenen functie) of
 * [LEGE_SLEUF_ID] geeft een lege plek op die positie; ontbrekende plekken achteraan blijven leeg.
 */
fun sleuvenVanIds(ids: List<String>): List<Functie?> =
    List(BALK_SLEUVEN) { i -> ids.getOrNull(i)?.let(Functie::vanId) }

/** De id's om te bewaren; een lege plek wordt [LEGE_SLEUF_ID], zodat hij zijn positie houdt. */
fun sleuvenNaarIds(sleuven: List<Functie?>): List<String> =
    List(BALK_SLEUVEN) { i -> sleuven.getOrNull(i)?.id ?: LEGE_SLEUF_ID }

/** Nieuw is een functie die je nog niet geopend hebt en die minder dan [NIEUW_DAGEN] dagen uit is. */
fun isNieuw(functie: Functie, gezienIds: Set<String>, vandaag: LocalDate): Boolean =
    functie.id !in gezienIds &&
        ChronoUnit.DAYS.between(functie.uitgebracht, vandaag) in 0 until NIEUW_DAGEN

/**
 * Of de rode stip op de vuurknop brandt: alleen voor iets dat je níét via je balk ziet, dus een
 * zichtbare functie buiten de balk met een telling of die nog nieuw is. Vuur zelf is de knop.
 */
fun vuurStipBrandt(
    zichtbaar: List<Functie>,
    balk: List<Functie?>,
    tellers: NavigatieTellers,
    gezienIds: Set<String>,
    vandaag: LocalDate,
): Boolean = zichtbaar.any { functie ->
    functie != Functie.Vuur && functie !in balk &&
        (functie.telling(tellers) > 0 || isNieuw(functie, gezienIds, vandaag))
}
