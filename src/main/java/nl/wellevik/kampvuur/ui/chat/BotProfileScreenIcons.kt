/*
 * Holds a composable back-arrow icon for the bot profile screen's navigation button, with a
 * "Terug" content description for accessibility.
 */
package nl.wellevik.kampvuur.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The lambda is created once with the object, so every caller reuses the same instance.
 */
internal object BotProfileScreenIcons {
    /** Terug-icoon voor de navigatieknop van het botprofiel-scherm. */
    val terug: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Terug")
    }
}
