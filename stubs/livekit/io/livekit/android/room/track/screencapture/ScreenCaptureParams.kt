// Stand-in for LiveKit's io.livekit.android.room.track.screencapture.ScreenCaptureParams: holds the
// screen-capture consent; the stand-in room captures nothing with it.
package io.livekit.android.room.track.screencapture

import android.app.Notification
import android.content.Intent

/** The MediaProjection consent result and the notification to show while sharing. */
data class ScreenCaptureParams(
    val mediaProjectionPermissionResultData: Intent,
    val notificationId: Int? = null,
    val notification: Notification? = null,
)
