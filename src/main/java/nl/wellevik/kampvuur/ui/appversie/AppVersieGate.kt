package nl.wellevik.kampvuur.ui.appversie

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.appversie.AppVersieRepository
import nl.wellevik.kampvuur.data.appversie.AppVersieUitkomst

/**
 * Houdt de check vast bij de app-levenscyclus: bij elke app-start (foreground) wordt er opnieuw
 * gecontroleerd, en verschijnt er een dialoog zodra er een nieuwe versie is.
 */
@Composable
fun AppVersieGate(repository: AppVersieRepository) =
    AppVersieGate(controleer = repository::controleer, markeerGemeld = repository::markeerGemeld)

/**
 * Kernimplementatie van [AppVersieGate], losgekoppeld van de repository en de Android-lifecycle.
 * De waarnemer wordt verwijderd wanneer deze uit de compositie gaat.
 */
@Suppress("FunctionName")
@Composable
internal fun AppVersieGate(
    controleer: suspend () -> AppVersieUitkomst,
    markeerGemeld: (String?) -> Unit,
    owner: LifecycleOwner = ProcessLifecycleOwner.get(),
) {
    var venster by remember { mutableStateOf<AppVersieUitkomst.Venster?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    DisposableEffect(owner) {
        // Lives per effect, so a new owner starts with a fresh flag and its own observer.
        var bezig = false
        val waarnemer =
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    // Controleer bij elke foreground, tenzij er al een dialoog open staat of er al
                    // wordt gecontroleerd.
                    if (venster == null && !bezig) {
                        bezig = true
                        // The scope belongs to the composition; leaving it cancels a running
                        // check.
                        scope.launch {
                            try {
                                // Any outcome other than Venster becomes null, so no dialog shows
                                // and the next foreground checks again.
                                venster = controleer() as? AppVersieUitkomst.Venster
                            } finally {
                                // Reset in finally so an exception or cancellation of the scope
                                // never blocks all later checks.
                                bezig = false
                            }
                        }
                    }
                }
            }
        // Adding an observer to a lifecycle that is already started replays onStart at once, so a
        // check also runs on first composition, not only on later foregrounds.
        owner.lifecycle.addObserver(waarnemer)
        onDispose { owner.lifecycle.removeObserver(waarnemer) }
    }

    venster?.let { gemeld ->
        UpdateDialog(
            venster = gemeld,
            onLater = {
                // Onthoud dat deze versie gemeld is en sluit de dialoog.
                markeerGemeld(gemeld.laatsteVersie)
                venster = null
            },
            onBijwerken = { url ->
                openUrl(context, url)
                if (!gemeld.verplicht) { // niet-verplicht: dialoog sluiten
                    // A mandatory update is never marked and the dialog stays open after going to
                    // the store, so it keeps blocking until the app is updated.
                    markeerGemeld(gemeld.laatsteVersie)
                    venster = null
                }
            },
        )
    }
}

/**
 * Opent [url]; is er geen app die de link kan openen, dan wordt dat alleen gelogd.
 */
private fun openUrl(
    context: Context,
    url: String,
) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler is caught; other startActivity exceptions still propagate.
        Log.w("AppVersie", "Kon $url niet openen", e)
    }
}
