/*
 * Three popups each observe nullable state from a notifier or the session repository. Each draws
 * nothing while its value is null. When a value arrives, each hands a mascot image, a phrase pool,
 * a key and a close callback to the shared MascottePopup. That dialog shows the mascot, one random
 * phrase from the string array, the popup's own content and a "Top!" button. Both the button and
 * an outside dismiss call the same close callback; the dialog disappears only once that callback
 * clears the observed value.
 */
package nl.wellevik.kampvuur.ui.profile

import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.badges.BadgeNotifier
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.ui.profile.components.BadgeImage

/** De nieuw verdiende badge die [notifier] toont, één tegelijk; sluiten toont de volgende. */
@Composable
fun NewBadgePopup(notifier: BadgeNotifier) {
    val badge by notifier.current.collectAsState()
    // The early return keeps the dialog out of composition while no badge is pending.
    val b = badge ?: return
    // The badge key is the phrase key, so each new badge in the queue gets a freshly chosen
    // phrase.
    MascottePopup(R.drawable.mascot_celebrate, R.array.mascot_badge_pool, b.key, notifier::dismissCurrent) {
        BadgeImage(b.imageUrl, b.emoji, 72.dp)
        Text(b.label, style = MaterialTheme.typography.titleMedium)
        b.description?.let { Text(it, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium) }
    }
}

/** Je streak is gebroken: hoe lang hij was. */
@Composable
fun BrokenStreakPopup(sessionRepository: SessionRepository) {
    val gebroken by sessionRepository.brokenStreak.collectAsState()
    val g = gebroken ?: return
    // The key is fixed, so the phrase stays the same for as long as this popup is shown. When the
    // value goes null, the early return drops MascottePopup and its remembered phrase, so the next
    // broken streak picks a new one.
    MascottePopup(R.drawable.mascot_streak_lost, R.array.mascot_streak_lost_pool, "gebroken", sessionRepository::dismissBrokenStreak) {
        Text("Je streak van ${g.previousStreak} dagen is voorbij.", textAlign = TextAlign.Center)
    }
}

/** Je streak is weer een dag langer. */
@Composable
fun StreakExtendedPopup(sessionRepository: SessionRepository) {
    val verlengd by sessionRepository.streakExtended.collectAsState()
    val v = verlengd ?: return
    // Same pattern as the broken streak: a fixed key, with currentStreak shown in the content.
    MascottePopup(R.drawable.mascot_streak_continued, R.array.mascot_streak_continued_pool, "verlengd", sessionRepository::dismissStreakExtended) {
        Text("${v.currentStreak} dagen op rij!", style = MaterialTheme.typography.titleMedium)
    }
}

/** Een mascotte met een zin uit [pool] (per [sleutel] één keer gekozen), de inhoud en "Top!". */
@Composable
private fun MascottePopup(
    @DrawableRes mascotte: Int,
    @ArrayRes pool: Int,
    sleutel: String,
    onSluiten: () -> Unit,
    inhoud: @Composable () -> Unit,
) {
    // The whole array is read on each composition; only the chosen phrase is remembered.
    val zinnen = stringArrayResource(pool)
    // random() throws on an empty array, so every pool resource must hold at least one phrase.
    val zin = remember(sleutel) { zinnen.random() }
    // Back presses and taps outside count the same as the confirm button, so any way of closing
    // clears the state.
    AlertDialog(
        onDismissRequest = onSluiten,
        confirmButton = { TextButton(onClick = onSluiten) { Text("Top!") } },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Image(painterResource(mascotte), contentDescription = null, modifier = Modifier.size(96.dp))
                Text(zin, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
                inhoud()
            }
        },
    )
}
