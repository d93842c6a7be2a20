// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: this
// build has no push transport. The token is made on the device (a random id, one per process) so
// the app can register and unregister it with its server, but no push service knows it: nothing is
// ever delivered to it.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/** Gives the device's push token. */
class FirebaseMessaging private constructor() {
    /**
     * Real FCM tokens survive restarts; this one changes every process.
     */
    private val eigenToken = "kampvuur-standin-${UUID.randomUUID()}"

    /** A completed task with this process's token; no push service will ever send to it. */
    val token: Task<String>
        get() = Tasks.forResult(eigenToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
