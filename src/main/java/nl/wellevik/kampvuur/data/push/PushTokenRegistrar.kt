package nl.wellevik.kampvuur.data.push

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Haalt de actuele FCM-registratietoken op en meldt die aan (of af) bij de backend.
 */
class PushTokenRegistrar(
    private val pushRepository: PushRepository,
    private val appScope: CoroutineScope,
) {

    /** Haalt het huidige FCM-token op en registreert het bij de backend. No-op als geen token opgehaald kan worden. */
    fun registerCurrentToken() {
        // Launched in appScope rather than suspending, so the caller returns at once and
        // registration outlives the caller's own scope.
        appScope.launch {
            // A failed token fetch yields null, so nothing is sent to the backend.
            val token = fetchToken() ?: return@launch
            pushRepository.subscribe(token)
        }
    }

    /**
     * Haalt het huidige FCM-token op en meldt deze af bij de backend.
     * No-op als geen token opgehaald kan worden.
     */
    suspend fun unregisterCurrentToken() {
        // Suspends instead of launching, so the caller can wait for the unsubscribe to finish
        // before continuing.
        val token = fetchToken() ?: return
        pushRepository.unsubscribe(token)
    }

    /** Geeft het FCM-token, of `null` als het ophalen mislukt. */
    private suspend fun fetchToken(): String? = suspendCancellableCoroutine { cont ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> if (cont.isActive) cont.resume(token) }
            .addOnFailureListener { if (cont.isActive) cont.resume(null) }
    }
}
