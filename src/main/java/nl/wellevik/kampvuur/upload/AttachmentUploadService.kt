/*
 * Keeps an attachment upload's notification alive as a foreground service. Each ordinary start
 * promotes the service to the foreground with the manager's current upload. The first start also
 * launches one collector on manager.current, which refreshes the notification while the upload is
 * Running and stops the service on any other value. The notification's Annuleren button sends an
 * intent back to this same service. The volgt flag is shared across repeated start commands, so
 * there is only one collector per service instance.
 */
package nl.wellevik.kampvuur.upload

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.upload.AttachmentUpload
import nl.wellevik.kampvuur.data.upload.UploadPhase

/**
 * Voorgronddienst (type dataSync) die een bijlage-upload laat doorlopen met het scherm uit. Volgt
 * [nl.wellevik.kampvuur.data.upload.AttachmentUploadManager.current]: een melding met voortgang en
 * een knop "Annuleren" zolang de upload loopt; klaar, mislukt of geannuleerd stopt de dienst.
 */
class AttachmentUploadService : Service() {
    /**
     * Work runs on the main thread, and the scope is cancelled in onDestroy, which also ends the
     * collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * volgt is set once the collector has been launched, which stops later start commands from
     * adding a second one.
     */
    private var volgt = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = (application as MusicListApplication).container.attachmentUploadManager
        // A cancel intent never calls startForeground. If no collector is running yet, nothing
        // else would stop the service, so it stops itself here.
        if (intent?.action == ACTION_ANNULEREN) {
            // Wist de staat; de volger hieronder stopt daarop de dienst.
            manager.cancel()
            if (!volgt) stopSelf()
            return START_NOT_STICKY
        }
        // A null argument, used when the upload is not Running, gives a "Voorbereiden"
        // notification with an indeterminate bar.
        ServiceCompat.startForeground(
            this, MELDING_ID, melding(manager.current.value as? AttachmentUpload.Running),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
        if (!volgt) {
            volgt = true
            scope.launch {
                manager.current.collect { upload ->
                    if (upload is AttachmentUpload.Running) {
                        NotificationManagerCompat.from(this@AttachmentUploadService).notify(MELDING_ID, melding(upload))
                    } else {
                        // STOP_FOREGROUND_REMOVE also removes the upload notification when the
                        // service stops.
                        ServiceCompat.stopForeground(this@AttachmentUploadService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    private fun melding(upload: AttachmentUpload.Running?): Notification {
        // The channel is created before each build, so it exists before the first notification is
        // posted.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(KANAAL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName("Uploads").build(),
        )
        val fase = when (upload?.progress?.phase) {
            UploadPhase.UPLOADEN -> if (upload.resumedFromBytes != null) "Uploaden (hervat)" else "Uploaden"
            UploadPhase.AFRONDEN -> "Afronden"
            else -> "Voorbereiden"
        }
        val fraction = upload?.progress?.fraction
        // The same request code, action and immutable flag are used every time, so every
        // notification carries the same cancel intent.
        val annuleren = PendingIntent.getService(
            this, 0, Intent(this, AttachmentUploadService::class.java).setAction(ACTION_ANNULEREN), PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(this, KANAAL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(upload?.filename ?: "Bijlage")
            .setContentText(fase)
            .setProgress(100, ((fraction ?: 0f) * 100).toInt(), fraction == null)
            .addAction(0, "Annuleren", annuleren)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val KANAAL_ID = "uploads"
        /**
         * startForeground and notify share this id, so each update replaces the foreground
         * notification instead of adding a new one.
         */
        private const val MELDING_ID = 3200
        private const val ACTION_ANNULEREN = "nl.wellevik.kampvuur.upload.ANNULEREN"

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, AttachmentUploadService::class.java))
        }
    }
}
