// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: this
// build has no push transport, so no registration token exists and the token task fails.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

/** Gives the device's push token. */
class FirebaseMessaging private constructor() {
    /** A failed task: without FCM there is no token to register. */
    val token: Task<String>
        get() = Tasks.forException(IOException("Firebase stand-in: no push transport in this build, no token"))

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
