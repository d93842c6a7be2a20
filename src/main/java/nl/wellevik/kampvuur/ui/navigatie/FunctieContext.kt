package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import nl.wellevik.kampvuur.data.activity.ActivityTarget
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.main.Aanwijzingen
import nl.wellevik.kampvuur.ui.main.AppLagen
import nl.wellevik.kampvuur.ui.main.GedeeldeViewModels

/**
 * Wat iedere functie nodig heeft om te draaien, zonder dat elke functie alles hoeft door te lussen.
 */
class FunctieContext(
    val container: AppContainer,
    val member: SessionDto,
    /** Voor functies die van scherm willen veranderen zonder alles door te geven. */
    val nav: NavigatieController,
    /** Gedeelde viewmodels. */
    val vms: GedeeldeViewModels,
    /** De lagen boven het scherm, zoals het profiel van een lid. */
    val lagen: AppLagen,
    /** Eenmalige aanwijzingen over wat een scherm bij het openen moet tonen. */
    val aanwijzingen: Aanwijzingen,
    val snackbar: SnackbarHostState,
    val scope: CoroutineScope,
    /** Wordt aangeroepen om uit te loggen. */
    val onUitloggen: () -> Unit,
) {
    /** Of de app online is. */
    var isOnline: Boolean by mutableStateOf(true)
        /**
         * Only code in this module sets this; screens just read it.
         */
        internal set

    /** Teruggaan; lukt dat niet, dan naar Vuur. */
    fun terug() {
        // gaTerug returns false when there is nothing to go back to; then Vuur serves as the
        // bottom of the stack.
        if (!nav.gaTerug()) nav.gaNaar(Functie.Vuur)
    }

    /** Het profiel van een lid openen; voor jezelf wordt dat het eigen profiel. */
    fun openLid(id: Int, naam: String) =
        if (id == member.id) openEigenProfiel(null) else {
            // Clear the badge key first, so a key from an earlier open does not carry over to this
            // member.
            lagen.lidBadgeSleutel = null
            lagen.lid = id to naam
        }

    /** Via een melding, dus zonder naam. Die wordt daarna opgehaald. */
    fun openLidOpId(id: Int, badgeSleutel: String? = null) {
        // Your own id goes to the Jij screen instead of a member layer, carrying the badge key
        // along.
        if (id == member.id) { openEigenProfiel(badgeSleutel); return }
        lagen.lidBadgeSleutel = badgeSleutel
        // Voorlopig "Profiel" als naam, daarna komt uit het ophalen wie het echt is.
        lagen.lid = id to "Profiel"
        // The lookup runs after the layer is already open, so the screen shows the "Profiel"
        // placeholder until the members call succeeds; on failure the placeholder stays.
        scope.launch {
            val naam = (container.membersRepository.getMembers() as? ApiResult.Success)
                ?.value?.firstOrNull { it.id == id }?.name
            // Alleen vullen als de laag nog naar dít lid wijst. Wie in de tussentijd een andere
            // opende, mag niet de naam van de vorige krijgen.
            if (naam != null && lagen.lid?.first == id) lagen.lid = id to naam
        }
    }

    /** Het eigen profiel openen, eventueel op een badge. */
    fun openEigenProfiel(badgeSleutel: String? = null) {
        // Eerst alle lagen sluiten, anders blijven ze over het profiel liggen.
        lagen.sluitAlles()
        nav.gaNaar(Functie.Jij)
        // Set after gaNaar, so a badge key that sluitAlles would reset is not lost.
        lagen.eigenBadgeSleutel = badgeSleutel
    }

    /** Een kanaal openen, eventueel op een bericht erin. */
    fun openKanaal(kanaalId: Int, berichtId: Int? = null) {
        // Hints are set before navigating so the Praat screen finds them when it opens. A null
        // berichtId clears any earlier message hint.
        aanwijzingen.kanaalId = kanaalId
        aanwijzingen.berichtId = berichtId
        nav.gaNaar(Functie.Praat)
    }

    /** Direct het privégesprek met dit lid openen. */
    fun openPriveGesprek(lidId: Int) {
        // Open layers are closed first, otherwise they would cover the conversation.
        lagen.sluitAlles()
        aanwijzingen.dmLidId = lidId
        nav.gaNaar(Functie.Praat)
    }

    /** De Wensen-pagina openen op dit verzoek. */
    fun openWens(wensId: Int) {
        aanwijzingen.wensId = wensId
        nav.gaNaar(Functie.Wensen)
    }

    /** Het overzicht openen, niet een lopende quiz. */
    fun openGamesOverzicht() {
        // Clearing the quiz hint keeps an earlier session id from reopening a running quiz.
        aanwijzingen.quizSessieId = null
        nav.gaNaar(Functie.Games)
    }

    /** Waar een regel uit "Wat er gebeurd is" naartoe wijst. */
    fun openActiviteitDoel(doel: ActivityTarget) = when (doel) {
        is ActivityTarget.Nummer -> {
            // Unlike the other targets, this navigates before setting the hint and also highlights
            // the track directly in the shared track list view model.
            nav.gaNaar(Functie.Muziek)
            aanwijzingen.nummerId = doel.trackId
            vms.tracklijst.highlightTrack(doel.trackId)
        }
        is ActivityTarget.Afspraak -> {
            aanwijzingen.afspraakId = doel.eventId
            nav.gaNaar(Functie.Agenda)
        }
        is ActivityTarget.Prikker -> {
            aanwijzingen.prikkerId = doel.datePollId
            nav.gaNaar(Functie.Agenda)
        }
        is ActivityTarget.Badge -> {
            // Een eigen badge op het eigen profiel, anders op het profiel van dat lid.
            if (doel.memberId == member.id) openEigenProfiel(doel.badgeKey)
            else { lagen.lidBadgeSleutel = doel.badgeKey; lagen.lid = doel.memberId to doel.memberNaam }
        }
        is ActivityTarget.Quote -> {
            aanwijzingen.quoteId = doel.quoteId
            nav.gaNaar(Functie.Lan)
        }
    }

}
