/*
 * Renders a per-game high-score screen that shows a loading skeleton, an error with retry, an
 * empty state or the scores, depending on the ViewModel state. The scores view pairs a chip row
 * with a horizontal pager over the same game list. The pager's current page drives the chip
 * highlight, the period row and the selection reported back to the ViewModel. Each page other than
 * the dagquiz shows a top-three podium followed by ranked rows. The current member's row is pinned
 * at the bottom whenever their list row is not on screen. State flows in through collectAsState,
 * and user actions flow out through the ViewModel callbacks.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto
import nl.wellevik.kampvuur.network.dto.GameStatsDto
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.dagquiz.DagquizPeriodeRij
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

@Composable
fun TopscoresScreen(
    viewModel: TopscoresViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes this screen on every new uiState value, and each branch below
    // reads from that one snapshot.
    val uiState by viewModel.uiState.collectAsState()

    SubScreenScaffold(
        title = "Alle scores",
        onBack = onBack,
        modifier = modifier,
    ) {
        // Branch order matters: loading wins over error, and error wins over empty, so an old
        // games list is never shown while a reload or failure is in progress.
        when {
            uiState.isLoading -> {
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    SkeletonBlock(modifier = Modifier.fillMaxWidth().height(140.dp))
                }
            }
            uiState.error != null -> {
                // The elvis fallback is there because a delegated property cannot be smart-cast
                // after the null check, so error is still typed as nullable here.
                MascotErrorState(
                    message = uiState.error ?: "Kon scores niet laden",
                    onRetry = viewModel::retry,
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                )
            }
            // This is only the case where there are no games at all; an empty score list for one
            // game is handled per page in TopscoresGamePage.
            uiState.games.isEmpty() -> {
                MascotEmptyState(
                    message = "Nog geen games gespeeld.",
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                )
            }
            else -> {
                // Method references keep TopscoresContent independent of the ViewModel type; it
                // only sees the state and plain callbacks.
                TopscoresContent(
                    uiState = uiState,
                    onSelectPeriod = viewModel::onSelectPeriod,
                    onSelectDagquizPeriode = viewModel::onSelectDagquizPeriode,
                    onSelectGame = viewModel::onSelectGame,
                    onRetryDagquiz = viewModel::retryDagquiz,
                )
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TopscoresContent(
    uiState: TopscoresUiState,
    onSelectPeriod: (String) -> Unit,
    onSelectDagquizPeriode: (String) -> Unit,
    onSelectGame: (String) -> Unit,
    onRetryDagquiz: () -> Unit,
) {
    val games = uiState.games
    // Start de pager op het geselecteerde spel. Staat dat spel niet (meer) in de lijst, dan
    // beginnen we op het eerste spel zodat er altijd eentje geselecteerd is.
    val initialPage = games.indexOfFirst { it.gameType == uiState.selectedGameType }.coerceAtLeast(0)
    // initialPage is only used when the pager state is first created, so later changes to
    // selectedGameType do not move the pager. If the selected game is not in the list,
    // indexOfFirst returns -1, which is coerced to page 0.
    val pagerState = rememberPagerState(initialPage = initialPage) { games.size }
    // animateScrollToPage is a suspend function, so chip taps need a composition-bound scope to
    // launch it in.
    val scope = rememberCoroutineScope()

    // Synchroniseer het zichtbare spel terug naar de ViewModel.
    LaunchedEffect(pagerState.currentPage) {
        // The effect runs on the first composition and again on every page change, so the
        // ViewModel also learns which game starts out visible. getOrNull skips the call if the
        // page index lies past the current list.
        games.getOrNull(pagerState.currentPage)?.let { onSelectGame(it.gameType) }
    }

    Column(Modifier.fillMaxSize()) {
        // The chip row is only worth showing with two or more games; with one game, the pager is
        // the whole navigation.
        if (games.size > 1) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(top = 8.dp),
            ) {
                // gameType is the item key, so each game must have a distinct gameType, because
                // LazyRow rejects duplicate keys. The highlight comes from pagerState.currentPage
                // rather than the ViewModel, so it follows a swipe straight away.
                itemsIndexed(games, key = { _, game -> game.gameType }) { index, game ->
                    GameChip(
                        dto = game,
                        selected = pagerState.currentPage == index,
                        onClick = {
                            scope.launch { pagerState.animateScrollToPage(index) }
                        },
                    )
                }
            }
        }

        // Periode-rij onder de chips, naar het zichtbare spel:
        // • Dagquiz → DagquizPeriodeRij (dezelfde component als op het Dagquizbord).
        // • Overige spellen → standaard periodes via PeriodSegment.
        val visibleGame = games.getOrNull(pagerState.currentPage)
        when {
            // The row depends on the visible page, not on ViewModel state. A null visibleGame,
            // from a page past the list, falls through to the standard PeriodSegment.
            visibleGame?.gameType == "dagquiz" ->
                DagquizPeriodeRij(
                    periode = uiState.dagquizPeriode,
                    onSelect = onSelectDagquizPeriode,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                )
            else ->
                PeriodSegment(
                    selected = uiState.period,
                    onSelect = onSelectPeriod,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                )
        }

        // Every page reads from the same uiState, so pages next to the visible one show the same
        // period filter while they are being swiped in.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val game = games.getOrNull(page) ?: return@HorizontalPager
            if (game.gameType == "dagquiz") {
                // De periode-selectie + refresh lopen via het ViewModel.
                DagquizTopscoresPage(uiState = uiState, onRetry = onRetryDagquiz)
            } else {
                // A game with no entry in the map gets an empty list, which makes
                // TopscoresGamePage show its empty state.
                TopscoresGamePage(
                    list = uiState.highscoresByGameType[game.gameType] ?: emptyList(),
                    myMemberId = uiState.currentMemberId,
                )
            }
        }
    }
}

/** Eén spel-chip (chips-dialect). Gevuld in primary wanneer geselecteerd. */
@Composable
internal fun GameChip(dto: GameStatsDto, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape clamps the corner size to half the smaller side, so 999.dp always yields
    // a full pill whatever the chip's height.
    val shape = RoundedCornerShape(999.dp)
    // Clip comes before background and border so both follow the pill. Clickable comes before the
    // inner padding, so the tap area and ripple cover the whole chip.
    Row(
        modifier = Modifier
            .clip(shape)
            .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
            .border(
                1.dp,
                if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                shape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(gameEmoji(dto.gameType), fontSize = 13.sp)
        Text(
            text = gameDisplayName(dto.gameType),
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 5.dp),
        )
    }
}

@Composable
private fun TopscoresGamePage(list: List<GameHighscoreDto>, myMemberId: Int) {
    // The early return skips creating list state for an empty period, so nothing else on this page
    // runs.
    if (list.isEmpty()) {
        MascotEmptyState(
            message = "Nog niemand gespeeld deze periode.",
            modifier = Modifier.fillMaxWidth().padding(32.dp),
        )
        return
    }
    // The podium needs at least three entries. With one or two entries, everyone goes in the plain
    // list, numbered from 1.
    val hasPodium = list.size >= 3
    val podium = if (hasPodium) list.take(3) else emptyList()
    val rest = if (hasPodium) list.drop(3) else list
    // ownIndex counts over the full list and is -1 when the member is absent. For example, with 10
    // entries and ownIndex 5, pinned is entry 5 (rank 6). With ownIndex 1 and a podium, pinned is
    // null. With 2 entries and ownIndex 1, pinned is set, because there is no podium.
    val ownIndex = list.indexOfFirst { it.memberId == myMemberId }
    // Vaste eigen-rij alleen als je niet al op het podium staat.
    val pinned: GameHighscoreDto? = if ((hasPodium && ownIndex in 0..2).not() && ownIndex >= 0) list[ownIndex] else null

    val listState = rememberLazyListState()
    // derivedStateOf recomposes only when the result flips, not on every scroll frame. The check
    // looks only for OWN_ROW_KEY, so appearing on the podium never counts as visible.
    val ownRowVisible by remember {
        derivedStateOf { listState.layoutInfo.visibleItemsInfo.any { it.key == OWN_ROW_KEY } }
    }
    // The pinned row shows while the member's list row is scrolled off screen and hides as soon as
    // that row enters the viewport.
    val showPinned = pinned != null && !ownRowVisible

    Box(modifier = Modifier.fillMaxSize()) {
        // The 80.dp bottom padding lets the last rows scroll clear of the pinned overlay drawn
        // over the bottom of this Box.
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(bottom = 80.dp),
            modifier = Modifier.fillMaxSize(),
        ) {
            if (hasPodium) {
                item(key = "podium") { Podium(list = podium, myMemberId = myMemberId) }
            }
            // The member's own row gets the shared OWN_ROW_KEY so the visibility check can find
            // it; other rows are keyed by memberId, which must therefore be unique in the list.
            // Example: with a podium, rest index 0 is place 4; without one, it is place 1.
            itemsIndexed(
                items = rest,
                key = { i, e -> if (e.memberId == myMemberId) OWN_ROW_KEY else "row-${e.memberId}" },
            ) { i, e ->
                // Het podium beslaat rangen 1-3; zonder podium (minder dan 3 entries) begint de rangnummering bij 1.
                val place = if (hasPodium) i + 4 else i + 1
                ScoreListRow(
                    place = place,
                    dto = e,
                    isOwn = e.memberId == myMemberId,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
                )
            }
        }
        // The overlay sits inside the Box on top of the list, aligned to its bottom edge, and
        // fades in and out over 150 ms instead of popping.
        AnimatedVisibility(
            visible = showPinned,
            enter = fadeIn(tween(150)),
            exit = fadeOut(tween(150)),
            modifier = Modifier.align(Alignment.BottomCenter),
        ) {
            // rank is derived from the full-list index, which matches the list numbering. For
            // example, ownIndex 5 gives rank 6, the same as rest index 2 plus 4.
            pinned?.let { PinnedOwnRow(rank = ownIndex + 1, dto = it) }
        }
    }
}

/**
 * This key is used both by the list item and by the visibility check, and it cannot clash with
 * "podium" or the "row-" keys.
 */
private const val OWN_ROW_KEY = "own-row"

/**
 * Podium top-3. #1 staat in het midden en is breder en hoger dan #2/#3.
 * De kolommen hebben een vaste hoogte en zijn onderaan uitgelijnd, zodat de voetstukken op dezelfde basislijn staan.
 */
@Composable
internal fun Podium(list: List<GameHighscoreDto>, myMemberId: Int, modifier: Modifier = Modifier) {
    // Top alignment is enough because every column has the same fixed height and stacks its
    // content from the bottom, so the pedestals share a baseline.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Traditionele podium-volgorde: #2 links, #1 midden, #3 rechts
        list.getOrNull(1)?.let { PodiumColumn(it, place = 2, isOwn = it.memberId == myMemberId, weight = 1f, avatarSize = 38.dp, height = 66.dp) }
        // getOrNull lets the podium render with fewer than three entries by leaving out absent
        // places. Weight 1.15 against 1 and 1 gives first place about 1.15/3.15, or 36.5%, of the
        // width left after spacing.
        list.getOrNull(0)?.let { PodiumColumn(it, place = 1, isOwn = it.memberId == myMemberId, weight = 1.15f, avatarSize = 44.dp, height = 88.dp) }
        // The pedestal heights 88, 66 and 54 make first place tallest and third the shortest.
        list.getOrNull(2)?.let { PodiumColumn(it, place = 3, isOwn = it.memberId == myMemberId, weight = 1f, avatarSize = 38.dp, height = 54.dp) }
    }
}

@Composable
private fun RowScope.PodiumColumn(
    dto: GameHighscoreDto,
    place: Int,
    isOwn: Boolean,
    weight: Float,
    avatarSize: Dp,
    height: Dp,
) {
    // Any place other than 1 or 2 falls to bronze.
    val medal = when (place) {
        1 -> medalGold
        2 -> medalSilver
        else -> medalBronze
    }

    // The fixed 140.dp height with Bottom arrangement pushes the avatar and pedestal down. First
    // place uses 44 + 6 + 88 = 138.dp, which just fits; second uses 38 + 6 + 66 = 110.dp.
    Column(
        modifier = Modifier.weight(weight).height(140.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Avatar met medaille-ring.
        MemberAvatar(
            avatarUrl = dto.avatarUrl,
            name = dto.name,
            size = avatarSize,
            modifier = Modifier.border(
                width = if (place == 1) 2.dp else 1.5.dp,
                color = medal,
                shape = CircleShape,
            ),
        )
        // Voetstuk; #1 krijgt een verzonken achtergrond en een gouden rand.
        val pedestalShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
        // The sunken colour comes from the app's extra colour set read through the composition
        // local, not from the Material scheme.
        val pedestalBg = if (place == 1) LocalKampvuurExtraColors.current.sunken else MaterialTheme.colorScheme.surface
        val pedestalBorder = if (place == 1) medalGold else MaterialTheme.colorScheme.outline
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .fillMaxWidth()
                .height(height)
                .clip(pedestalShape)
                .background(pedestalBg)
                .border(1.dp, pedestalBorder, pedestalShape)
                .padding(6.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The glyph takes the same medal colour as the avatar ring, and first place gets a
                // larger glyph.
                MedalGlyph(medal = medal, size = if (place == 1) 20.dp else 16.dp)
                // "Jij" replaces the name for the current member, and the long name is cut to one
                // line with an ellipsis, since the column is narrow.
                Text(
                    text = if (isOwn) "Jij" else dto.name,
                    color = if (isOwn) LocalKampvuurExtraColors.current.accentTextOnSoft else MaterialTheme.colorScheme.onSurface,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
                // Only first place colours its score gold; second and third use the normal surface
                // text colour.
                Text(
                    text = formatPoints(dto.bestScore),
                    color = if (place == 1) medalGold else MaterialTheme.colorScheme.onSurface,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** Eén afgeronde rij in de Topscores-lijst (chips-dialect: lichte kaart, dunne rand). */
@Composable
internal fun ScoreListRow(place: Int, dto: GameHighscoreDto, isOwn: Boolean, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(12.dp)
    // The extra colour set is read once here because the row uses it for the background, rank,
    // name and score colours.
    val palt = LocalKampvuurExtraColors.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isOwn) palt.sunken else MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, shape)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 16.dp width keeps the avatar column lined up across rows with different place
        // numbers.
        Text(
            text = "$place",
            color = palt.pollMetaText,
            fontSize = 12.sp,
            modifier = Modifier.width(16.dp),
        )
        // The avatar URL and name are passed by position, in MemberAvatar's parameter order.
        MemberAvatar(dto.avatarUrl, dto.name, size = 26.dp, modifier = Modifier.padding(start = 8.dp))
        // weight(1f) takes all the space left over, so the score is pushed to the right edge and
        // long names are ellipsized instead of displacing it.
        Text(
            text = if (isOwn) "Jij" else dto.name,
            color = if (isOwn) palt.accentTextOnSoft else MaterialTheme.colorScheme.onSurface,
            fontSize = 13.5.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(start = 10.dp),
        )
        Text(
            text = formatPoints(dto.bestScore),
            color = if (isOwn) palt.accentTextOnSoft else MaterialTheme.colorScheme.onSurface,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Vaste eigen-rij onderaan wanneer jouw positie buiten het zicht valt. Achtergrond matcht het scherm zodat onderliggende content wegvalt. */
@Composable
private fun PinnedOwnRow(rank: Int, dto: GameHighscoreDto) {
    // The opaque background hides list rows scrolling underneath the overlay, and the border draws
    // on all four sides to separate it from the list.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline))
            .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The rank and all the text in this row use the primary colour, marking it as the member's
        // own entry apart from the list rows.
        Text(
            text = "$rank",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            modifier = Modifier.width(16.dp),
        )
        MemberAvatar(
            avatarUrl = dto.avatarUrl,
            name = dto.name,
            size = 26.dp,
            modifier = Modifier.padding(start = 8.dp).border(1.dp, MaterialTheme.colorScheme.primary, CircleShape),
        )
        Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
            Text("Jij", color = MaterialTheme.colorScheme.primary, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
            // This is the only row type that shows when the best score was achieved;
            // formatShortDate turns achievedAt into the short date string.
            Text(formatShortDate(dto.achievedAt), color = LocalKampvuurExtraColors.current.dimmedText, fontSize = 11.sp)
        }
        Text(formatPoints(dto.bestScore), color = MaterialTheme.colorScheme.primary, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
    }
}
