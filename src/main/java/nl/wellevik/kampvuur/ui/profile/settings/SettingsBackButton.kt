/*
 * Draws the settings screen's back button, a chevron icon button that calls the supplied onBack
 * when tapped.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * De terug-knop van het instellingenscherm.
 */
internal class SettingsBackButton(private val onBack: () -> Unit) {
    /**
     * Because invoke is an operator, an instance is drawn by calling it like a function.
     */
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(Icons.Outlined.ChevronLeft, contentDescription = null)
        }
    }
}
