/*
 * Chooses one of three views for the games destination from two local state values: an open play
 * session, a top-scores list for one game type, or the games overview. The session check runs
 * first and each branch returns early, so only one view is composed at a time. View models are
 * built from the AppContainer, and the child screens open or close views through callbacks that
 * change the two state values.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.common.DestinationSurface
import nl.wellevik.kampvuur.ui.navigatie.VolledigScherm

/**
 * Games-bestemming: toont een lopende spel-sessie, de topscores van een speltype
 * of het speloverzicht, afhankelijk van wat er geopend is.
 */
@Composable
fun GamesDestination(
    container: AppContainer,
    currentMemberId: Int,
    onBack: () -> Unit,
    initialSessionId: Int? = null,
) {
    // initialSessionId only seeds the state on first composition; remember ignores later changes
    // to the parameter.
    var openSessionId by remember { mutableStateOf(initialSessionId) }
    var openTopscoresGameType by remember { mutableStateOf<String?>(null) }

    // Spel-sessie actief: volledig scherm met het spel, per sessie een eigen viewmodel.
    val sessionId = openSessionId
    // If both values are set, the session wins because it is checked before top-scores.
    if (sessionId != null) {
        // Session 7 gives the key "game-session-7", so reopening it reuses that view model while
        // session 8 gets its own.
        val sessionKey = "game-session-$sessionId"
        val playViewModel = viewModel<GamesPlayViewModel>(key = sessionKey) {
            GamesPlayViewModel(
                gamesRepository = container.gamesRepository,
                badgeNotifier = container.badgeNotifier,
                sessionId = sessionId,
                voorgrond = container.appVoorgrond.actief,
            )
        }
        VolledigScherm("games.spelen")
        DestinationSurface {
            GamesPlayScreen(
                viewModel = playViewModel,
                memberId = currentMemberId,
                okHttpClient = container.okHttpClient,
                onBack = { openSessionId = null },
            )
        }
        // This branch registers no BackHandler of its own; it is closed through the onBack
        // callback, which clears openSessionId.
        return
    }

    // Topscores-lijst met eigen back-afhandeling, per speltype een eigen viewmodel.
    val topscoresGameType = openTopscoresGameType
    if (topscoresGameType != null) {
        // Back returns to the overview here instead of reaching the outer onBack.
        BackHandler(onBack = { openTopscoresGameType = null })
        val topscoresKey = "topscores-$topscoresGameType"
        val topscoresViewModel = viewModel<TopscoresViewModel>(key = topscoresKey) {
            TopscoresViewModel(
                gamesRepository = container.gamesRepository,
                dagquizApi = container.dagquizApi,
                preferencesRepository = container.gamesPreferencesRepository,
                currentMemberId = currentMemberId,
                initialGameType = topscoresGameType,
                voorgrond = container.appVoorgrond.actief,
            )
        }
        TopscoresScreen(
            viewModel = topscoresViewModel,
            onBack = { openTopscoresGameType = null },
        )
        return
    }

    BackHandler(onBack = onBack)
    // Het speloverzicht.
    val gamesViewModel = viewModel<GamesViewModel> {
        GamesViewModel(
            gamesRepository = container.gamesRepository,
            dagquizApi = container.dagquizApi,
            preferencesRepository = container.gamesPreferencesRepository,
            currentMemberId = currentMemberId,
            voorgrond = container.appVoorgrond.actief,
        )
    }
    DestinationSurface {
        GamesScreen(
            viewModel = gamesViewModel,
            onOpenSession = { id -> openSessionId = id },
            onOpenTopscores = { gameType -> openTopscoresGameType = gameType },
        )
    }
}
