/*
 * Hosts the app's Compose UI and turns incoming intents into navigation targets. On create it
 * installs the splash screen, takes the shared container from the application, routes the launch
 * intent, and holds the splash while the session state is Unknown. The UI theme then follows the
 * collected theme mode. handleDeepLink writes each recognised intent into one of the container's
 * pending values, and onNewIntent sends later intents through the same path.
 */
package nl.wellevik.kampvuur

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.data.settings.ThemeMode
import nl.wellevik.kampvuur.deel.ontvangGedeeldBestand
import nl.wellevik.kampvuur.deeplink.appLinkTarget
import nl.wellevik.kampvuur.di.PendingChannelDeepLink
import nl.wellevik.kampvuur.ui.navigation.AppNavHost
import nl.wellevik.kampvuur.ui.theme.MusicListTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Splashscreen eerst (vóór super.onCreate), dan edge-to-edge.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The cast only works if the application is a MusicListApplication whose onCreate has
        // already set the container.
        val container = (application as MusicListApplication).container

        // Verwerk een eventueel deep-link-intent bij opstarten.
        handleDeepLink(intent)

        // Houd de splashscreen zichtbaar zolang de sessiestatus nog Unknown is.
        splashScreen.setKeepOnScreenCondition {
            // The splash screen re-checks this condition, so it reads the current value directly
            // instead of collecting it.
            container.sessionRepository.state.value is SessionState.Unknown
        }

        setContent {
            val themeMode by container.themeRepository.themeMode.collectAsState()
            // collectAsState recomposes on each theme change, and SYSTEM follows the device's
            // dark-mode setting.
            val darkTheme = when (themeMode) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            MusicListTheme(darkTheme = darkTheme) {
                AppNavHost(container = container)
            }
        }
    }

    /**
     * Verwerkt gedeelde bestanden, app-links (ACTION_VIEW) en deep-link-extras
     * door ze als openstaand doel in de container te zetten.
     */
    private fun handleDeepLink(intent: Intent?) {
        if (intent == null) return
        val container = (application as MusicListApplication).container
        // A received shared file takes priority, and when it is handled no other routing happens.
        if (ontvangGedeeldBestand(this, intent, container.gedeeldeBijlage)) return
        if (intent.action == Intent.ACTION_VIEW) {
            val doel = appLinkTarget(intent.dataString)
            // An ACTION_VIEW intent always stops here, so it never falls through to the extras
            // checks below.
            if (doel == null) {
                Log.w("AppLink", "ACTION_VIEW zonder bruikbare URL genegeerd: ${intent.dataString}")
                return
            }
            container.pendingDeepLinkTarget.value = doel
            return
        }
        // Deep-links via intent-extras in plaats van een URL.
        intent.getStringExtra("deeplink_channel_id")?.toIntOrNull()?.let { channelId ->
            container.pendingChannelDeepLink.value = PendingChannelDeepLink(
                channelId,
                intent.getStringExtra("deeplink_message_id")?.toIntOrNull(),
            )
            return
        }
        intent.getStringExtra("deeplink_wens_id")?.toIntOrNull()?.let { wensId ->
            container.pendingWensDeepLink.value = wensId
            return
        }
        if (intent.getBooleanExtra("deeplink_game_lobby", false)) {
            container.pendingGamesDeepLink.value = true
            return
        }
        intent.getStringExtra("deeplink_dm_member_id")?.toIntOrNull()?.let { userId ->
            container.pendingDmDeepLink.value = userId
            return
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This replaces the activity's stored intent, so later reads of intent see the new one and
        // not the launch intent.
        setIntent(intent)
        handleDeepLink(intent)
    }

}
