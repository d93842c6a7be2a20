/*
 * Draws the notification rows of the settings screen from state that is held and filled by the
 * caller. The push toggle only launches a permission request or a settings activity and never
 * writes notificationsEnabled itself, so the result of those launchers must update that state. The
 * four summary rows read nullable state, and a null value shows no value text. The counter toggle
 * updates its state at once and then saves the choice through the activity repository in the given
 * coroutine scope.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.di.AppContainer

/** "Meldingen"-categorie van het instellingenscherm: de push-toggle, vier pushrijen naar de
 *  detailschermen en de toggle voor de teller op Activiteit. */
internal class SettingsNotificationsContent(
    private val launcher: ManagedActivityResultLauncher<String, Boolean>,
    private val notificationSettingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
    private val onOpenSubscreen: (SettingsSubscreen) -> Unit,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val isOnline: Boolean,
    private val notificationsEnabled: MutableState<Boolean>,
    private val quietHoursSummary: MutableState<String?>,
    private val mutedChannels: MutableState<Int?>,
    private val alleSluimerSummary: MutableState<String?>,
    private val counterEnabled: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Reading the state values in the composable makes the rows recompose when the caller
        // changes them.
        val notifEnabled = notificationsEnabled.value
        SettingsToggleRow("Pushmeldingen", notifEnabled, {
            if (it) {
                // From Android 13 (API 33), notifications need the POST_NOTIFICATIONS runtime
                // permission, so switching on asks for it first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Older versions have no runtime permission to request, so the intent built
                    // from the package name is launched instead.
                    notificationSettingsLauncher.launch(notificationSettingsIntent(context.packageName))
                }
            } else {
                // Switching off also goes through that intent, because an app cannot take back its
                // own notification permission.
                notificationSettingsLauncher.launch(notificationSettingsIntent(context.packageName))
            }
        })
        SettingsRowDivider()
        val quiet = quietHoursSummary.value
        SettingsPushRow(label = "Stille uren", onClick = { onOpenSubscreen(SettingsSubscreen.StilleUren) }, value = quiet)
        SettingsRowDivider()
        val muted = mutedChannels.value
        SettingsPushRow(label = "Per kanaal", onClick = { onOpenSubscreen(SettingsSubscreen.PerKanaal) },
            value = muted?.let { "$it gedempt" })
        SettingsRowDivider()
        SettingsPushRow(label = "Overige meldingen", onClick = { onOpenSubscreen(SettingsSubscreen.OverigeMeldingen) })
        SettingsRowDivider()
        val sluimer = alleSluimerSummary.value
        SettingsPushRow(label = "Alles stil zetten", onClick = { onOpenSubscreen(SettingsSubscreen.Sluimeren) },
            value = sluimer)
        SettingsRowDivider()
        val counterOn = counterEnabled.value
        SettingsToggleRow("Teller op Activiteit", counterOn, { enabled ->
            counterEnabled.value = enabled
            scope.launch {
                container.activityRepository.toggleCounter(enabled)
            }
        }, enabled = isOnline)
    }
}
