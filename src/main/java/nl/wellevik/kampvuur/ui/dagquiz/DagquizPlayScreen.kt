/*
 * Renders the daily quiz play flow by collecting the view model's state and drawing one panel for
 * each state: a spinner, an error with retry, an empty-stock notice, the stake choice, a
 * countdown, a question with options, and the answer result. Taps go back to the view model
 * through its callbacks, and the view model then emits the next state, which redraws the screen.
 * Navigation to the results arrives as a separate one-off event rather than as a state.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import nl.wellevik.kampvuur.ui.theme.fredoka

@Composable
fun DagquizPlayScreen(
    viewModel: DagquizPlayViewModel,
    onNaarUitslag: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the state flow, and each new value triggers a recomposition
    // that reads it through the delegate.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves. Recomposition does not restart it, so each NaarUitslag emission
    // calls onNaarUitslag exactly once.
    LaunchedEffect(Unit) {
        viewModel.events.collect {
            when (it) {
                DagquizPlayEvent.NaarUitslag -> onNaarUitslag()
            }
        }
    }

    Box(
        modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Copying the delegated state into the local s gives the when a stable value to
        // smart-cast, so each branch can read that subtype's own fields.
        when (val s = state) {
            is DagquizPlayState.Laden -> CircularProgressIndicator()

            is DagquizPlayState.Fout -> MascotErrorState(s.message, viewModel::onRetry)

            is DagquizPlayState.VoorraadOp -> VoorraadOpContent()

            is DagquizPlayState.InzetKeuze -> InzetKeuzeContent(s.niveau, s.basispunten, s.inzetFactor) { inzet ->
                viewModel.onInzetGekozen(s.niveau, inzet)
            }

            is DagquizPlayState.Aftellen -> AftellenContent(s)

            is DagquizPlayState.Vraag -> VraagContent(s, viewModel::onAntwoord)

            is DagquizPlayState.Beantwoord -> BeantwoordContent(s, viewModel::onVerder)
        }
    }
}

/**
 * Shows a fixed notice with no buttons, so in this state the user has no retry or continue action
 * on this screen.
 */
@Composable
private fun VoorraadOpContent() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "Even geen nieuwe vragen",
            fontFamily = fredoka,
            fontWeight = FontWeight.SemiBold,
            fontSize = 18.sp,
        )
        Text(
            "De vragenvoorraad is voor nu op — kom later terug.",
            fontSize = 13.5.sp,
            color = LocalKampvuurExtraColors.current.dimmedText,
        )
    }
}

/**
 * Offers the stake choice. onKeuze receives true for staking and false for playing safe, and the
 * caller forwards that flag with the level to onInzetGekozen. The factor and base points shown on
 * the buttons come from state and are not computed here.
 */
@Composable
private fun InzetKeuzeContent(niveau: String, basispunten: Int, inzetFactor: Int, onKeuze: (Boolean) -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The short level label is lowercased so that it reads naturally in the middle of the
        // sentence.
        Text(
            "De ${niveauLabelKort(niveau).lowercase()} vraag",
            fontFamily = fredoka,
            fontWeight = FontWeight.SemiBold,
            fontSize = 18.sp,
        )
        Text(
            "Inzetten verdubbelt je punten bij goed, maar kost bij fout de helft van wat je al verdiende.",
            fontSize = 13.5.sp,
            color = LocalKampvuurExtraColors.current.dimmedText,
        )
        Button(onClick = { onKeuze(true) }, Modifier.fillMaxWidth()) {
            Text("Inzetten (×$inzetFactor bij goed)")
        }
        OutlinedButton(onClick = { onKeuze(false) }, Modifier.fillMaxWidth()) {
            Text("Veilig spelen ($basispunten punten)")
        }
    }
}

/**
 * Shows the seconds left before the question appears, inside a 96 dp filled circle. The view model
 * drives the countdown by emitting a new Aftellen state for each value.
 */
@Composable
private fun AftellenContent(s: DagquizPlayState.Aftellen) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(niveauLabelKort(s.niveau), fontFamily = fredoka, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
        Box(
            Modifier.size(96.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                s.secondenResterend.coerceAtLeast(0).toString(),
                fontFamily = fredoka,
                fontWeight = FontWeight.Bold,
                fontSize = 36.sp,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        Text(
            "Zet je schrap…",
            color = LocalKampvuurExtraColors.current.dimmedText,
            fontSize = 13.sp,
        )
    }
}

/**
 * Lists the answer options in state order. onAntwoord receives the zero-based position of the
 * tapped option, so tapping the third option sends 2.
 */
@Composable
private fun VraagContent(s: DagquizPlayState.Vraag, onAntwoord: (Int) -> Unit) {
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        NiveauPuntenRij(s.niveau, s.basispunten, s.inzet)
        Text(s.vraag, fontFamily = fredoka, fontWeight = FontWeight.SemiBold, fontSize = 19.sp)
        Column(
            Modifier.padding(top = 8.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            s.opties.forEachIndexed { i, optie ->
                OptieKnop(optie, enabled = !s.versturen, onClick = { onAntwoord(i) })
            }
        }
    }
}

/** Niveau-label + punten-indicatie bovenaan een vraag; toont inzet-markering als de speler erop inzette. */
@Composable
private fun NiveauPuntenRij(niveau: String, basispunten: Int, inzet: Boolean) {
    // SpaceBetween pushes the level label to the left edge and the points text to the right edge
    // of the full-width row.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(niveauLabelKort(niveau), fontSize = 12.5.sp, color = LocalKampvuurExtraColors.current.dimmedText)
        Text(
            if (inzet) "Ingezet · basis $basispunten" else "$basispunten punten",
            fontSize = 12.5.sp,
            color = LocalKampvuurExtraColors.current.dimmedText,
        )
    }
}

/**
 * The order of the modifiers matters here. Clipping comes before the background, so the surface
 * colour fills only the rounded shape. The border reuses the same shape. Because clickable comes
 * before padding, the whole padded area, not just the text, is the tap target.
 */
@Composable
private fun OptieKnop(tekst: String, enabled: Boolean, onClick: () -> Unit) {
    val vorm = RoundedCornerShape(13.dp)
    Box(
        Modifier.fillMaxWidth()
            .clip(vorm)
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, vorm)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Text(tekst, fontSize = 15.sp)
    }
}

/**
 * Shows whether the answer was right and the points earned. The single button always calls
 * onVerder, and the view model decides what comes next.
 */
@Composable
private fun BeantwoordContent(s: DagquizPlayState.Beantwoord, onVerder: () -> Unit) {
    val r = s.result
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            if (r.correct) "Goed!" else "Helaas",
            fontFamily = fredoka,
            fontWeight = FontWeight.SemiBold,
            fontSize = 22.sp,
            color = if (r.correct) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        )
        // The correct answer is shown only after a wrong answer.
        if (!r.correct) Text("Het juiste antwoord was: ${r.juisteAntwoord}", fontSize = 14.sp)
        Text("+${r.punten} punten", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        Button(onClick = onVerder, Modifier.fillMaxWidth()) {
            // "Bekijk uitslag" appears when the quiz is finished or no next level exists. For
            // example, if afgerond is false and volgendNiveau is null, the label still reads
            // "Bekijk uitslag".
            Text(if (r.afgerond || r.volgendNiveau == null) "Bekijk uitslag" else "Volgende vraag")
        }
    }
}
