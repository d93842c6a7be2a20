package nl.wellevik.kampvuur.data.notifications

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.push.PushNotificationCanceller

/**
 * When the app comes to the foreground, asks the server for the unread
 * mentions ([ChatRepository.getMentionsUnread]). If the server reports a
 * badge count of zero, nothing is left unread, so all chat message
 * notifications are cancelled via
 * [PushNotificationCanceller.cancelAllChatMessageNotifications].
 * A failed request or a nonzero count leaves the notifications as they are.
 *
 * No-ops when the user isn't logged in.
 */
class NotificationBacklogReconciler(
    private val chatRepository: ChatRepository,
    private val canceller: PushNotificationCanceller,
    private val sessionRepository: SessionRepository,
    private val appScope: CoroutineScope,
) {
    /** Fire-and-forget reconcile, run on app foreground. */
    fun reconcileOnForeground() {
        // Runs in appScope, so the reconcile outlives the caller and its failures are not reported
        // back here.
        appScope.launch { reconcile() }
    }

    /** Suspendable entry point; cancels stale notifications if the server says nothing is unread. */
    suspend fun reconcile() {
        // Reads the session once; a logout during the request does not stop the cancel below.
        if (sessionRepository.state.value !is SessionState.LoggedIn) return
        val result = chatRepository.getMentionsUnread()
        // Any non-success result leaves notifications untouched, so a network error never clears
        // them.
        if (result !is ApiResult.Success) return
        val badgeCount = result.value.badgeCount
        // A null badge count means unknown, not zero, and must not trigger cancelling.
        if (badgeCount != null && badgeCount == 0) {
            canceller.cancelAllChatMessageNotifications()
        }
    }
}
