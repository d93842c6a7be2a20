/*
 * Defines every navigable part of the app as an enum entry, each with a string id, display name,
 * description, icon, release date, role gate and badge source. The declaration order is the
 * default order, so any list built by filtering `entries` keeps that order. `telling` hands the
 * badge count to the entry's `BadgeBron` without looking at the entry itself. The companion fixes
 * the start screen and the default bottom bar, and turns stored id strings back into entries.
 */
package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.ui.graphics.vector.ImageVector

import java.time.LocalDate

/** Alle navigeerbare onderdelen van de app, in standaardvolgorde. */
enum class Functie(
    val id: String,
    val naam: String,
    val omschrijving: String,
    val icoon: ImageVector,
    /** Vanaf welke datum bestaat deze functie. */
    val uitgebracht: LocalDate,
    /** Welke rol de functie mag zien. */
    val poort: Rolpoort = Rolpoort.Iedereen,
    /** Waar het aantal voor de meldingsbadge van dit item vandaan komt. */
    val badgeBron: BadgeBron = BadgeBron.Geen,
) {
    /**
     * Vuur is the entry that `start` points to. It keeps the default gate (`Iedereen`) and the
     * default badge source (`Geen`), so `telling` returns whatever `BadgeBron.Geen` gives.
     */
    Vuur(
        id = "vuur",
        naam = "Vuur",
        omschrijving = "Wat er nu speelt",
        icoon = Icons.Filled.LocalFireDepartment,
        uitgebracht = BESTOND_AL,
    ),
    /**
     * Praat is one of only three entries with a badge source other than `Geen`; the others are
     * Activiteit and Wensen. It is also first in `standaardBalk`, and `FunctieContext` sends both
     * channel and private-message openings here.
     */
    Praat(
        id = "praat",
        naam = "Praat",
        omschrijving = "Kanalen en privéberichten",
        icoon = Icons.Filled.Forum,
        uitgebracht = BESTOND_AL,
        badgeBron = BadgeBron.Gesprekken,
    ),
    Muziek(
        id = "muziek",
        naam = "Muziek",
        omschrijving = "Speler en de gedeelde lijst",
        icoon = Icons.Filled.LibraryMusic,
        uitgebracht = BESTOND_AL,
    ),
    Kaart(
        id = "kaart",
        naam = "Kaart",
        omschrijving = "Waar iedereen is",
        icoon = Icons.Filled.Place,
        uitgebracht = BESTOND_AL,
    ),
    Agenda(
        id = "agenda",
        naam = "Agenda",
        omschrijving = "Afspraken en prikkers",
        icoon = Icons.Filled.CalendarMonth,
        uitgebracht = BESTOND_AL,
    ),
    Games(
        id = "games",
        naam = "Games",
        omschrijving = "Hitster, SongPop en meer",
        icoon = Icons.Filled.SportsEsports,
        uitgebracht = BESTOND_AL,
    ),
    /**
     * Dagquiz and Albums are the only entries whose release date is set explicitly rather than
     * taken from `BESTOND_AL`.
     */
    Dagquiz(
        id = "dagquiz",
        naam = "Dagquiz",
        omschrijving = "Elke dag drie vragen",
        icoon = Icons.Filled.Quiz,
        uitgebracht = LocalDate.of(2026, 8, 14),
    ),
    Lan(
        id = "lan",
        naam = "LAN",
        omschrijving = "Avond, wachtrij en quotes",
        icoon = Icons.Filled.Computer,
        uitgebracht = BESTOND_AL,
    ),
    Albums(
        id = "albums",
        naam = "Albums",
        omschrijving = "Foto's van toen",
        icoon = Icons.Filled.PhotoLibrary,
        uitgebracht = LocalDate.of(2026, 9, 1),
    ),
    Activiteit(
        id = "activiteit",
        naam = "Activiteit",
        omschrijving = "Wat er gebeurd is",
        icoon = Icons.Filled.History,
        uitgebracht = BESTOND_AL,
        badgeBron = BadgeBron.Activiteit,
    ),
    Statistieken(
        id = "statistieken",
        naam = "Statistieken",
        omschrijving = "Wie luistert, wie praat",
        icoon = Icons.AutoMirrored.Filled.TrendingUp,
        uitgebracht = BESTOND_AL,
    ),
    Afspeellijsten(
        id = "afspeellijsten",
        naam = "Afspeellijsten",
        omschrijving = "Jouw eigen lijstjes",
        icoon = Icons.AutoMirrored.Filled.QueueMusic,
        uitgebracht = BESTOND_AL,
    ),
    Meeluisteren(
        id = "meeluisteren",
        naam = "Meeluisteren",
        omschrijving = "Samen naar hetzelfde",
        icoon = Icons.Filled.Headphones,
        uitgebracht = BESTOND_AL,
    ),
    /**
     * Wensen is the only entry that combines a non-default gate with a badge source.
     * `zichtbareFuncties` therefore hides it for guests, and when it is shown its count comes from
     * `BadgeBron.Wensen`.
     */
    Wensen(
        id = "wensen",
        naam = "Wensen & bugs",
        omschrijving = "Meld het, stem erop",
        icoon = Icons.Filled.Lightbulb,
        uitgebracht = BESTOND_AL,
        poort = Rolpoort.NietVoorGasten,
        badgeBron = BadgeBron.Wensen,
    ),
    Jij(
        id = "jij",
        naam = "Jij",
        omschrijving = "Je profiel en badges",
        icoon = Icons.Filled.Person,
        uitgebracht = BESTOND_AL,
    ),
    Instellingen(
        id = "instellingen",
        naam = "Instellingen",
        omschrijving = "Meldingen, thema, account",
        icoon = Icons.Filled.Settings,
        uitgebracht = BESTOND_AL,
    ),
    /**
     * Beheer is the only entry limited to `AlleenBeheerder`. Every other entry is either open to
     * everyone or closed only to guests.
     */
    Beheer(
        id = "beheer",
        naam = "Beheer",
        omschrijving = "Leden, bots en kanalen",
        icoon = Icons.Filled.AdminPanelSettings,
        uitgebracht = BESTOND_AL,
        poort = Rolpoort.AlleenBeheerder,
    ),
    /**
     * Moving an entry above or below another changes its place in `entries`. That also changes its
     * place in every list derived from `entries`, such as the output of `zichtbareFuncties`.
     */
    ;

    /** Aantal voor de badge van dit item. */
    fun telling(tellers: NavigatieTellers): Int = badgeBron.telling(tellers)

    companion object {
        /** De functie waarmee de app start. */
        val start: Functie = Vuur

        /** Standaardinhoud van de onderbalk. */
        val standaardBalk: List<Functie> = listOf(Praat, Muziek, Kaart, Agenda)

        // `vanId` compares against `id` only, case-sensitively and in declaration order, and
        // returns null when nothing matches. For example, "lan" gives `Lan`, while "LAN" (the
        // display name) gives null. `vanIds` keeps the input order and any repeats while dropping
        // unknown ids. For example, ["praat", "x", "praat"] becomes [`Praat`, `Praat`].
        fun vanId(id: String): Functie? = entries.firstOrNull { it.id == id }

        /** Alleen bekende id's. Onbekende vallen stil weg. */
        fun vanIds(ids: List<String>): List<Functie> = ids.mapNotNull(::vanId)
    }
}
