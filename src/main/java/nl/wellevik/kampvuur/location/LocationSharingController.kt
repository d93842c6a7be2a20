package nl.wellevik.kampvuur.location

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import nl.wellevik.kampvuur.data.location.LocationRepository
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.LocationStatusDto

/**
 * Houdt [LocationSharingService] in lijn met de locatiestatus van de server. Draait op de
 * [appScope], zodat het werk niet aan een scherm vastzit.
 *
 * Bij uitloggen wordt de dienst altijd gestopt.
 */
class LocationSharingController(
    private val context: Context,
    private val repository: LocationRepository,
    private val sessionRepository: SessionRepository,
    private val appScope: CoroutineScope,
    private val refreshPushSubscription: () -> Unit,
    private val isAppVisible: () -> Boolean =
        { ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) },
) {
    init {
        appScope.launch {
            // Runs as long as appScope lives. Every LoggedOut emission stops the service,
            // including repeated ones or ones that arrive while it is already stopped.
            sessionRepository.state.collect { state ->
                if (state is SessionState.LoggedOut) stop()
            }
        }
    }

    /** App terug op de voorgrond. */
    fun syncOnForeground() {
        appScope.launch { sync(allowBackgroundStart = false) }
    }

    /** Past een al bekende status toe, zonder starten vanuit de achtergrond. */
    fun apply(status: LocationStatusDto) {
        applyStatus(status, allowBackgroundStart = false)
    }

    /** Statusbericht ontvangen: met achtergrond-rechten mag de dienst ook vanuit de achtergrond starten. */
    fun onLocatieStatus() {
        appScope.launch {
            // Starting from the background is allowed only when background location permission has
            // been granted.
            sync(allowBackgroundStart = context.hasBackgroundLocationPermission())
        }
    }

    /** Verversingsverzoek: de dienst (opnieuw) aanspreken als er locatierechten zijn. */
    fun onLocatieVerversing() {
        if (context.hasLocationPermission()) {
            start(allowBackgroundStart = context.hasBackgroundLocationPermission())
        }
    }

    /** Delen ingeschakeld: push-abonnement verversen. */
    fun onSharingEnabled() {
        refreshPushSubscription()
    }

    /** Na boot: status ophalen, starten vanuit de achtergrond is hier toegestaan. */
    suspend fun syncAfterBoot() {
        sync(allowBackgroundStart = true)
    }

    private suspend fun sync(allowBackgroundStart: Boolean) {
        // This check comes before the network call, so a logged-out session never fetches a status
        // and never starts the service.
        if (sessionRepository.state.value is SessionState.LoggedOut) return
        val result = repository.getMyStatus()
        if (result is ApiResult.Success) {
            applyStatus(result.value, allowBackgroundStart)
        }
        // Een mislukte sync laat de dienst zitten waar hij is.
    }

    private fun applyStatus(status: LocationStatusDto, allowBackgroundStart: Boolean) {
        // Sharing needs both the SHARING phase from the server and location permission. Any other
        // combination, including a missing permission, stops a running service.
        if (LocationSharingRules.phaseFor(status) == SharingPhase.SHARING && context.hasLocationPermission()) {
            start(allowBackgroundStart)
        } else {
            stop()
        }
    }

    private fun start(allowBackgroundStart: Boolean) {
        val intent = Intent(context, LocationSharingService::class.java)
        try {
            when {
                LocationSharingService.isRunning() ->
                    // Al actief: startService volstaat, zonder nieuwe voorgrond-eis.
                    context.startService(intent)
                // Een voorgrondservice starten terwijl de app niet zichtbaar is, doen we alleen
                // als de aanroeper dat uitdrukkelijk toestaat.
                !isAppVisible() && !allowBackgroundStart ->
                    Log.i(TAG, "Dienst niet gestart: app niet zichtbaar en geen uitzondering")
                else -> ContextCompat.startForegroundService(context, intent)
            }
        } catch (error: IllegalStateException) { // mocht het OS toch nog blokkeren, gaat de app niet stuk
            // Both failures are logged and swallowed. The service stays in whatever state it was
            // in, and the next sync tries again.
            Log.w(TAG, "Locatiedienst mocht niet starten", error)
        } catch (error: SecurityException) { // ontbrekende permissie
            Log.w(TAG, "Locatiedienst mocht niet starten", error)
        }
    }

    // Public, so callers can stop the service directly. It is called on every LoggedOut state and
    // on every status that does not lead to sharing.
    fun stop() {
        context.stopService(Intent(context, LocationSharingService::class.java))
    }

    private companion object {
        const val TAG = "LocatieDelen"
    }
}
