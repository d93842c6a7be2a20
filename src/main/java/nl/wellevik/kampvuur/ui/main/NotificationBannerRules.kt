package nl.wellevik.kampvuur.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import java.time.LocalTime
import nl.wellevik.kampvuur.ui.theme.AccentDark
import nl.wellevik.kampvuur.ui.theme.BackgroundDark
import nl.wellevik.kampvuur.ui.theme.BadgeGold
import nl.wellevik.kampvuur.ui.theme.BorderDark
import nl.wellevik.kampvuur.ui.theme.MutedDark
import nl.wellevik.kampvuur.ui.theme.SuccessDark

/**
 * Splits de melding in een afzender-kop en een hoofdregel.
 *
 * - Begint de titel met [afzenderNaam], dan gaat die prefix eraf en wordt de naam de kop.
 * - Blijft er daarna niets over, of is er geen afzender, dan blijft de titel zoals hij is.
 */
internal fun splitTitle(titel: String, afzenderNaam: String): Pair<String, String?> {
    // A blank sender would match every title, so it is excluded before the prefix test.
    if (afzenderNaam.isNotBlank() && titel.startsWith(afzenderNaam)) {
        // The trim drops the separator space, so "Anna hallo" with sender "Anna" gives "Anna" to
        // "hallo".
        val rest = titel.removePrefix(afzenderNaam).trim()
        // A title that is only the sender name stays whole instead of yielding an empty main line.
        return if (rest.isEmpty()) {
            titel to null
        } else afzenderNaam to rest
    }
    // Titles not starting with the sender, case-sensitively, keep no header.
    return titel to null
}

/** 'HH:mm', standaard de tijd nu. */
internal fun formatBannerTime(now: java.time.LocalTime = java.time.LocalTime.now()): String =
    String.format("%02d:%02d", now.hour, now.minute)

/** Best passende icoon + kleuren voor het type melding. */
internal fun soortRing(soort: String): Triple<ImageVector, Color, Color> = when (soort) {
    "vermelding" -> Triple(Icons.Filled.AlternateEmail, AccentDark, BackgroundDark)
    "voice_join" -> Triple(Icons.Filled.VolumeUp, SuccessDark, BackgroundDark)
    "antwoord" -> Triple(Icons.AutoMirrored.Filled.Reply, BorderDark, MutedDark)
    "dm_bericht" -> Triple(Icons.Filled.Lock, AccentDark, BackgroundDark)
    "kanaal_nieuw" -> Triple(Icons.Filled.GroupAdd, SuccessDark, BackgroundDark)
    "iedereen" -> Triple(Icons.Filled.Campaign, BadgeGold, BackgroundDark)
    "game_lobby" -> Triple(Icons.Filled.SportsEsports, BadgeGold, BackgroundDark)
    else -> Triple(Icons.AutoMirrored.Filled.Chat, BorderDark, MutedDark)
}
