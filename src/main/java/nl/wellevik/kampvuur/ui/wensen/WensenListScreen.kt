/*
 * Draws the wish and bug list screen from a view model's state, and sends every user action back
 * to that view model as a callback. The screen collects `uiState` and picks one of three views: a
 * skeleton while loading, an error view when nothing has loaded, or the list content. The content
 * filters the four server blocks on the client by `soort` and `onderdeel`. It sorts only the
 * open-on-vote block locally, and it shows admin reorder arrows only when no filter is active.
 * One-shot events are handled in a `LaunchedEffect`, and an exchange dialog is layered on top
 * whenever the state carries a `ruilContext`.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.WensKeuzesOut
import nl.wellevik.kampvuur.network.dto.WensOut
import nl.wellevik.kampvuur.network.dto.WensOverzichtOut
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Top-level screen that wires view model state and callbacks into the content. The `when` branches
 * are checked in order. An error that arrives while an overview already exists falls through to
 * the content branch, so the old list stays visible. When the state is not loading, has no error
 * and has no overview, none of the branches match and the Box stays empty.
 */
@Composable
fun WensenListScreen(
    viewModel: WensenListViewModel,
    onOpenWens: (Int) -> Unit,
    onMelden: () -> Unit,
) {
    // Each new value from `uiState` recomposes the screen.
    val state by viewModel.uiState.collectAsState()
    val ctx = LocalContext.current

    // Keyed on the view model, so the collection restarts only when a different view model is
    // passed in. Each emitted event's `handle` receives the context captured when the effect was
    // launched.
    LaunchedEffect(viewModel) { viewModel.events.collect { it.handle(ctx) } }

    Box(modifier = Modifier.fillMaxSize()) {
        when {
            // Loading takes priority over everything else, so the skeleton replaces even an
            // overview that has already loaded.
            state.isLoading -> WensenListSkeleton()
            // The full-screen error appears only when there is no overview to fall back on. Retry
            // simply calls `load` again.
            state.error != null && state.overzicht == null -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { MascotErrorState(message = state.error ?: "Kon de lijst niet laden", onRetry = viewModel::load) }

            state.overzicht != null -> WensenListContent(
                state = state,
                onSelectSoort = viewModel::onSelectSoort,
                onSelectOnderdeel = viewModel::onSelectOnderdeel,
                onSelectSortering = viewModel::onSelectSortering,
                onVote = viewModel::onVote,
                onToggleFollow = viewModel::onToggleFollow,
                onMoveInLijst = viewModel::onMoveInLijst,
                onOpenWens = onOpenWens,
                onMelden = onMelden,
            )
        }
    }

    // Drawn outside the Box, so the dialog overlays whichever branch is showing. It goes away only
    // through the view model's dismiss or choice handlers clearing `ruilContext`.
    state.ruilContext?.let { ruil ->
        WensenRuilDialog(
            fout = ruil.fout,
            wensTitel = ruil.wensTitel,
            onKiesRuil = viewModel::onKiesRuil,
            onDismiss = viewModel::onDismissRuilDialog,
        )
    }
}

/**
 * Builds the scrolling list: a header with the credit strip and filters, then up to four titled
 * blocks. Every row action is forwarded to the callbacks along with the affected `WensOut` or list
 * indices.
 */
@Composable
private fun WensenListContent(
    state: WensenListUiState,
    onSelectSoort: (String?) -> Unit,
    onSelectOnderdeel: (String?) -> Unit,
    onSelectSortering: (String) -> Unit,
    onVote: (WensOut, Int?) -> Unit,
    onToggleFollow: (WensOut) -> Unit,
    onMoveInLijst: (Int, Int) -> Unit,
    onOpenWens: (Int) -> Unit,
    onMelden: () -> Unit,
) {
    // The caller only invokes this when `overzicht` is non-null, so the early return simply leaves
    // the content empty.
    val overzicht = state.overzicht ?: return
    val blokken = overzicht.blokken

    // The predicate is rebuilt whenever any part of the state changes. A null filter accepts every
    // wish. For example, `soortFilter` "bug" with `onderdeelFilter` null keeps only wishes whose
    // `soort` equals "bug", in any `onderdeel`.
    val pastBijFilter = remember(state) {
        { wens: WensOut ->
            (state.soortFilter == null || wens.soort == state.soortFilter) &&
                (state.onderdeelFilter == null || wens.onderdeel == state.onderdeelFilter)
        }
    }

    val inAanbouw = blokken.inAanbouw.filter(pastBijFilter)
    val opDeLijst = blokken.opDeLijst.filter(pastBijFilter)
    // Only this block is re-sorted on the client. The other blocks keep the order the server sent.
    val openOpStem = blokken.openOpStem.filter(pastBijFilter).sortLocally(state.sortering)
    val recentLive = blokken.recentLive.filter(pastBijFilter)

    // The emptiness check uses the unfiltered blocks. If filters hide every row, the header and
    // filter row stay visible with no blocks below them, so the user can still clear the filter
    // instead of landing on the empty state.
    val alleLegeBlokken =
        blokken.inAanbouw.isEmpty() && blokken.opDeLijst.isEmpty() &&
            blokken.openOpStem.isEmpty() && blokken.recentLive.isEmpty()

    if (alleLegeBlokken) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            MascotEmptyState(
                message = "Nog geen wensen. Wat mis je?",
                actionLabel = "Melden",
                onAction = onMelden,
            )
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        // Extra ruimte onder de lijst voor de vuurknop.
        contentPadding = PaddingValues(bottom = vuurknopRuimte()),
    ) {
        // The header item always comes first and scrolls away together with the list.
        item {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                TegoedStripCard(overzicht = overzicht)
                FilterRow(
                    out = state.keuzes,
                    soort = state.soortFilter,
                    onderdeel = state.onderdeelFilter,
                    sortering = state.sortering,
                    onSelectSoort = onSelectSoort,
                    onSelectOnderdeel = onSelectOnderdeel,
                    onSelectSortering = onSelectSortering,
                )
            }
        }

        // A block's header appears only when the block has rows after filtering. Keys carry a
        // per-block prefix because LazyColumn keys must be unique and the same id could appear in
        // more than one block.
        if (inAanbouw.isNotEmpty()) {
            item { BlokKop(title = "IN AANBOUW", subtext = "") }
            items(inAanbouw, key = { "bouw-${it.id}" }) { wensRij ->
                WensRow(
                    out = wensRij,
                    onVote = { onVote(wensRij, it) },
                    onFollow = { onToggleFollow(wensRij) },
                    onClick = { onOpenWens(wensRij.id) },
                    showStatusPill = true,
                )
            }
        }

        if (opDeLijst.isNotEmpty()) {
            item { BlokKop(title = "OP DE LIJST", subtext = "") }
            // The indices passed to `onMoveInLijst` are positions in the filtered list. With both
            // filters off they match positions in the full `opDeLijst` block, which is why
            // reordering is offered only then, and only to admins. With three rows, row 1 gets up
            // (1, 0) and down (1, 2), row 0 gets no up, and row 2 gets no down.
            val magSlepen = state.isAdmin && state.soortFilter == null && state.onderdeelFilter == null
            itemsIndexed(opDeLijst, key = { _, wensRij -> "lijst-${wensRij.id}" }) { index, wensRij ->
                WensRow(
                    out = wensRij,
                    onVote = { onVote(wensRij, it) },
                    onFollow = { onToggleFollow(wensRij) },
                    onClick = { onOpenWens(wensRij.id) },
                    onMoveUp = if (magSlepen && index > 0) {
                        { onMoveInLijst(index, index - 1) }
                    } else {
                        null
                    },
                    onMoveDown = if (magSlepen && index < opDeLijst.lastIndex) {
                        { onMoveInLijst(index, index + 1) }
                    } else {
                        null
                    },
                )
            }
        }

        if (openOpStem.isNotEmpty()) {
            item { BlokKop(title = "OPEN OP STEM", subtext = "") }
            items(openOpStem, key = { "stem-${it.id}" }) { wensRij ->
                WensRow(
                    out = wensRij,
                    onVote = { onVote(wensRij, it) },
                    onFollow = { onToggleFollow(wensRij) },
                    onClick = { onOpenWens(wensRij.id) },
                )
            }
        }

        if (recentLive.isNotEmpty()) {
            item { BlokKop(title = "RECENT LIVE", subtext = "") }
            // At most the first two recent-live wishes are shown, in server order.
            items(recentLive.take(2), key = { "live-${it.id}" }) { wensRij ->
                RecentLiveRow(wensRij, onClick = { onOpenWens(wensRij.id) })
            }
        }

        // Bottom gap after the last block, on top of the content padding reserved for the
        // vuurknop.
        item { Spacer(Modifier.height(16.dp)) }
    }
}

/**
 * "nieuwste" sorts by `createdAt` descending, and "langst_open" sorts by `dagenOpen` descending.
 * Any other key returns the list unchanged, in server order. `sortedByDescending` is stable, so
 * ties keep their server order. For example, `dagenOpen` values 3, 10, 7 become 10, 7, 3.
 */
private fun List<WensOut>.sortLocally(sortering: String): List<WensOut> = when (sortering) {
    "nieuwste" -> sortedByDescending { it.createdAt }
    "langst_open" -> sortedByDescending { it.dagenOpen }
    else -> this
}

/**
 * Credit strip: a label with dots built from `tegoed.niveaus` on one line, and a summary from
 * `tegoedSummaryText` below it.
 */
@Composable
private fun TegoedStripCard(overzicht: WensOverzichtOut) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(
                text = "JOUW TEGOED",
                color = LocalKampvuurExtraColors.current.accentTextOnSoft,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Bold,
            )
            TegoedDots(niveaus = overzicht.tegoed.niveaus)
        }
        Text(
            text = tegoedSummaryText(overzicht.tegoed),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}

/**
 * Horizontally scrolling filter bar. The three `soort` chips use fixed values (null, "bug",
 * "wens"). The two dropdowns depend on the server-provided choices.
 */
@Composable
private fun FilterRow(
    out: WensKeuzesOut?,
    soort: String?,
    onderdeel: String?,
    sortering: String,
    onSelectSoort: (String?) -> Unit,
    onSelectOnderdeel: (String?) -> Unit,
    onSelectSortering: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        KampvuurChip(label = "Alles", selected = soort == null, onClick = { onSelectSoort(null) })
        KampvuurChip(label = "Bugs", selected = soort == "bug", onClick = { onSelectSoort("bug") })
        KampvuurChip(label = "Wensen", selected = soort == "wens", onClick = { onSelectSoort("wens") })

        // When no choices have loaded yet, only the chips are shown. Each dropdown is also hidden
        // when its option list is empty.
        out?.let { keuzesOut ->
            if (keuzesOut.onderdelen.isNotEmpty()) {
                // The field shows the raw `onderdeel` value, or the "all" placeholder when no
                // `onderdeel` is selected. The extra first option maps null to that placeholder,
                // so picking it clears the filter. Every other `onderdeel` is used as both value
                // and label.
                DropdownField(
                    selected = onderdeel ?: "onderdeel: alle",
                    options = listOf(null to "onderdeel: alle") +
                        keuzesOut.onderdelen.map { it to it },
                    onSelect = onSelectOnderdeel,
                )
            }
            if (keuzesOut.sorteringen.isNotEmpty()) {
                // Shows the label that matches the current sort key. If the key is not among the
                // offered sort options, the raw key is shown instead.
                val sorteringLabel = keuzesOut.sorteringen
                    .firstOrNull { s -> s.key == sortering }?.label ?: sortering
                DropdownField(
                    selected = sorteringLabel,
                    options = keuzesOut.sorteringen.map { it.key to it.label },
                    onSelect = onSelectSortering,
                )
            }
        }
    }
}

/**
 * Generic dropdown where each option pairs a value with its display label. The open flag is local
 * to each field instance. A click closes the menu before `onSelect` receives the value.
 */
@Composable
private fun <T> DropdownField(
    selected: String,
    options: List<Pair<T, String>>,
    onSelect: (T) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Box {
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .height(34.dp)
                .border(
                    BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                    RoundedCornerShape(8.dp),
                )
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
                .clickable { open = true }
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = selected,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.5.sp,
                maxLines = 1,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            )
        }
        // Dismissing by tapping outside only closes the menu and leaves the selection unchanged.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { (value, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        open = false
                        onSelect(value)
                    },
                )
            }
        }
    }
}

/**
 * Block heading made of the title, a 1dp divider that takes the remaining width through `weight`,
 * and the subtext. Every caller here passes an empty subtext.
 */
@Composable
private fun BlokKop(title: String, subtext: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.09.sp,
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(1.dp)
                .background(MaterialTheme.colorScheme.outline),
        )
        Text(
            text = subtext,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
            maxLines = 1,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
        )
    }
}

/**
 * Card for one wish: pills, title, a metadata line, and a footer with score, vote buttons and
 * follow toggle. Clicking the card opens the wish. The move callbacks are null unless reordering
 * is allowed for that position.
 */
@Composable
private fun WensRow(
    out: WensOut,
    onVote: (Int?) -> Unit,
    onFollow: () -> Unit,
    onClick: () -> Unit,
    showStatusPill: Boolean = false,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .border(
                BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                RoundedCornerShape(12.dp),
            )
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            WensSoortPill(soort = out.soort)
            out.ernst?.let { ernst -> WensErnstPill(ernst = ernst, label = ernst) }
            // The pill label is always "in aanbouw" regardless of `status`. Only the IN AANBOUW
            // block sets `showStatusPill`.
            if (showStatusPill) WensStatusPill(status = out.status, label = "in aanbouw")
            if (out.blijftLiggen) {
                WensBlijftLiggenPill(days = out.dagenOpen)
            }
            // Knoppen om de volgorde op de lijst te wijzigen
            if (onMoveUp != null || onMoveDown != null) {
                Box(Modifier.weight(1f))
                IconButton(
                    onClick = { onMoveUp?.invoke() },
                    modifier = Modifier.size(28.dp),
                    enabled = onMoveUp != null,
                ) {
                    Icon(Icons.Default.KeyboardArrowUp, contentDescription = null)
                }
                IconButton(
                    onClick = { onMoveDown?.invoke() },
                    modifier = Modifier.size(28.dp),
                    enabled = onMoveDown != null,
                ) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
                }
            }
        }

        Text(
            text = out.titel,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
        )

        // For example, `onderdeel` null, a bot reporter, 4 days open and zero others gives "weet
        // ik niet · gemeld door <naam> (bot) · 4 dagen open".
        val metaTekst = buildString {
            append(out.onderdeel ?: "weet ik niet")
            append(" · ")
            append("gemeld door ")
            append(out.gemeldDoor.naam)
            if (out.gemeldDoor.isBot) append(" (bot)")
            append(" · ")
            append("${out.dagenOpen} dagen open")
            // The affected-count segment is left out when the count is zero.
            if (out.ookLastVanAantal > 0) append(" · ${out.ookLastVanAantal} hebben er ook last van")
        }
        Row(horizontalArrangement = Arrangement.Start) {
            Text(
                text = metaTekst,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            )
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = out.score.toString(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "SCORE",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 9.sp,
                )
            }
            // Shows `jouwStem` as the current choice and is disabled when `magStemmen` is false.
            // The chosen value, possibly null, is forwarded with the wish to `onVote`.
            VoteButtonsRow(
                selected = out.jouwStem,
                onSelect = onVote,
                modifier = Modifier.weight(1f),
                enabled = out.magStemmen,
            )
            FollowPill(following = out.volgtJe, onClick = onFollow)
        }
    }
}

/**
 * Compact row for a recently released wish on a tinted success background. The trailing "live"
 * label appears only when `liveAt` is non-null.
 */
@Composable
private fun RecentLiveRow(out: WensOut, onClick: () -> Unit) {
    val extra = LocalKampvuurExtraColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .background(extra.success.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(11.dp),
    ) {
        // This Box has no content, so its width comes only from the 4.5dp horizontal padding on
        // each side, making a 9 by 9dp marker.
        Box(
            modifier = Modifier
                .height(9.dp)
                .wrapContentWidth()
                .background(extra.success, RoundedCornerShape(2.dp))
                .padding(horizontal = 4.5.dp),
        )
        Text(
            text = out.titel,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        out.liveAt?.let {
            Text(
                text = "live",
                color = extra.success,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Placeholder that mirrors the loaded layout: a 64dp block for the credit strip, a 60%-wide filter
 * bar whose 999dp radius makes fully round ends, and four 120dp row blocks.
 */
@Composable
private fun WensenListSkeleton() {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SkeletonBlock(Modifier.fillMaxWidth().height(64.dp), RoundedCornerShape(12.dp))
        SkeletonBlock(Modifier.fillMaxWidth(0.6f).height(34.dp), RoundedCornerShape(999.dp))
        repeat(4) {
            SkeletonBlock(Modifier.fillMaxWidth().height(120.dp), RoundedCornerShape(12.dp))
        }
    }
}
