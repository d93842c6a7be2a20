/*
 * Handles channel-detail events collected from a flow. Errors and notices become snackbars. An
 * open-file event clears the opened-attachment state, then tries the view intent, then the share
 * intent, and shows a snackbar only when both fail.
 */
package nl.wellevik.kampvuur.ui.channels

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Uitvoeren van [ChannelDetailEvent]s — meldingen tonen en het openen van een bijlage. */
internal class ChannelDetailEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val scope: CoroutineScope,
    private val geopendeBijlage: MutableState<GeopendeBijlage?>,
    private val context: Context,
) : FlowCollector<ChannelDetailEvent> {
    override suspend fun emit(event: ChannelDetailEvent) {
            // showSnackbar suspends until the snackbar is dismissed, so emit does not return and
            // the next event waits until then.
            when (event) {
                is ChannelDetailEvent.Error -> snackbarHostState.showSnackbar(event.message)
                is ChannelDetailEvent.Notice -> snackbarHostState.showSnackbar(event.message)
                is ChannelDetailEvent.OpenFile -> {
                    // Resets the shared state that ChatMessageItemContent sets when an attachment
                    // is tapped, so it is cleared before any activity launch.
                    geopendeBijlage.value = null
                    val geopend =
                        runCatching {
                            context.startActivity(event.intent)
                        }
                    // When no activity handles an intent, startActivity throws; runCatching turns
                    // that into a failure, so the delen intent is tried next.
                    if (geopend.isFailure) {
                        val gedeeld =
                            runCatching {
                                context.startActivity(event.delen)
                            }
                        if (gedeeld.isFailure) {
                            snackbarHostState.showSnackbar(
                                "Geen app gevonden om dit bestand te openen.",
                            )
                        }
                    }
                }
            }
    }
}
