package nl.wellevik.kampvuur.location

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.R

/**
 * Voorgronddienst (type locatie) die het delen uitvoert: draait [LocationSharingEngine] met de
 * backend en bron van de app tot de server het delen beëindigt. [LocationSharingController] start
 * en stopt hem; een start terwijl hij al draait vraagt om een verse positie.
 *
 * De melding "Kampvuur deelt je locatie" heeft een eigen kanaal. Wegvegen of "Uitzetten" verbergt
 * haar zonder het delen te stoppen; ze komt dan niet terug zolang deze dienst draait. Na "Uitzetten"
 * is de dienst geen voorgronddienst meer, dus kan Android hem op de achtergrond beëindigen; de
 * volgende synchronisatie (app open, push, herstart) start hem dan opnieuw.
 */
class LocationSharingService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var engine: LocationSharingEngine? = null
    private var meldingVerborgen = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when {
            intent?.action == ACTION_MELDING_WEG -> verbergMelding(uitzetten = intent.getBooleanExtra(EXTRA_UITZETTEN, false))
            engine != null -> engine?.nudge()
            else -> startDelen()
        }
        return START_NOT_STICKY
    }

    private fun startDelen() {
        try {
            ServiceCompat.startForeground(
                this, MELDING_ID, melding(R.string.locatie_melding_deelt), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        } catch (error: RuntimeException) { // geen toestemming of niet vanaf de achtergrond toegestaan
            Log.w(TAG, "Locatiedienst kon niet op de voorgrond", error)
            stopSelf()
            return
        }
        val container = (application as MusicListApplication).container
        val engine = LocationSharingEngine(
            backend = container.locationRepository,
            source = container.eenmaligeLocatieBron,
            clock = SystemClock::elapsedRealtime,
            onState = { state ->
                when (state) {
                    LocationSharingEngine.State.Sharing -> toon(R.string.locatie_melding_deelt)
                    LocationSharingEngine.State.NoFix -> toon(R.string.locatie_melding_geen_fix)
                    is LocationSharingEngine.State.Stopped -> Unit
                }
            },
        )
        this.engine = engine
        scope.launch {
            val stop = engine.run()
            Log.i(TAG, "Locatie delen gestopt: ${stop.reason ?: "geen reden"}")
            ServiceCompat.stopForeground(this@LocationSharingService, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun toon(tekst: Int) {
        if (!meldingVerborgen) NotificationManagerCompat.from(this).notify(MELDING_ID, melding(tekst))
    }

    private fun verbergMelding(uitzetten: Boolean) {
        meldingVerborgen = true
        if (uitzetten) ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    private fun melding(tekst: Int): Notification {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(KANAAL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName("Locatie delen").build(),
        )
        val openApp = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        return NotificationCompat.Builder(this, KANAAL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(getString(R.string.locatie_melding_titel))
            .setContentText(getString(tekst))
            .setContentIntent(openApp)
            .setDeleteIntent(weg(this, uitzetten = false))
            .addAction(0, getString(R.string.locatie_melding_uitzetten), weg(this, uitzetten = true))
            .setOnlyAlertOnce(true)
            .build()
    }

    override fun onDestroy() {
        running = false
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "LocatieDelen"
        private const val KANAAL_ID = "locatie"
        private const val MELDING_ID = 3100
        private const val ACTION_MELDING_WEG = "nl.wellevik.kampvuur.location.MELDING_WEG"
        private const val EXTRA_UITZETTEN = "uitzetten"

        @Volatile
        private var running = false

        /** Of de dienst nu draait (tussen onCreate en onDestroy). */
        fun isRunning(): Boolean = running

        private fun weg(context: Context, uitzetten: Boolean): PendingIntent = PendingIntent.getService(
            context,
            if (uitzetten) 1 else 0,
            Intent(context, LocationSharingService::class.java)
                .setAction(ACTION_MELDING_WEG)
                .putExtra(EXTRA_UITZETTEN, uitzetten),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}
