package nl.wellevik.kampvuur.ui.agenda

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.ui.common.DestinationSurface
import nl.wellevik.kampvuur.ui.common.InlineNotice

/**
 * Hoe lang we bij een deeplink maximaal wachten op een agenda-state die uitsluitsel
 * kan geven over de inhoud.
 */
private const val WACHT_OP_AGENDA_MS = 10_000L

/**
 * Compose-bedrading voor de Agenda-bestemming.
 *
 * [initialEventId] en [initialDatePollId] komen uit een deeplink; zodra die verwerkt
 * zijn wordt [onInitialConsumed] aangeroepen.
 */
@Composable
fun AgendaDestination(
    container: AppContainer,
    currentMemberId: Int,
    onBack: () -> Unit,
    onOpenMemberProfile: (Int, String) -> Unit = { _, _ -> },
    /** Of het F1-blok in de agenda getoond wordt. */
    f1InAgenda: Boolean = true,
    initialEventId: Int? = null,
    initialDatePollId: Int? = null,
    onInitialConsumed: () -> Unit = {},
) {
    // The factory only runs when the model is first created, so a later f1InAgenda value does not
    // reach it this way; the effect below passes it on.
    val model: AgendaViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AgendaViewModel(
                    container.agendaRepository,
                    container.membersRepository,
                    container.navStateRepository,
                    container.f1Repository,
                    container.appVoorgrond.actief,
                    f1InAgenda,
                ) as T
        },
    )

    val uiState by model.uiState.collectAsState()

    val isOnline by container.connectivityObserver.isOnline().collectAsState()

    var selectedEventId by remember { mutableStateOf<Int?>(null) }
    var showEventSheet by remember { mutableStateOf(false) }
    var editingEvent by remember { mutableStateOf<EventDto?>(null) }
    // Startdatum voor het evenement-blad; bij bewerken de startdatum van het evenement.
    var sheetInitialDate by remember { mutableStateOf(LocalDate.now()) }
    // Concept voor een nieuwe datumprikker, aangemaakt vanuit het evenement-blad.
    var pollDraft by remember { mutableStateOf<PollDraft?>(null) }
    // Het abonnementen-scherm, over de agenda heen gelegd.
    var showAbonnementen by remember { mutableStateOf(false) }
    // Datumprikker die na een deeplink uitgelicht moet worden.
    var highlightPollId by remember { mutableStateOf<Int?>(null) }
    // Korte melding wanneer het doel van een deeplink niet (meer) bestaat.
    var melding by remember { mutableStateOf<String?>(null) }

    // Keyed on f1InAgenda, so it reruns each time the setting changes and the existing model
    // follows along.
    LaunchedEffect(f1InAgenda) { model.onSessionF1InAgenda(f1InAgenda) }

    // Wacht (hooguit WACHT_OP_AGENDA_MS) tot de agenda uitsluitsel kan geven over de
    // inhoud; open dan de afspraak, of meld dat die niet meer in de agenda staat.
    LaunchedEffect(initialEventId) {
        // Without a deeplink event there is nothing to wait for, and onInitialConsumed is not
        // called.
        val target = initialEventId ?: return@LaunchedEffect
        // Waits for the first state that can say whether the target exists, so a list that is
        // still loading is not reported as "not found".
        val aanwezigState = withTimeoutOrNull(WACHT_OP_AGENDA_MS) {
            model.uiState.first { it.kanUitspraakDoenOverInhoud() }
        }
        when {
            // On timeout nothing is opened and no notice is shown; the deeplink still counts as
            // handled.
            aanwezigState == null -> Unit
            aanwezigState.events.any { it.id == target } -> selectedEventId = target
            else -> melding = "Deze afspraak staat niet meer in de agenda."
        }
        // Called in every outcome, including timeout and a missing target, so the deeplink is
        // handled only once.
        onInitialConsumed()
    }

    // Idem voor een datumprikker: toon de prikker-weergave en licht de prikker uit.
    LaunchedEffect(initialDatePollId) {
        // Without a deeplink poll there is nothing to wait for, and onInitialConsumed is not
        // called.
        val target = initialDatePollId ?: return@LaunchedEffect
        val aanwezigState = withTimeoutOrNull(WACHT_OP_AGENDA_MS) {
            model.uiState.first { it.kanUitspraakDoenOverInhoud() }
        }
        when {
            aanwezigState == null -> Unit
            aanwezigState.datePolls.any { it.id == target } -> {
                // Switches to the poll view before setting the highlight, so the highlighted poll
                // is in the visible list.
                model.onSelectViewMode(AgendaViewMode.PRIKKERS)
                highlightPollId = target
            }
            else -> melding = "Deze datumprikker bestaat niet meer."
        }
        // As with the event deeplink, called in every outcome so the poll deeplink is not handled
        // again.
        onInitialConsumed()
    }

    if (showAbonnementen) {
        // Terug sluit het abonnementen-scherm en keert terug naar de agenda.
        BackHandler { showAbonnementen = false }
        // This model is only created while the overlay is shown. Because its owner is the same as
        // the agenda's, it is kept after the overlay is closed.
        val abonnementModel: AgendaAbonnementViewModel = viewModel(
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AgendaAbonnementViewModel(container.agendaAbonnementApi) as T
            },
        )
        DestinationSurface {
            AgendaAbonnementScreen(
                abonnementModel,
                { showAbonnementen = false },
            )
        }
        // Returning early keeps the agenda, its back handlers and the event sheet out of
        // composition while the subscriptions screen covers it.
        return
    }

    // Terug verlaat de agenda, of sluit eerst een geopende afspraak.
    BackHandler { onBack() }
    // Registered after the general handler, so while an event is open this one takes precedence
    // and Back closes the event instead of leaving the agenda.
    BackHandler(enabled = selectedEventId != null) { selectedEventId = null }

    DestinationSurface {
        // The selection is looked up again in the current list on every recomposition, so the
        // detail screen shows updated event data.
        val selected = selectedEventId?.let { id -> uiState.events.firstOrNull { it.id == id } }

        when {
            // Een geselecteerde afspraak die niet meer bestaat wordt gewist.
            selectedEventId != null && selected == null -> LaunchedEffect(selectedEventId) {
                selectedEventId = null
            }
            selected != null -> AgendaEventDetailScreen(
                event = selected,
                members = uiState.members,
                currentMemberId = currentMemberId,
                onBack = { selectedEventId = null },
                onEdit = {
                    editingEvent = selected
                    sheetInitialDate = selected.startDate() ?: LocalDate.now()
                    showEventSheet = true
                },
                onDelete = { model.onDeleteEvent(selected.id); selectedEventId = null },
                // `null` trekt de reactie in, anders wordt het antwoord opgeslagen.
                onRsvp = { eenAntwoord: String? ->
                    if (eenAntwoord == null) model.onRsvpDelete(selected.id)
                    else model.onRsvp(selected.id, eenAntwoord)
                },
            )
            else -> Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.windowInsetsPadding(WindowInsets.systemBars),
            ) {
                InlineNotice(message = melding, onDismiss = { melding = null })
                AgendaScreen(
                    viewModel = model,
                    memberId = currentMemberId,
                    isOnline = isOnline,
                    draft = pollDraft,
                    onBack = onBack,
                    onOpenDetail = { event -> selectedEventId = event.id },
                    onOpenNewEventSheet = { date ->
                        editingEvent = null
                        sheetInitialDate = date
                        showEventSheet = true
                    },
                    onOpenAbonnementen = { showAbonnementen = true },
                    onPrefillConsumed = { pollDraft = null },
                    onOpenMemberProfile = onOpenMemberProfile,
                    onMonthChanged = { month ->
                        model.ensureVerjaardagenWindow(month)
                        model.ensureF1Window(month)
                    },
                    prefillId = highlightPollId,
                    onCloseSheet = { highlightPollId = null },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }

    // A null deleteHandler (a new event) leaves the sheet without a delete action. When editing,
    // deleting also closes the detail view if it shows the same event.
    if (showEventSheet) {
        // Verwijderen kan alleen bij het bewerken van een bestaand evenement.
        val deleteHandler: (() -> Unit)? = editingEvent?.let { event ->
            { model.onDeleteEvent(event.id); if (selectedEventId == event.id) selectedEventId = null }
        }
        NewEventSheet(
            repository = container.plaatsenApi,
            existingEvent = editingEvent,
            members = uiState.members,
            initialDate = sheetInitialDate,
            onClose = { showEventSheet = false; editingEvent = null },
            onSubmit = { title, startsAt, endsAt, note, place, inviteMemberIds, voorbereiding, location ->
                val event = editingEvent
                if (event != null) {
                    // When editing, the event's existing openSignup value is passed through
                    // unchanged.
                    model.onUpdateEvent(event.id, title, startsAt, endsAt, note, place, event.openSignup, voorbereiding, location)
                } else {
                    // New events are always created with open signup. A null voorbereiding is
                    // stored as false.
                    model.onCreateEvent(title, startsAt, endsAt, note, place, true, inviteMemberIds, voorbereiding == true, location)
                }
            },
            onDelete = deleteHandler,
            onSetPollDates = { title, firstDateIso ->
                // Een lege titel krijgt een standaardtitel.
                val t = if (title.isBlank()) "Welke datum past?" else title
                pollDraft = PollDraft(question = t, firstDate = firstDateIso)
                model.onSelectViewMode(AgendaViewMode.PRIKKERS)
                selectedEventId = null
            },
        )
    }
}
