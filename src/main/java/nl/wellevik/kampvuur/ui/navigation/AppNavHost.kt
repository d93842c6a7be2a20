/*
 * Hosts the app's top-level navigation graph and keeps the visible route in step with the session
 * repository's state flow. On first composition it bootstraps the session from an existing cookie
 * and starts listening for forced-logout events, which it shows as a snackbar. An effect keyed on
 * a compact session string handles routing. A logged-in member who must change their password goes
 * to password setup. Other logged-in members go to main, which also starts the background
 * controllers and push registration. A logged-out session returns to login and stops those
 * controllers. The splash, snackbar, version gate, popups and choices layer are composed after the
 * nav host.
 */
package nl.wellevik.kampvuur.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.appversie.AppVersieGate
import nl.wellevik.kampvuur.ui.login.LoginScreen
import nl.wellevik.kampvuur.ui.login.LoginViewModel
import nl.wellevik.kampvuur.ui.login.PasswordSetupScreen
import nl.wellevik.kampvuur.ui.login.PasswordSetupViewModel
import nl.wellevik.kampvuur.ui.main.MainScaffold

/**
 * Top-level navigation: login, password setup and main.
 *
 * The route is driven by the session state.
 */
@Composable
fun AppNavHost(container: AppContainer) {
    val navController = rememberNavController()
    // Read by the routing effect and by the destination lambdas, so each new session value
    // recomposes them.
    val sessionState by container.sessionRepository.state.collectAsState()
    val snackbarHost = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Kick off bootstrap exactly once per composition.
    LaunchedEffect(Unit) {
        container.sessionRepository.bootstrapFromExistingCookie()
    }

    // Toon een snackbar wanneer de sessie geforceerd wordt beëindigd.
    val loggedOutMessage = androidx.compose.ui.res.stringResource(
        nl.wellevik.kampvuur.R.string.logged_out_snackbar,
    )
    // Keyed on Unit, so it collects for the whole composition. Because showSnackbar suspends until
    // the snackbar is dismissed, a second event waits until the first snackbar is gone.
    LaunchedEffect(Unit) {
        container.sessionEvents.forcedLogout.collect {
            snackbarHost.showSnackbar(loggedOutMessage)
        }
    }

    // Route based on session — single source of truth is the repository. Key
    // op een beknopte string i.p.v. de LoggedIn-instance, zodat het effect
    // alleen opnieuw vuurt als member-id of wachtwoordstatus verandert.
    val stateSleutel = when (val s = sessionState) {
        is SessionState.LoggedIn -> "in:${s.member.id}:${s.member.mustChangePassword}"
        // For a member with id 7 who needs no password change the key is "in:7:false". A new
        // LoggedIn value with the same id and flag gives the same key, so routing and the
        // controller starts do not run again.
        SessionState.LoggedOut -> "uit"
        SessionState.Unknown -> "onbekend"
    }
    // The body reads the current sessionState rather than the key, so it acts on the full state
    // object as it is when the effect launches.
    LaunchedEffect(stateSleutel) {
        when (val st = sessionState) {
            is SessionState.LoggedIn -> {
                if (st.member.mustChangePassword) {
                    // navigateTo clears the back stack, so back cannot return to login from here.
                    navController.navigateTo(Destinations.PASSWORD_SETUP)
                } else {
                    navController.navigateTo(Destinations.MAIN)
                    container.badgeNotifier.checkForNewBadges()
                    // All three controllers get the same foreground flag from appVoorgrond.
                    container.activityUnreadController.start(container.appVoorgrond.actief)
                    container.wensenNieuwsController.start(container.appVoorgrond.actief)
                    container.streakVoorgrondController.start(container.appVoorgrond.actief)
                    // Push-token registreren bij elke login.
                    container.pushTokenRegistrar.registerCurrentToken()
                }
            }
            SessionState.LoggedOut -> {
                // This path only stops the controllers. Unregistering the push token and clearing
                // caches happen in the onLogout lambda below.
                navController.navigateTo(Destinations.LOGIN)
                container.activityUnreadController.stop()
                container.wensenNieuwsController.stop()
                container.streakVoorgrondController.stop()
            }
            // The route stays unchanged here, and the splash surface further down covers it.
            SessionState.Unknown -> Unit // splash / loading
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // LOGIN is the start destination, so the graph has a route before bootstrap finishes. The
        // routing effect then replaces it.
        NavHost(navController = navController, startDestination = Destinations.LOGIN) {
            composable(Destinations.LOGIN) {
                // A factory is needed because the view model takes constructor arguments.
                // viewModel() reuses an existing instance for this back-stack entry and only calls
                // create when none exists.
                val vm: LoginViewModel = viewModel(
                    factory = object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            return LoginViewModel(
                                container.sessionRepository,
                                container.connectivityObserver,
                            ) as T
                        }
                    },
                )
                LoginScreen(vm)
            }
            composable(Destinations.PASSWORD_SETUP) {
                // Scope de ViewModel aan de ingelogde member zodat een andere
                // login een verse instantie krijgt.
                val member = (sessionState as? SessionState.LoggedIn)?.member
                // If the state is no longer LoggedIn, for example while logging out, this
                // destination draws nothing until the routing effect navigates away.
                if (member != null) {
                    // The key includes the member id, so a different member logging in gets a new
                    // instance.
                    val vm: PasswordSetupViewModel = viewModel(
                        key = "password-setup-${member.id}",
                        factory = object : ViewModelProvider.Factory {
                            @Suppress("UNCHECKED_CAST")
                            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                return PasswordSetupViewModel(container.sessionRepository) as T
                            }
                        },
                    )
                    PasswordSetupScreen(vm)
                }
            }
            composable(Destinations.MAIN) {
                val member = (sessionState as? SessionState.LoggedIn)?.member
                // Same guard as password setup: MainScaffold needs a member, so nothing is drawn
                // without one.
                if (member != null) {
                    MainScaffold(
                        container = container,
                        member = member,
                        onLogout = {
                            // Ruim het push-token en de lokale caches op bij uitloggen.
                            scope.launch {
                                // The cleanup steps are passed to logout as a lambda rather than
                                // run here.
                                container.sessionRepository.logout {
                                    container.pushTokenRegistrar.unregisterCurrentToken()
                                    container.chatBerichtenCache.wisAlles()
                                    container.dmRepository.wisBerichtenCache()
                                    container.verzendWachtrij.wisAlles()
                                }
                            }
                        },
                    )
                }
            }
        }
        // The empty surface fills the box and hides the login screen that sits beneath it during
        // bootstrap.
        if (sessionState is SessionState.Unknown) {
            // Full-screen splash surface during bootstrap.
            Surface(modifier = Modifier.fillMaxSize()) {}
        }
        // Aligned to the bottom, unlike the box's default top-start alignment.
        SnackbarHost(hostState = snackbarHost, modifier = Modifier.align(Alignment.BottomCenter))

        AppVersieGate(repository = container.appVersieRepository)
    }

    // These popups are composed outside the Box, after everything in it.
    nl.wellevik.kampvuur.ui.profile.NewBadgePopup(notifier = container.badgeNotifier)

    nl.wellevik.kampvuur.ui.profile.BrokenStreakPopup(
        sessionRepository = container.sessionRepository,
    )
    nl.wellevik.kampvuur.ui.profile.StreakExtendedPopup(
        sessionRepository = container.sessionRepository,
    )

    // Keuzes-laag alleen voor ingelogde leden; krijgt mee of er een popup open staat.
    val ingelogd = sessionState as? SessionState.LoggedIn
    // Members still on password setup get no choices layer.
    if (ingelogd != null && !ingelogd.member.mustChangePassword) {
        val newBadge by container.badgeNotifier.current.collectAsState()
        val brokenStreak by container.sessionRepository.brokenStreak.collectAsState()
        val streakExtended by container.sessionRepository.streakExtended.collectAsState()
        // The layer is hidden while any badge or streak popup is showing, which is when at least
        // one of the three flows holds a non-null value.
        nl.wellevik.kampvuur.ui.keuzes.KeuzesLaag(
            register = container.keuzesRegister,
            verborgen = newBadge != null ||
                brokenStreak != null ||
                streakExtended != null,
        )
    }
}

/** Navigeer naar [route] en wis de volledige backstack zodat we niet meerdere
 * instanties van dezelfde bestemming hebben. Doet niets als de huidige
 * bestemming al [route] is. */
private fun NavHostController.navigateTo(route: String) {
    // Avoids navigating again to the current route, which would rebuild its back-stack entry.
    if (currentDestination?.route == route) return
    navigate(route) {
        // Pops the whole back stack, graph root included. Navigating from LOGIN to MAIN therefore
        // leaves only MAIN.
        popUpTo(0) { inclusive = true }
        launchSingleTop = true
    }
}
