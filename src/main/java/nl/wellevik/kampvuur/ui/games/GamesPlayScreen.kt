/*
 * Runs one multiplayer quiz session on screen. GamesPlayScreen collects the view model's uiState
 * and shows one of five views: a spinner, the final standings, the arming countdown, the active
 * question or the lobby. It checks the session status and which question fields are set, in a
 * fixed priority order. Taps go back to the view model as callbacks (onStart, onAnswer, onNext,
 * onRetryConnection), and one-shot events from viewModel.events either close the screen or show a
 * snackbar. The arming and question views share one ExoPlayer, which is built once per screen;
 * each view reloads the snippet when the question index or audio URL changes, and awaitPlaybackEnd
 * re-enables the play button when playback stops. When the screen is disposed it calls onLeave,
 * then stops and releases the player.
 */
package nl.wellevik.kampvuur.ui.games

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import coil.Coil
import coil.request.ImageRequest
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.QuizAnswerResultDto
import nl.wellevik.kampvuur.network.dto.QuizOptionDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionArmingDto
import nl.wellevik.kampvuur.network.dto.QuizQuestionDto
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.theme.dangerDark
import nl.wellevik.kampvuur.ui.theme.dangerLight
import nl.wellevik.kampvuur.ui.theme.successDark
import nl.wellevik.kampvuur.ui.theme.successLight
import nl.wellevik.kampvuur.ui.theme.fredoka
import okhttp3.OkHttpClient

/**
 * dto.kind must match one of these strings exactly; any kind not in this set still shows its
 * trackTitle during the question.
 */
private val SOUND_IS_THE_QUESTION_KINDS = setOf("songpop", "guess_song", "guess_cover")

/**
 * memberId is the local player and is compared with hostMemberId to decide who gets the host-only
 * controls; okHttpClient is handed to the player's data source, so snippet audio is fetched
 * through it.
 */
@Composable
fun GamesPlayScreen(
    viewModel: GamesPlayViewModel,
    memberId: Int,
    okHttpClient: OkHttpClient,
    onBack: () -> Unit,
) {
    // Every branch below reads this one snapshot; each new uiState emission recomposes the whole
    // screen.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val session = state.session
    // While session is null this compares null with memberId and yields false, so nobody counts as
    // host before the session has loaded.
    val isHost = session?.hostMemberId == memberId
    val snackbarHostState = remember { SnackbarHostState() }
    // Confirmation state for back-press mid-game.
    val showLeaveConfirm = remember { mutableStateOf(false) }
    // A null session counts as not in progress, so back during the first load leaves at once;
    // every loaded status except "finished", including "waiting", asks for confirmation first.
    val gameInProgress = session != null && session.status != "finished"

    // Always enabled, so the system back gesture can't skip this choice: it either opens the leave
    // dialog or calls onBack directly.
    BackHandler(enabled = true) {
        if (gameInProgress) {
            showLeaveConfirm.value = true
        } else {
            onBack()
        }
    }

    // Collect one-shot view-model events: GameFinished pops the screen,
    // Error surfaces a snackbar.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this collect runs for as long as the screen is composed;
        // showSnackbar suspends until the snackbar goes away, so a later event waits until the
        // current snackbar is gone.
        viewModel.events.collect { event ->
            when (event) {
                is GamesPlayEvent.Closed -> onBack()
                is GamesPlayEvent.Error -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }

    // A single ExoPlayer instance reused across questions; the per-question
    // LaunchedEffect calls setMediaItem + prepare().
    val player = remember {
        // Created once through remember, so recompositions reuse it; media requests go through
        // OkHttpDataSource and therefore through okHttpClient.
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(context)
                    .setDataSourceFactory(OkHttpDataSource.Factory(okHttpClient)),
            )
            .build()
    }
    // Keyed on Unit, so onDispose runs only when the screen leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) {
        onDispose {
            // Each teardown step has its own runCatching, so an exception in onLeave or stop still
            // lets the later steps run; release comes last because the player can't be used after
            // it.
            runCatching { viewModel.onLeave() }
            runCatching { player.stop() }
            runCatching { player.release() }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        // Conditions are tested top to bottom: loading beats everything, a finished session beats
        // any leftover arming or active question, and arming beats an active question when both
        // are set.
        when {
            // Once this branch is ruled out, the compiler treats session as non-null in every
            // later branch.
            state.isLoading || session == null -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }

            // The finished view gets the whole session because it ranks dto.members itself.
            session.status == "finished" -> {
                GameFinishedContent(
                    dto = session,
                    myMemberId = memberId,
                    onBack = onBack,
                )
            }

            // The !! depends on the branch condition having just checked armingQuestion on the
            // same state snapshot.
            state.armingQuestion != null -> {
                // A question is being armed but not active yet: show a
                // countdown so the user knows the question is coming.
                GameArmingContent(
                    dto = state.armingQuestion!!,
                    questionCount = session.questionCount,
                    mode = session.mode,
                    remainingSeconds = state.armingCountdownSeconds,
                    readyCount = state.readyCount,
                    memberCount = state.memberCount,
                    player = player,
                    context = context,
                )
            }

            // The revealed index takes correctOptionIndex from this player's own answer result
            // first and falls back to the state's value. allAnswered is true when time is up or
            // answeredCount reaches members.size, so 3 of 3 answered enables the host's next
            // button with seconds still left.
            state.question != null -> {
                GameQuestionContent(
                    dto = state.question!!,
                    session = session,
                    isHost = isHost,
                    mySelectedIndex = state.myChoiceIndex,
                    myResult = state.answerResult,
                    groupRevealedCorrectIndex = state.answerResult?.correctOptionIndex
                        ?: state.correctOptionIndex,
                    isSubmittingMine = state.isSubmittingAnswer,
                    remainingSeconds = state.countdownSeconds,
                    allAnswered = state.timeUp || (session.answeredCount >= session.members.size),
                    player = player,
                    onAnswer = viewModel::onAnswer,
                    onNext = viewModel::onNext,
                )
            }

            // Reached only when no question is armed or active, so a "waiting" session that
            // already has a question shows that question instead.
            session.status == "waiting" -> {
                GameLobbyContent(
                    dto = session,
                    isHost = isHost,
                    onStart = viewModel::onStart,
                )
            }

            else -> {
                // Active but no current question yet: show a spinner.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }

        // Declared after the when inside the same Box, so the snackbar draws on top of whichever
        // view is showing.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }

    // Confirming only calls onBack; viewModel.onLeave runs later from the dispose handler above,
    // once the screen leaves composition.
    if (showLeaveConfirm.value) {
        AlertDialog(
            onDismissRequest = { showLeaveConfirm.value = false },
            title = { Text("Spel verlaten?") },
            text = {
                Text(
                    "Je ziet dan geen eindstand meer, maar je score blijft " +
                        "meedoen tot het spel is afgelopen.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLeaveConfirm.value = false
                        onBack()
                    },
                ) { Text("Verlaten") }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveConfirm.value = false }) {
                    Text("Blijven")
                }
            },
        )
    }

    // Connection lost: the user has to reconnect explicitly or go back.
    if (state.connectionLost) {
        // Taps outside this dialog are ignored, so only the two buttons or the back gesture
        // (routed to onBack) can close it; it can appear at the same time as the leave dialog.
        AlertDialog(
            onDismissRequest = onBack,
            properties = DialogProperties(dismissOnClickOutside = false),
            title = { Text("Verbinding verbroken") },
            text = {
                Text(
                    "We konden geen verbinding met de host herstellen na " +
                        "drie pogingen. Probeer opnieuw te verbinden, of ga " +
                        "terug naar de lobby.",
                )
            },
            confirmButton = {
                TextButton(onClick = viewModel::onRetryConnection) { Text("Reconnect") }
            },
            dismissButton = {
                TextButton(onClick = onBack) { Text("Terug") }
            },
        )
    }
}

// ----- Lobby -----

@Composable
private fun GameLobbyContent(
    dto: GameSessionDto,
    isHost: Boolean,
    onStart: () -> Unit,
) {
    // The lobby lists the members, tags the host and gives only the host a start button.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Lobby — ${gameDisplayName(dto.gameType)}",
            fontFamily = fredoka,
            fontWeight = FontWeight.SemiBold,
            fontSize = 20.sp,
        )
        Text(
            text = "${dto.members.size} deelnemer(s)",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
        )
        // weight(1f) lets the list take the leftover height, so the start button or waiting text
        // stays pinned below it.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows are keyed by memberId so they keep their identity as players join or leave;
            // LazyColumn requires these keys to be unique.
            items(dto.members, key = { it.memberId }) { member ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primaryContainer),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The avatar shows the upper-cased first character of the name, or "?"
                        // when the name is empty.
                        Text(
                            text = member.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(text = member.name, modifier = Modifier.weight(1f))
                    if (member.memberId == dto.hostMemberId) {
                        Text(
                            text = "Host",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
        if (isHost) {
            // Start stays disabled below two members; a host alone in the lobby (size 1) sees a
            // greyed button plus the hint below.
            PillButton(
                text = "Start spel",
                highlighted = true,
                onClick = onStart,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                enabled = dto.members.size >= 2,
            )
            if (dto.members.size < 2) {
                Text(
                    text = "Wacht op nog minstens 1 speler voordat je kan starten.",
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.5.sp,
                )
            }
        } else {
            // Non-hosts get a waiting line that uses dto.hostName.
            Text(
                text = "Wachten tot ${dto.hostName} het spel start…",
                modifier = Modifier.padding(top = 12.dp),
                fontSize = 13.sp,
            )
        }
    }
}

// ----- Arming countdown -----

@Composable
private fun GameArmingContent(
    dto: QuizQuestionArmingDto,
    questionCount: Int,
    mode: String,
    remainingSeconds: Int,
    readyCount: Int,
    memberCount: Int,
    player: ExoPlayer,
    context: Context,
) {
    // Preload the audio snippet while the countdown runs.
    LaunchedEffect(dto.questionIndex, dto.audioUrl) {
        // When audioUrl is null the player is not touched at all. When the question view composes
        // later, its own effect with the same keys runs again and reloads the same item.
        dto.audioUrl?.let { url ->
            player.setMediaItem(MediaItem.Builder().setUri(absoluteUrl(url)).build())
            player.prepare()
        }
    }
    // Preload cover-grid images into Coil's cache while the countdown ticks.
    LaunchedEffect(dto.questionIndex, dto.optionImageUrls) {
        // Each URL is queued as a fire-and-forget request and the result is thrown away; a null
        // list skips the prefetch.
        dto.optionImageUrls?.forEach { imageUrl ->
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context).data(imageUrl).build(),
            )
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // questionIndex is zero-based, so index 0 in a 10-question game shows "Vraag 1 van 10".
        Text(
            text = "Vraag ${dto.questionIndex + 1} van $questionCount",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
        )
        // Shows the whole seconds while they are positive; at zero or below it shows a bullet in
        // place of a number.
        Text(
            text = if (remainingSeconds > 0) "$remainingSeconds" else "•",
            fontFamily = fredoka,
            fontWeight = FontWeight.SemiBold,
            fontSize = 48.sp,
            modifier = Modifier.padding(vertical = 16.dp),
        )
        // Once the countdown is over, group mode shows how many players are ready, for example "2
        // van 4 klaar"; other modes keep the generic text.
        Text(
            text = if (remainingSeconds > 0) {
                "Vraag komt zo…"
            } else if (mode == "group") {
                "Wachten op spelers ($readyCount van $memberCount klaar)…"
            } else {
                "Vraag komt zo…"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
    }
}

// ----- In-question -----

@Composable
private fun GameQuestionContent(
    dto: QuizQuestionDto,
    session: GameSessionDto,
    isHost: Boolean,
    mySelectedIndex: Int?,
    myResult: QuizAnswerResultDto?,
    /**
     * The index of the correct option once revealed; `null` means
     * "not yet revealed".
     */
    groupRevealedCorrectIndex: Int?,
    isSubmittingMine: Boolean,
    remainingSeconds: Int,
    allAnswered: Boolean,
    player: ExoPlayer,
    onAnswer: (Int) -> Unit,
    onNext: () -> Unit,
) {
    // The scope is bound to this view, so a pending playback-end wait is cancelled when the
    // question view leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on the question index so the play button resets for every question.
    val isPlaying = remember(dto.questionIndex) { mutableStateOf(false) }

    // Runs again whenever the question index or audio URL changes, loading the next snippet but
    // not starting it; playback starts only from the button.
    LaunchedEffect(dto.questionIndex, dto.audioUrl) {
        dto.audioUrl?.let { url ->
            player.setMediaItem(MediaItem.Builder().setUri(absoluteUrl(url)).build())
            player.prepare()
        }
    }

    val showCoverGrid = dto.kind == "guess_cover"
    val soundIsTheQuestion = dto.kind in SOUND_IS_THE_QUESTION_KINDS
    // Success and danger colours follow the system dark-mode setting, not whatever MaterialTheme
    // scheme is active.
    val successColor = if (isSystemInDarkTheme()) successDark else successLight
    val dangerColor = if (isSystemInDarkTheme()) dangerDark else dangerLight

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Vraag ${dto.questionIndex + 1} van ${session.questionCount}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
        )

        // remainingSeconds comes from the view model's countdown; TimeBar only scales it against
        // this question's time limit.
        TimeBar(
            remaining = remainingSeconds,
            timeLimit = dto.timeLimitSeconds,
            danger = dangerColor,
            modifier = Modifier.padding(top = 8.dp),
        )

        // ---- Question prompt ----
        Text(
            text = questionPrompt(dto.kind),
            fontFamily = fredoka,
            fontWeight = FontWeight.SemiBold,
            fontSize = 19.sp,
            modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
        )

        // ---- Audio replay, only when the question has a snippet ----
        if (dto.audioUrl != null) {
            // The tap seeks to snippetStartSeconds, or to 0 when it is null, converted to
            // milliseconds (30 becomes 30000), then plays. The button stays disabled until
            // awaitPlaybackEnd clears isPlaying.
            PillButton(
                text = if (isPlaying.value) "Speelt fragment…" else "Speel fragment",
                highlighted = true,
                onClick = {
                    player.seekTo((dto.snippetStartSeconds ?: 0).toLong() * 1000L)
                    player.play()
                    isPlaying.value = true
                    scope.launch { awaitPlaybackEnd(player, isPlaying) }
                },
                enabled = !isPlaying.value,
                icon = Icons.Filled.PlayArrow,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
            )
        }

        // ---- Track title ----
        // For sound-is-the-question kinds the title would give away the
        // answer, so it is not shown.
        if (!soundIsTheQuestion) {
            // The title is shown only for kinds outside the sound set, and only when the question
            // has one.
            dto.trackTitle?.let { title ->
                Text(
                    text = title,
                    fontSize = 15.sp,
                    modifier = Modifier.padding(bottom = 16.dp),
                )
            }
        }

        // ---- Options ----
        if (showCoverGrid) {
            // Answering is locked once a choice exists or while a submission is in flight, so each
            // player gets a single pick per question.
            CoverOptionsGrid(
                options = dto.options,
                mySelectedIndex = mySelectedIndex,
                correctIndexForReveal = groupRevealedCorrectIndex,
                enabled = mySelectedIndex == null && !isSubmittingMine,
                successColor = successColor,
                dangerColor = dangerColor,
                onAnswer = onAnswer,
            )
        } else {
            Column {
                // Matching uses option.index, not the position in the list, so the selection and
                // the reveal follow each option's own index.
                dto.options.forEach { option ->
                    val isMyChoice = mySelectedIndex != null && option.index == mySelectedIndex
                    // Once a correct index exists every row is marked revealed, which lets
                    // AnswerRow colour a wrong own pick as danger.
                    val isCorrectChoice =
                        groupRevealedCorrectIndex != null && groupRevealedCorrectIndex == option.index
                    val hasRevealed = groupRevealedCorrectIndex != null
                    AnswerRow(
                        option = option,
                        isMine = isMyChoice,
                        isCorrect = isCorrectChoice,
                        revealed = hasRevealed,
                        enabled = mySelectedIndex == null && !isSubmittingMine,
                        successColor = successColor,
                        dangerColor = dangerColor,
                        onClick = { onAnswer(option.index) },
                    )
                }
            }
        }

        // ---- Result feedback ----
        myResult?.let { r ->
            Text(
                text = if (r.correct) "Goed! +${r.pointsAwarded} punten" else "Helaas, dat was niet goed.",
                color = if (r.correct) successColor else dangerColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 16.dp),
            )
        }

        // ---- Group counter + running scoreboard ----
        if (session.mode == "group") {
            // answeredCount comes from the session, so this counter covers every player, not just
            // the local answer.
            Text(
                text = "${session.answeredCount} van ${session.members.size} heeft geantwoord",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
                modifier = Modifier.padding(top = 16.dp),
            )
            Text(
                text = "Stand",
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
            )
            // sortedByDescending is stable, so tied scores keep their order from session.members.
            session.members
                .sortedByDescending { it.score }
                .forEach { member ->
                    Text(
                        text = "${member.name}: ${formatPoints(member.score)}",
                        fontSize = 12.5.sp,
                    )
                }
        }

        // ---- Host advance button ----
        if (isHost) {
            // On the last question the label changes: index 9 in a 10-question game gives 9 + 1 >=
            // 10, so "Afronden". The button works only once allAnswered is true.
            PillButton(
                text = if (dto.questionIndex + 1 >= session.questionCount) "Afronden" else "Volgende vraag",
                highlighted = true,
                onClick = onNext,
                enabled = allAnswered,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            )
            // The hint appears only in group mode, even though the button is disabled in every
            // mode until allAnswered.
            if (!allAnswered && session.mode == "group") {
                Text(
                    text = "Wacht tot iedereen heeft geantwoord of de tijd om is.",
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.5.sp,
                )
            }
        } else if (mySelectedIndex != null && groupRevealedCorrectIndex == null) {
            // A non-host who has picked but sees no reveal yet is told the host has to advance;
            // the line disappears once the correct index arrives.
            Text(
                text = "Wachten op de host om door te schakelen…",
                modifier = Modifier.padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
            )
        }
    }
}

// Suspends until the player stops playing, then re-enables the play button.
private suspend fun awaitPlaybackEnd(player: ExoPlayer, isPlaying: MutableState<Boolean>) {
    // Resumes the first time the listener sees isPlaying turn false, whether from pause, stop or
    // reaching the end of the media.
    suspendCancellableCoroutine<Unit> { cont ->
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                if (!playing) {
                    // The listener removes itself before resuming, so it acts only once; the
                    // isActive check stops it from resuming a continuation that was already
                    // cancelled.
                    player.removeListener(this)
                    if (cont.isActive) cont.resume(Unit)
                }
            }
        }
        player.addListener(listener)
        // On cancellation the listener is removed so it doesn't outlive this wait. The
        // cancellation exception then skips the reset below, so isPlaying stays true in that case.
        cont.invokeOnCancellation { player.removeListener(listener) }
    }
    // Reached only after a normal resume, which re-enables the play button for the state passed
    // in.
    isPlaying.value = false
}

/**
 * Draws a progress track that shrinks as time runs out and turns to the danger colour with a
 * number once five seconds or fewer are left.
 */
@Composable
private fun TimeBar(
    remaining: Int,
    timeLimit: Int,
    danger: Color,
    modifier: Modifier = Modifier,
) {
    // Zero and negative values count as urgent too, so an expired countdown keeps the danger
    // styling.
    val urgent = remaining <= 5
    // The fraction is clamped to 0..1, so 12 of 20 seconds fills 0.6 of the track; a time limit of
    // 0 gives an empty bar instead of a division by zero.
    val fraction = if (timeLimit > 0) (remaining.toFloat() / timeLimit).coerceIn(0f, 1f) else 0f
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(6.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(MaterialTheme.colorScheme.outline),
        ) {
            // The inner bar fills the given fraction of the outline-coloured track behind it.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction = fraction)
                    .height(6.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (urgent) danger else MaterialTheme.colorScheme.primary),
            )
        }
        // The numeric label appears only in the urgent phase; at other times only the bar shows
        // the time left.
        if (urgent) {
            Text(
                text = "$remaining",
                color = danger,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }
}

/**
 * One tappable answer row whose fill colour shows the selection and, after the reveal, which
 * option is right or wrong.
 */
@Composable
private fun AnswerRow(
    option: QuizOptionDto,
    isMine: Boolean,
    isCorrect: Boolean,
    revealed: Boolean,
    enabled: Boolean,
    successColor: Color,
    dangerColor: Color,
    onClick: () -> Unit,
) {
    val baseColor = MaterialTheme.colorScheme.surface
    val background = when {
        isCorrect -> successColor
        isMine && revealed -> dangerColor
        isMine -> MaterialTheme.colorScheme.primaryContainer
        else -> baseColor
    }
    // White text is used on both solid reveal colours; every other case uses onSurface.
    val textColor = when {
        isCorrect || (isMine && revealed) -> Color.White
        else -> MaterialTheme.colorScheme.onSurface
    }
    // Only rows still on the plain surface fill get a visible outline; any coloured row gets a
    // transparent border.
    val border = if (background == baseColor) MaterialTheme.colorScheme.outline else Color.Transparent
    // Clip comes before background and clickable so the fill and ripple follow the rounded shape;
    // the inner padding comes after clickable, so the whole row is the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(13.dp))
            .background(background)
            .border(width = 1.dp, color = border, shape = RoundedCornerShape(13.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = option.label, color = textColor, fontSize = 14.5.sp)
    }
}

@Composable
private fun CoverOptionsGrid(
    options: List<QuizOptionDto>,
    mySelectedIndex: Int?,
    correctIndexForReveal: Int?,
    enabled: Boolean,
    successColor: Color,
    dangerColor: Color,
    onAnswer: (Int) -> Unit,
) {
    // chunked(2) makes rows of two; a list with an odd count leaves one option alone in the last
    // row.
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        // 2-column grid of square tiles via chunked rows. The border colour
        // marks the correct pick, a wrong pick after reveal, and the
        // current selection.
        options.chunked(2).forEach { rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile repeats the mine and correct checks from AnswerRow, but shows them
                // through the border rather than a fill.
                rowOptions.forEach { option ->
                    val isMine = mySelectedIndex != null && option.index == mySelectedIndex
                    val isCorrect = correctIndexForReveal != null && option.index == correctIndexForReveal

                    // Same priority as AnswerRow: correct first, then a wrong own pick after the
                    // reveal, then the current selection, then the neutral outline.
                    val borderColor = when {
                        isCorrect -> successColor
                        isMine && correctIndexForReveal != null -> dangerColor
                        isMine -> MaterialTheme.colorScheme.primary
                        else -> MaterialTheme.colorScheme.outline
                    }
                    // A thicker border marks my pick or the correct tile, so they stand out even
                    // against the image.
                    val borderWidth = if (isMine || isCorrect) 3.dp else 1.dp

                    // weight(1f) with aspectRatio(1f) makes square tiles of equal width; a lone
                    // tile in the last row takes the full width and becomes a larger square.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(4.dp)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .border(borderWidth, borderColor, RoundedCornerShape(8.dp))
                            .clickable(enabled = enabled) { onAnswer(option.index) },
                    ) {
                        // The option label doubles as the image's content description, and
                        // ContentScale.Crop fills the square tile.
                        StatusAsyncImage(
                            model = option.imageUrl,
                            contentDescription = option.label,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PillButton(
    text: String,
    highlighted: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    // Disabled takes precedence for the fill colour:
    //   - disabled (any state)  -> outline fill
    //   - enabled+highlighted   -> primary fill
    //   - enabled+outlined      -> primaryContainer fill
    // The content colour only follows `highlighted`: onPrimary or primary.
    val background = when {
        !enabled -> MaterialTheme.colorScheme.outline
        highlighted -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.primaryContainer
    }
    val foreground = if (highlighted) {
        MaterialTheme.colorScheme.onPrimary
    } else {
        MaterialTheme.colorScheme.primary
    }
    // The caller's modifier is applied first, so its padding lies outside the pill's clipped
    // background; clip comes before clickable, so the ripple stays inside the pill shape.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // size(18.dp) comes before padding(end = 6.dp), so the glyph itself draws in 12dp and the
        // rest is the gap before the text.
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                tint = foreground,
                modifier = Modifier.size(18.dp).padding(end = 6.dp),
            )
        }
        Text(
            text = text,
            color = foreground,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Maps the question kind to its Dutch prompt; any kind not listed gets the generic "choose the
 * right answer" text.
 */
private fun questionPrompt(kind: String): String = when (kind) {
    "songpop", "guess_song" -> "Welk nummer hoor je hier?"
    "when_added" -> "Op welke datum is dit nummer toegevoegd aan de lijst?"
    "who_added" -> "Wie heeft dit nummer toegevoegd?"
    "when_published" -> "Wanneer is dit nummer op YouTube gezet?"
    "guess_cover" -> "Welke cover hoort bij dit nummer?"
    else -> "Kies het juiste antwoord"
}

/**
 * Rank is zero-based: 0 and 1 get their own colours and every other rank gets medalBronze; the
 * finished list calls this only for indexes 0 to 2.
 */
private fun medalColorFor(rank: Int): Color = when (rank) {
    0 -> medalGold
    1 -> medalSilver
    else -> medalBronze
}

// ----- Finished -----

@Composable
private fun GameFinishedContent(
    dto: GameSessionDto,
    myMemberId: Int,
    onBack: () -> Unit,
) {
    // The position in this sorted list is the rank shown. sortedByDescending is stable, so tied
    // players get consecutive ranks in member order rather than a shared rank.
    val sorted = dto.members.sortedByDescending { it.score }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Klaar! \uD83C\uDF89",
            fontFamily = fredoka,
            fontWeight = FontWeight.SemiBold,
            fontSize = 22.sp,
        )
        Text(
            text = gameDisplayName(dto.gameType),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 16.dp),
        )
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows are keyed by memberId, so keys must be unique; index is the zero-based rank
            // used for the medal column and the bold winner.
            itemsIndexed(sorted, key = { _, m -> m.memberId }) { index, member ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .then(
                            if (member.memberId == myMemberId) {
                                // The local player's row is highlighted. The vertical padding
                                // comes before clip and background, so the highlight covers only
                                // the row's content height.
                                Modifier
                                    .clip(RoundedCornerShape(13.dp))
                                    .background(MaterialTheme.colorScheme.primaryContainer)
                            } else {
                                Modifier
                            },
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Medal tint for the top 3.
                    Text(
                        text = when (index) {
                            // Indexes 0 to 2 get fixed symbols; from the fourth place on the label
                            // is the rank number, for example index 3 shows "4.".
                            0 -> "\uD83E\uDD47"
                            1 -> "\uD83E\uDD48"
                            2 -> "\uD83E\uDD49"
                            else -> "${index + 1}."
                        },
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = if (index < 3) {
                            medalColorFor(index)
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                    )
                    Spacer(Modifier.width(12.dp))
                    // Only the first-place name is bold; weight(1f) pushes the score to the right
                    // edge.
                    Text(
                        text = member.name,
                        modifier = Modifier.weight(1f),
                        fontWeight = if (index == 0) FontWeight.SemiBold else FontWeight.Normal,
                    )
                    Text(
                        text = formatPoints(member.score),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // The back button shows in every case on this view and calls the same onBack as the
        // top-level screen.
        PillButton(
            text = "Terug naar Games",
            highlighted = true,
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
        )
    }
}
