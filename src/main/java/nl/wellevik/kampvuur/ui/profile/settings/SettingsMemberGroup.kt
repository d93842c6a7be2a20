/*
 * Builds the settings rows for the logged-in member, with a thin divider between each pair of
 * rows. Every row hands a different SettingsSubscreen value to onOpenSubscreen, so the caller
 * decides how to navigate. The key-management row only appears for accounts whose role is not
 * "gast" and that are not LAN accounts.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.network.dto.SessionDto

/** Het profielblok van het instellingenscherm voor het ingelogde lid. */
internal class SettingsMemberGroup(
    private val member: SessionDto,
    private val onOpenSubscreen: (SettingsSubscreen) -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Builds the value from name and username; a member named Sam with no username shows "Sam
        // · @".
        SettingsPushRow(
            label = "Naam en foto",
            onClick = { onOpenSubscreen(SettingsSubscreen.NaamEnFoto) },
            value = member.name + " \u00b7 @" + (member.username ?: ""),
        )
        SettingsRowDivider()
        SettingsPushRow(label = "Kleur in de chat", onClick = { onOpenSubscreen(SettingsSubscreen.ChatKleur) })
        SettingsRowDivider()
        SettingsPushRow(label = "Wachtwoord", onClick = { onOpenSubscreen(SettingsSubscreen.Wachtwoord) })
        // Sleutels alleen voor accounts die geen gast- of LAN-account zijn
        if (member.role != "gast" && !member.isLanAccount) {
            // The divider sits inside the condition so that no orphan separator appears when the
            // key row is hidden.
            SettingsRowDivider()
            SettingsPushRow(label = "Sleutels en apparaten", onClick = { onOpenSubscreen(SettingsSubscreen.SleutelsEnApparaten) })
        }
        SettingsRowDivider()
        SettingsPushRow(label = "Volgorde van gesprekken", onClick = { onOpenSubscreen(SettingsSubscreen.GesprekkenVolgorde) })
    }
}
