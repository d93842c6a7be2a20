/*
 * Shows the chat screen by wiring GesprekkenDestination to app-wide navigation state held in the
 * FunctieContext. The open channel is kept locally as a DTO, and its id is mirrored into
 * ctx.lagen. Pending hints in ctx.aanwijzingen are passed down and cleared through their consume
 * callbacks. One content lambda is shown either bare, when a channel is open, or inside the shared
 * scaffold with role-gated create buttons.
 */
package nl.wellevik.kampvuur.ui.navigatie.schermen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.ui.gesprekken.GesprekkenDestination
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.FunctieContext
import nl.wellevik.kampvuur.ui.navigatie.FunctieScaffold

/** Praat-scherm: GesprekkenDestination met app-globale nav-toestand uit ctx. */
@Composable
fun PraatScherm(ctx: FunctieContext) {
    // `openKanaal` op DTO-vorm (niet alleen id). On-dispose: veeg ctx.lagen.openKanaalId
    // mee zodat een volgend bezoek zonder open kanaal start.
    var openKanaal by remember { mutableStateOf<ChannelDto?>(null) }
    // Keyed on Unit, so the effect is not restarted on recomposition and clears the id only once,
    // when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { ctx.lagen.openKanaalId = null } }
    // Any role other than "gast" may create a channel, so a "gast" member gets no Add button.
    val magKanaalMaken = ctx.member.role != "gast"
    // Private chats also require a non-LAN account, so a LAN member with another role sees Add but
    // not Edit.
    val magPriveBeginnen = ctx.member.role != "gast" && !ctx.member.isLanAccount
    // Eén content-lambda voor twee paden: open-kanaal rendert (A) ZONDER Scaffold,
    // het menu (B) gebruikt de gedeelde FunctieScaffold MET top-bar.
    val content: @Composable () -> Unit = {
        GesprekkenDestination(
            container = ctx.container, member = ctx.member, vm = ctx.vms.gesprekken,
            open = openKanaal, onOpenChange = { k -> openKanaal = k; ctx.lagen.openKanaalId = k?.id },
            onClosed = { openKanaal = null; ctx.lagen.openKanaalId = null },
            nieuwKanaalOpen = ctx.lagen.nieuwKanaalOpen, onNieuwKanaalOpenChange = { ctx.lagen.nieuwKanaalOpen = it },
            nieuwPriveOpen = ctx.lagen.nieuwPriveOpen, onNieuwPriveOpenChange = { ctx.lagen.nieuwPriveOpen = it },
            online = ctx.isOnline, pendingOpenKanaalId = ctx.aanwijzingen.kanaalId,
            onPendingOpenKanaalConsumed = { ctx.aanwijzingen.kanaalId = null },
            pendingScrollToMessageId = ctx.aanwijzingen.berichtId,
            onPendingScrollConsumed = { ctx.aanwijzingen.berichtId = null },
            pendingOpenDmLidId = ctx.aanwijzingen.dmLidId,
            onPendingOpenDmConsumed = { ctx.aanwijzingen.dmLidId = null },
            onOpenDmLidIdChange = { ctx.lagen.openDmLidId = it },
            onOpenLid = ctx::openLid,
            onOpenBotIdChange = { ctx.lagen.botId = it },
        )
    }
    // Closing the channel through onClosed sets openKanaal to null, which recomposes into the
    // scaffold branch.
    if (openKanaal != null) {
        content()
    } else {
        FunctieScaffold(
            Functie.Praat.naam, acties = {
                if (magKanaalMaken) IconButton(onClick = { ctx.lagen.nieuwKanaalOpen = true }) {
                    // The button only sets the shared flag, which reaches GesprekkenDestination as
                    // nieuwKanaalOpen.
                    Icon(Icons.Default.Add, null)
                }
                if (magPriveBeginnen) IconButton(onClick = { ctx.lagen.nieuwPriveOpen = true }) {
                    // The private-chat flag travels the same way, as nieuwPriveOpen.
                    Icon(Icons.Default.Edit, null)
                }
            },
            content = content,
        )
    }
}
