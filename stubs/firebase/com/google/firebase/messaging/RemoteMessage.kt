// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a push
// message read from its bundle; only the data payload is offered.
package com.google.firebase.messaging

import android.os.Bundle

/** One push message; [data] holds the string values of its bundle. */
class RemoteMessage(bundle: Bundle) {
    /**
     * Unlike FCM, reserved keys are kept too.
     */
    val data: Map<String, String> =
        bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
}
