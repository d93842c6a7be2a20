/*
 * Renders the conversations screen from two UI states: conversation rows and channel data are
 * merged into one GesprekContext, and each row is turned into a display item through it. A single
 * when chooses one of four views: loading skeleton, error mascot with retry, empty mascot, or the
 * full list. Events from the view model are collected for as long as the screen is composed and
 * shown in a snackbar drawn over whichever view is active. Most user actions go up through
 * callbacks, but retry and favouriting call the view model directly.
 */
package nl.wellevik.kampvuur.ui.gesprekken

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.ui.channels.ChannelsUiState
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.SkeletonBlock

@Composable
fun GesprekkenScreen(
    viewModel: GesprekkenViewModel,
    gesprekkenState: GesprekkenUiState,
    channelsState: ChannelsUiState,
    huidigLidId: Int,
    toonNieuwKanaal: Boolean,
    onOpenGesprek: (GesprekWeergave) -> Unit,
    onMarkeerGelezen: (GesprekWeergave) -> Unit,
    onToggleAndereKanalen: () -> Unit,
    onMeedoen: (channelId: Int) -> Unit,
    onNieuwKanaal: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps the same host across recompositions, so a snackbar that is already showing is
    // not dropped when the state changes.
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key starts collection once when the screen enters composition and cancels it when
    // the screen leaves. showSnackbar suspends until the snackbar is dismissed, so the next event
    // is only collected after the current one is gone.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is GesprekkenEvent.Error -> snackbarHostState.showSnackbar(event.message)
                is GesprekkenEvent.Notice -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }

    // Per kanaal met spraakdeelnemers: wie er praat, of hoeveel er in gesprek zijn.
    val iemandPraatTekst: Map<Int, String> =
        channelsState.voiceParticipantsByChannelId
            .filterValues { it.isNotEmpty() }
            .mapValues { (_, deelnemers) ->
                if (deelnemers.size == 1) "${deelnemers[0].name} praat" else "${deelnemers.size} in gesprek"
            }

    // One context is built per recomposition and shared by every row mapping below. Rows without
    // laatsteBerichtOp get no time entry. If two rows share a sleutel, toMap keeps the later one.
    val context = GesprekContext(
        eigenMemberId = huidigLidId,
        ledenById = gesprekkenState.ledenById,
        poortDichtIds = channelsState.spoilerpoortDichtIds,
        apparaatVergrendeld = gesprekkenState.apparaatVergrendeld,
        ontsleuteldeVoorproefjes = gesprekkenState.voorproefjes,
        voiceRegelPerKanaal = iemandPraatTekst,
        gewijzigdeSleutels = gesprekkenState.gewijzigdeSleutels,
        tijdPerSleutel = gesprekkenState.rijen.mapNotNull { rij ->
            rij.laatsteBerichtOp?.let { rij.sleutel to formatRelativeTime(it) }
        }.toMap(),
    )

    Box(modifier = modifier.fillMaxSize()) {
        // Order matters: loading and error only replace the screen while there are no rows yet. A
        // reload or a failed refresh with rows already present keeps showing the list.
        when {
            gesprekkenState.isLoading && gesprekkenState.rijen.isEmpty() ->
                GesprekkenSkelet()
            gesprekkenState.error != null && gesprekkenState.rijen.isEmpty() -> {
                // The resource array is read in composable scope because stringArrayResource is
                // itself composable.
                val mascotGroep = stringArrayResource(R.array.mascot_error_pool)
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // remember fixes the random pick, so the error text does not change on every
                    // recomposition.
                    val mascot = remember { mascotGroep.random() }
                    MascotErrorState(message = mascot, onRetry = viewModel::onRetry)
                }
            }
            // De lege staat verschijnt pas wanneer ook de "andere kanalen" leeg zijn.
            gesprekkenState.rijen.isEmpty() && channelsState.secties.andereKanalen.isEmpty() ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Label and handler are both null unless toonNieuwKanaal is true, so the
                    // action is either fully present or fully absent.
                    MascotEmptyState(
                        message = stringResource(R.string.gesprekken_leeg),
                        actionLabel = if (toonNieuwKanaal) stringResource(R.string.gesprekken_nieuw_kanaal) else null,
                        onAction = if (toonNieuwKanaal) onNieuwKanaal else null,
                    )
                }
            else -> {
                // Rows are grouped only under Server sorting. For favouriting, the display item is
                // matched back to its source row by sleutel. If that row is no longer in rijen,
                // the call does nothing.
                GesprekkenLijst(
                    favorieten = gesprekkenState.favorieten.map { gesprekWeergave(it, context) },
                    gesprekken = gesprekkenState.overige.map { gesprekWeergave(it, context) },
                    gegroepeerd = gesprekkenState.sortering == GesprekkenSortering.Server,
                    andereKanalen = channelsState.secties.andereKanalen.map { andereKanaalWeergave(it) },
                    andereKanalenOpen = channelsState.andereKanalenOpen,
                    lidmaatschapBezigIds = channelsState.lidmaatschapBezigIds,
                    onOpen = onOpenGesprek,
                    onZetFavoriet = { weergave, favoriet ->
                        gesprekkenState.rijen.firstOrNull { it.sleutel == weergave.sleutel }
                            ?.let { viewModel.onZetFavoriet(it, favoriet) }
                    },
                    onMarkeerGelezen = onMarkeerGelezen,
                    onToggleAndereKanalen = onToggleAndereKanalen,
                    onMeedoen = onMeedoen,
                )
            }
        }

        // Declared after the content inside the Box, so it draws on top of every branch.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/** Skeletrijen tijdens het laden, met een mascotte-hint eronder. */
@Composable
private fun GesprekkenSkelet(modifier: Modifier = Modifier) {
    // Eight fixed placeholder rows mimic a real row: a 40dp rounded square and two text lines.
    Column(modifier = modifier.fillMaxSize()) {
        repeat(8) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                SkeletonBlock(
                    modifier = Modifier.size(40.dp),
                    shape = RoundedCornerShape(9.dp),
                )
                Column(modifier = Modifier
                    .padding(start = 11.dp)
                    .fillMaxWidth()) {
                    // fillMaxWidth already fixes the width here, and size respects incoming
                    // constraints. So size only sets the height, 15dp here and 11dp below, and the
                    // widths stay at 40% and 65% of the space beside the square.
                    SkeletonBlock(
                        modifier = Modifier
                            .fillMaxWidth(0.4f)
                            .size(15.dp),
                    )
                    SkeletonBlock(
                        modifier = Modifier
                            .padding(top = 5.dp)
                            .fillMaxWidth(0.65f)
                            .size(11.dp),
                    )
                }
            }
        }
        // The hint sits under the eight rows, inside the same Column.
        MascotLoadingHint(modifier = Modifier.padding(16.dp))
    }
}
