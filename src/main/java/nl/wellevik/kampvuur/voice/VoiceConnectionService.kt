package nl.wellevik.kampvuur.voice

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import nl.wellevik.kampvuur.R

/**
 * Houdt een spraakverbinding in leven als de app naar de achtergrond gaat: een voorgronddienst
 * (type microfoon) met een doorlopende melding "In <kanaal>". De verbinding zelf zit in
 * [nl.wellevik.kampvuur.data.voice.VoiceConnectionController], die deze dienst start en stopt.
 */
class VoiceConnectionService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val kanaal = intent?.getStringExtra(EXTRA_KANAAL).orEmpty()
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0
        ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(this, kanaal), type)
        // Na het wegvallen van het proces is de verbinding ook weg: niet herstarten.
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "voice"
        private const val NOTIFICATION_ID = 3000
        private const val EXTRA_KANAAL = "kanaal"

        fun start(context: Context, channelName: String) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, VoiceConnectionService::class.java).putExtra(EXTRA_KANAAL, channelName),
            )
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, VoiceConnectionService::class.java))
        }

        /** De melding van een lopend gesprek; maakt zo nodig eerst het meldingskanaal aan. */
        fun buildNotification(context: Context, channelName: String): Notification {
            NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName("Spraakkanaal")
                    .build(),
            )
            val openApp = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }
            return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentTitle("In $channelName")
                .setContentIntent(openApp)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .build()
        }
    }
}
