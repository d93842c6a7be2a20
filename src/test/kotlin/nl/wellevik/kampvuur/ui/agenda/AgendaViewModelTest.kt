/*
 * Tests AgendaViewModel and AgendaAbonnementViewModel against the backend's agenda data. Anna is
 * logged in as the class is built. agenda() returns a ViewModel only after its first load, and
 * each test then acts and waits on the ViewModel's state or the backend's lists. Failures are read
 * from collected events or the error text. maakPrikker gives every poll test the same three March
 * options.
 */
package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate
import nl.wellevik.kampvuur.backend.agenda
import nl.wellevik.kampvuur.network.dto.DatePollDateRangeDto
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.VerjaardagDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The agenda and its date polls through the app's own view models, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AgendaViewModelTest : StandInApp() {
    /**
     * As a property, Anna is logged in before any ViewModel is made in any test.
     */
    private val anna = lid("Anna")
    /**
     * All dates are built on the current year, so the expected strings match whenever the test
     * runs.
     */
    private val jaar = LocalDate.now().year

    private fun agenda(): AgendaViewModel = with(container) {
        AgendaViewModel(agendaRepository, membersRepository, navStateRepository, f1Repository, appVoorgrond.actief)
    }.also { vm -> wachtOp { !vm.uiState.value.isLoading } }

    /**
     * Lets conditions read AgendaUiState directly by forwarding to the class's own wachtOp with
     * the current state.
     */
    private fun AgendaViewModel.wachtOp(voorwaarde: (AgendaUiState) -> Boolean) = this@AgendaViewModelTest.wachtOp { voorwaarde(uiState.value) }

    /** A poll with three Saturdays in March, made through the view model. */
    private fun AgendaViewModel.maakPrikker(): Int {
        // The fixed date 7 March plus the range 8 to 21 March filtered by listOf(6) yield the
        // options 7, 14 and 21 March that the first test checks.
        onCreateDatePoll("Wanneer kamperen?", listOf("$jaar-03-07"), listOf(DatePollDateRangeDto(listOf(6), "$jaar-03-08", "$jaar-03-21")))
        wachtOp { it.datePolls.isNotEmpty() }
        return uiState.value.datePolls.single().id
    }

    @Test
    fun theAgendaShowsEventsPollsBirthdaysAndF1SessionsOfTheServer() {
        backend.agenda.verjaardagen += VerjaardagDto(anna.id, "Anna", "$jaar-05-04", "Anna jarig")
        backend.agenda.f1 += F1SessieDto("gp-nl-race", "$jaar-08-30", "$jaar-08-30T13:00", "$jaar-08-30T15:00", "race", "Race", "Race", "GP Nederland")
        val vm = agenda()
        vm.onCreateEvent("Kampvuur", "$jaar-06-01T20:00", null, "Strand", null, true, emptyList())
        vm.maakPrikker()
        vm.wachtOp { it.events.isNotEmpty() }

        // A fresh ViewModel loads from scratch, so the asserts prove everything was stored on the
        // backend and not only held in the first ViewModel.
        val opnieuw = agenda()
        val state = opnieuw.uiState.value
        assertEquals(listOf("Kampvuur"), state.events.map { it.title })
        assertEquals(listOf("$jaar-03-07", "$jaar-03-14", "$jaar-03-21"), state.datePolls.single().options.map { it.date })
        assertEquals(listOf("Anna jarig"), state.verjaardagen.map { it.title })
        assertEquals(listOf("GP Nederland"), state.zichtbareF1Sessies.map { it.grandPrix })
        assertNull(state.error)
    }

    @Test
    fun hidingF1SessionsIsSavedAndAFailedSaveTurnsTheSwitchBack() {
        val vm = agenda()
        val events = verzamel(vm.events)
        vm.onToggleF1InAgenda(false)
        wachtOp { anna.id in backend.agenda.f1Uit }
        assertEquals(false, vm.uiState.value.f1InAgenda)

        // Clearing the sessions makes the next save fail, and the switch must then fall back to
        // off.
        backend.sessies.clear()
        vm.onToggleF1InAgenda(true)
        wachtOp { events.isNotEmpty() }
        assertEquals(false, vm.uiState.value.f1InAgenda)
    }

    @Test
    fun anEventIsCreatedEditedAndDeletedAndABlankTitleSendsNothing() {
        val vm = agenda()
        // A blank title sends nothing; single() below would fail if it had created an event.
        vm.onCreateEvent(" ", "$jaar-06-01T20:00", null, null, null, true, emptyList())
        vm.onCreateEvent("Borrel", "$jaar-06-01T20:00", null, "Café", null, true, emptyList())
        vm.wachtOp { it.events.isNotEmpty() }
        val id = vm.uiState.value.events.single().id
        vm.onUpdateEvent(id, "Borrel bij Bram", "$jaar-06-02T20:00", null, null, "Neem wat mee", true)
        vm.wachtOp { it.events.single().title == "Borrel bij Bram" }
        // The backend's own list shows the edit reached the server.
        assertEquals(listOf("Borrel bij Bram"), backend.agenda.events.map(EventDto::title))
        vm.onDeleteEvent(id)
        vm.wachtOp { it.events.isEmpty() }
        assertEquals(emptyList<EventDto>(), backend.agenda.events)
    }

    @Test
    fun anRsvpIsGivenAndWithdrawn() {
        val vm = agenda()
        vm.onCreateEvent("LAN", "$jaar-06-01T20:00", null, null, null, true, emptyList())
        vm.wachtOp { it.events.isNotEmpty() }
        val id = vm.uiState.value.events.single().id
        vm.onRsvp(id, "attending")
        vm.wachtOp { it.events.single().attendees.isNotEmpty() }
        assertEquals("attending", vm.uiState.value.events.single().attendees.single().status)
        vm.onRsvpDelete(id)
        vm.wachtOp { it.events.single().attendees.isEmpty() }
    }

    @Test
    fun availabilityAndAnOptionTimeAreSetOnAPollUntilItIsClosedAndDeleted() {
        val vm = agenda()
        val events = verzamel(vm.events)
        val id = vm.maakPrikker()
        val optie = vm.uiState.value.datePolls.single().options.first().id
        // currentlyAvailable is the state before the toggle: false adds Anna, and true later
        // removes her.
        vm.onToggleAvailability(id, optie, currentlyAvailable = false)
        vm.wachtOp { it.datePolls.single().options.first().availableMemberIds == listOf(anna.id) }
        vm.onPatchDatePollOptionTime(id, optie, "19:00", "23:00")
        vm.wachtOp { it.datePolls.single().options.first().startTime == "19:00" }
        vm.onToggleAvailability(id, optie, currentlyAvailable = true)
        vm.wachtOp { it.datePolls.single().options.first().availableMemberIds.isEmpty() }

        vm.onCloseDatePoll(id)
        vm.wachtOp { it.datePolls.single().closedAt != null }
        // Once the poll is closed, availability changes are refused and reported as an error
        // event.
        vm.onToggleAvailability(id, optie, currentlyAvailable = false)
        wachtOp { events.isNotEmpty() }
        assertEquals(AgendaEvent.Error("Kon beschikbaarheid niet bijwerken"), events.single())
        vm.onDeleteDatePoll(id)
        vm.wachtOp { it.datePolls.isEmpty() }
    }

    @Test
    fun aPollBecomesOneEventPerChosenDateAndIsClosed() {
        val vm = agenda()
        val id = vm.maakPrikker()
        val opties = vm.uiState.value.datePolls.single().options.map { it.id }
        var geopend: List<EventDto>? = null
        // With no dates chosen nothing is converted, so only the next call creates events.
        vm.onConvertDatePollToEvent(id, emptyList(), "per_datum", null, DatePollToEventLocation.None, null, true, null, false, true)
        // per_datum makes one event per chosen option, here the first two, and the callback
        // receives them.
        vm.onConvertDatePollToEvent(id, opties.take(2), "per_datum", null, DatePollToEventLocation.Custom("Veluwe"), null, true, null, false, true) { geopend = it }
        wachtOp { geopend != null }
        vm.wachtOp { it.datePolls.singleOrNull()?.closedAt != null }
        // Options without a time become events starting at midnight of their date.
        assertEquals(listOf("$jaar-03-07T00:00", "$jaar-03-14T00:00"), vm.uiState.value.events.map { it.startsAt })
        assertEquals(setOf("Veluwe"), vm.uiState.value.events.map { it.location }.toSet())
    }

    @Test
    fun aCalendarSubscriptionIsTakenRefreshedExtendedAndRevoked() {
        // The subscription ViewModel works on the API directly and has one source.
        val vm = AgendaAbonnementViewModel(container.agendaAbonnementApi)
        wachtOp { !vm.uiState.value.isLaden }
        vm.onAanmelden(vm.uiState.value.bronnen.single())
        wachtOp { vm.uiState.value.bronnen.single().geabonneerd }
        val eersteUrl = vm.uiState.value.bronnen.single().icsUrl

        // A refresh needs confirming and gives the source a new ics URL.
        vm.onVernieuwGevraagd(vm.uiState.value.bronnen.single())
        vm.onVernieuwBevestigd()
        wachtOp { vm.uiState.value.bronnen.single().icsUrl != eersteUrl }
        vm.onF1Erbij(vm.uiState.value.bronnen.single(), true)
        wachtOp { vm.uiState.value.bronnen.single().f1Erbij }

        vm.onIntrekGevraagd(vm.uiState.value.bronnen.single())
        vm.onIntrekBevestigd()
        wachtOp { !vm.uiState.value.bronnen.single().geabonneerd }
        // After revoking, adding birthdays is refused with the not-subscribed message in
        // foutTekst.
        vm.onVerjaardagenErbij(vm.uiState.value.bronnen.single(), true)
        wachtOp { vm.uiState.value.foutTekst != null }
        assertEquals("Je bent niet geabonneerd op deze bron", vm.uiState.value.foutTekst)
    }
}
