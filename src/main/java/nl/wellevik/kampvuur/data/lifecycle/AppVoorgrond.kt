package nl.wellevik.kampvuur.data.lifecycle

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-brede voorgrond-status: `true` tijdens `ON_START`–`ON_STOP` van
 * `ProcessLifecycleOwner`.
 *
 * Registreert zich op de hoofdthread (`ProcessLifecycleOwner.addObserver`
 * vereist dat); wordt dit buiten de hoofdthread aangemaakt, dan wordt het
 * registreren naar de hoofdthread gepost (`Handler(Looper.getMainLooper())`).
 */
class AppVoorgrond {
    /**
     * Starts false, so collectors see background until the observer's ON_START arrives; when
     * registration is posted, that takes at least one main-loop turn.
     */
    private val _actief = MutableStateFlow(false)

    /**
     * `true` zolang de app in de voorgrond is, `false` zodra de app naar de
     * achtergrond gaat.
     */
    val actief: StateFlow<Boolean> = _actief.asStateFlow()

    init {
        // ON_START/ON_STOP rather than resume/pause, so a dialog or other partial cover keeps the
        // app counted as foreground.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> _actief.value = true
                Lifecycle.Event.ON_STOP -> _actief.value = false
                else -> Unit
            }
        }
        // Adding an observer replays earlier events, so registering while already started still
        // delivers ON_START.
        val registreren = Runnable { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            registreren.run()
        } else {
            // Off the main thread the flow stays false until the main looper runs this post.
            Handler(Looper.getMainLooper()).post(registreren)
        }
    }
}
