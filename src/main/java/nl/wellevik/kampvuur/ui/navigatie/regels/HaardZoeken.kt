package nl.wellevik.kampvuur.ui.navigatie.regels

import nl.wellevik.kampvuur.ui.navigatie.Functie

/** Eén treffer van het zoekveld in de haard. */
sealed interface HaardTreffer {
    /** Een kanaal; openen gaat naar het kanaal. */
    data class Kanaal(val channelId: Int, val naam: String, val ongelezen: Int) : HaardTreffer

    /** Een lid; openen gaat naar het privégesprek. */
    data class Persoon(val memberId: Int, val naam: String, val avatarUrl: String?) : HaardTreffer

    /** Een functie; openen navigeert erheen. */
    data class Functietreffer(val functie: Functie) : HaardTreffer
}

/** Waar het zoekveld van de haard in zoekt: kanalen, mensen en de functies die je mag zien. */
data class HaardZoekbron(
    val kanalen: List<HaardTreffer.Kanaal>,
    val personen: List<HaardTreffer.Persoon>,
    val zichtbareFuncties: List<Functie>,
) {
    /**
     * De treffers voor [tekst]: functies (op naam of omschrijving), kanalen en mensen (op naam)
     * die de getrimde tekst bevatten, hoofdletters genegeerd. Lege tekst geeft niets.
     */
    fun zoek(tekst: String): List<HaardTreffer> {
        // Trimming first means leading or trailing spaces cannot stop a match. For example, " vuur
        // " finds the same results as "vuur".
        val term = tekst.trim()
        // This guard is needed because contains("") is true for every string. Without it, an empty
        // or blank field would list every function, channel and person.
        if (term.isEmpty()) return emptyList()
        fun past(s: String) = s.contains(term, ignoreCase = true)
        // Results come in a fixed group order: functions, then channels, then people. Each group
        // keeps its source order, and nothing is deduplicated across groups.
        return zichtbareFuncties.filter { past(it.naam) || past(it.omschrijving) }.map(HaardTreffer::Functietreffer) +
            kanalen.filter { past(it.naam) } +
            personen.filter { past(it.naam) }
    }
}
