/*
 * Builds the top-level screen for a logged-in member: it creates the navigation controller, shared
 * view models and one FunctieContext, then draws the current function's screen in a padded column,
 * with the floating bar, snackbars, the Haard sheet, the customise screen and app-wide layers
 * stacked above it in one Box. The controller owns the navigation state; the shell only reads
 * flags such as haardOpen, aanpassenOpen and huidige and passes the controller's methods on as
 * callbacks. The bar reports its own measured height, which feeds the content's bottom padding,
 * LocalBalkHoogte and the snackbar offset. Children later in the Box draw above earlier ones, so
 * the overlay order sets what covers what.
 */
package nl.wellevik.kampvuur.ui.navigatie

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.common.rememberReduceMotion
import nl.wellevik.kampvuur.ui.common.rememberVandaag
import nl.wellevik.kampvuur.ui.main.AppLagen
import nl.wellevik.kampvuur.ui.main.AppLagenLaag
import nl.wellevik.kampvuur.ui.main.Aanwijzingen
import nl.wellevik.kampvuur.ui.main.DieplinkAfhandeling
import nl.wellevik.kampvuur.ui.main.InAppMeldingLaag
import nl.wellevik.kampvuur.ui.main.VoiceBar
import nl.wellevik.kampvuur.ui.main.WatIsErNieuwLaag
import nl.wellevik.kampvuur.ui.common.OfflineBanner
import nl.wellevik.kampvuur.ui.main.rememberGedeeldeViewModels
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.AanpasScherm
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.HaardSheet
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.HaardUitleg
import nl.wellevik.kampvuur.ui.navigatie.onderdelen.KampvuurBalk
import nl.wellevik.kampvuur.ui.navigatie.regels.HaardTreffer
import nl.wellevik.kampvuur.ui.navigatie.regels.vuurStipBrandt

/**
 * De navigatieschil van Kampvuur: een inhoudswisselaar per functie met een zwevende onderbalk,
 * het Haard-overzicht als sheet en het aanpasscherm. De wisselaar onthoudt de staat per functie
 * via een `SaveableStateProvider`.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun KampvuurShell(container: AppContainer, member: SessionDto, onUitloggen: () -> Unit) {
    // The register is passed down through LocalVolledigSchermRegister; while its actief flag is
    // set, the bar is left out and the navigation bar insets are not consumed.
    val volledigScherm = remember { VolledigSchermRegister() }
    // Keyed on the container, so a different container yields that container's preferences instead
    // of the earlier object.
    val voorkeuren = remember(container) { container.navigatieVoorkeuren }
    val nav = rememberNavigatieController(
        voorkeuren = voorkeuren,
        register = volledigScherm,
        rol = member.role,
        isLanAccount = member.isLanAccount,
    )
    val models = rememberGedeeldeViewModels(container, member)
    val lagen = remember { AppLagen() }
    val aanwijzingen = remember { Aanwijzingen() }
    // Eén snackbartoestand voor de hele schil.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The context is rebuilt only when container, member, nav or models change. lagen,
    // aanwijzingen, snackbar and scope are remembered without keys, so every rebuild gets the same
    // instances. A new onUitloggen lambda on its own does not rebuild the context.
    val ctx = remember(container, member, nav, models) {
        FunctieContext(
            container, member, nav, models, lagen, aanwijzingen, snackbar, scope,
            onUitloggen,
        )
    }
    // Bereikbaarheid wordt in de compositie gevolgd en in de context gezet.
    val isOnline by container.connectivityObserver.isOnline().collectAsState()
    // SideEffect runs after each composition that succeeds, so the context sees the new online
    // value only once that frame has been applied, not while it is still composing.
    SideEffect { ctx.isOnline = isOnline }

    // De hoogte van de zwevende balk, gemeten door [KampvuurBalk]; nul tot de eerste meting.
    var balkHoogte by remember { mutableStateOf(0.dp) }

    val vandaag = rememberVandaag(container.appVoorgrond.actief)

    val beperkBeweging = rememberReduceMotion()

    val tellers = navigatieTellers(container, models)
    val zoekbron = haardZoekbron(container, models, nav.haardOpen, nav.zichtbaar)

    // Hoe ver de Haard open staat (0 = dicht, 1 = open); volgt haardOpen met een veer, of
    // springt direct bij beperkte beweging.
    val haardFractie = remember { Animatable(0f) }
    // A change to haardOpen or beperkBeweging restarts this effect and cancels any running
    // animation. The new animation starts from the current value, so reversing mid-slide continues
    // from there; closing at 0.6 animates from 0.6 down to 0.
    LaunchedEffect(nav.haardOpen, beperkBeweging) {
        val doel = if (nav.haardOpen) 1f else 0f
        if (beperkBeweging) {
            haardFractie.snapTo(doel)
        } else {
            haardFractie.animateTo(doel, spring(dampingRatio = 0.86f, stiffness = 380f))
        }
    }
    // De Haard blijft zichtbaar zolang hij open is of nog dichtschuift.
    val haardZichtbaar = nav.haardOpen || haardFractie.value > 0f

    DieplinkAfhandeling(ctx)

    // Bottom padding taken from the keyboard insets, which is 0.dp while the keyboard is hidden.
    val toetsenbord = WindowInsets.ime.asPaddingValues().calculateBottomPadding()

    // Only one of the three handlers is enabled at a time, which gives this priority: the
    // customise screen closes first, then the Haard, then ordinary back navigation. With nothing
    // open on the start function, none is enabled, so the system back falls through to the default
    // behaviour.
    BackHandler(enabled = nav.aanpassenOpen) { nav.sluitAanpassen() }
    BackHandler(enabled = nav.haardOpen && !nav.aanpassenOpen) { nav.sluitHaard() }
    // ctx.terug handles the back step between functions, and it only runs when no sheet or
    // customise screen is open.
    BackHandler(enabled = !nav.haardOpen && !nav.aanpassenOpen && nav.huidige != Functie.start) {
        ctx.terug()
    }

    CompositionLocalProvider(
        LocalBalkHoogte provides balkHoogte,
        LocalVolledigSchermRegister provides volledigScherm,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Terwijl de Haard zichtbaar is, is de inhoud eronder verborgen voor schermlezers.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (haardZichtbaar) {
                            // Hides the whole surface from accessibility services, so focus cannot
                            // land on content behind the open or closing sheet.
                            Modifier.semantics { invisibleToUser() }
                        } else {
                            Modifier
                        },
                    ),
                color = MaterialTheme.colorScheme.background,
            ) {
                // Status bar insets come first, then the bottom space is added, and finally the
                // keyboard insets are marked as consumed so children do not pad for the keyboard a
                // second time.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .windowInsetsPadding(WindowInsets.statusBars)
                        // Tijdens volledig scherm wordt de navigatiebalkinlegruimte niet geconsumeerd.
                        .then(
                            if (volledigScherm.actief) {
                                Modifier
                            } else {
                                Modifier.consumeWindowInsets(WindowInsets.navigationBars)
                            },
                        )
                        .padding(bottom = onderRuimte(balkHoogte, toetsenbord, volledigScherm.actief))
                        .consumeWindowInsets(WindowInsets.ime),
                ) {
                    // Binnen Praat krijgt de spraakbalk het open kanaal mee.
                    VoiceBar(
                        container.voiceConnectionController,
                        isOnline,
                        onNavigateToChannel = { ctx.openKanaal(it) },
                        channelId = if (nav.huidige ==
                            Functie.Praat
                        ) {
                            // The channel id is only passed while Praat is the current function;
                            // on every other function the voice bar gets null.
                            lagen.openKanaalId
                        } else {
                            null
                        },
                    )
                    // The banner sits in the column between the voice bar and the content, so it
                    // pushes the content down instead of covering it.
                    if (!isOnline) OfflineBanner()
                    Box(modifier = Modifier.fillMaxSize()) {
                        // Staat per functie; de sleutel met de wortel-epoch bouwt het scherm opnieuw
                        // op wanneer die epoch verandert.
                        nav.toestandHouder.SaveableStateProvider(nav.huidige.id) {
                            // Both the function and its root epoch are part of the key. A
                            // different epoch for the same function throws away the screen's
                            // composition and remembered state inside the key and composes it
                            // again, while the state held by the SaveableStateProvider for that id
                            // is used again.
                            key(nav.huidige, nav.wortelEpoch(nav.huidige)) { FunctieScherm(nav.huidige, ctx) }
                        }
                    }
                }
            }
            // In full-screen mode the bar is not composed, so onInnerHoogte is not called and
            // balkHoogte keeps its last measured value.
            if (!volledigScherm.actief) {
                KampvuurBalk(
                    balk = nav.balk,
                    huidige = nav.huidige,
                    haardOpen = nav.haardOpen,
                    tellers = tellers,
                    vuurStipBrandt = vuurStipBrandt(
                        zichtbaar = nav.zichtbaar,
                        balk = nav.balk,
                        tellers = tellers,
                        gezienIds = nav.gezienIds,
                        vandaag = vandaag,
                    ),
                    onTik = { nav.gaNaar(it) },
                    onVuurTik = nav::vuurknopTik,
                    onVuurLangIndrukken = nav::vuurknopLangIndrukken,
                    onOmdein = nav::openAanpassen,
                    onInnerHoogte = { balkHoogte = it },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .widthIn(max = 520.dp)
                        .then(
                            if (haardZichtbaar) {
                                // Hidden from screen readers under the same condition as the
                                // content, so the Haard sheet is the only part left that they can
                                // reach.
                                Modifier.semantics { invisibleToUser() }
                            } else {
                                Modifier
                            },
                        ),
                )
            }
            // De snackbars staan boven de balk.
            SnackbarHost(
                hostState = snackbar,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = balkHoogte),
            )
            // The sheet stays composed until the close animation reaches 0, so it can slide out
            // after haardOpen has turned false.
            if (haardZichtbaar) {
                // The search text is remembered inside this branch, so it is dropped once the
                // sheet leaves composition. The effect below clears it as soon as haardOpen turns
                // false, which empties the field at the start of the closing slide.
                var zoektekst by remember { mutableStateOf("") }
                LaunchedEffect(nav.haardOpen) {
                    if (!nav.haardOpen) zoektekst = ""
                }
                // A search hit closes the sheet before it navigates, so the target opens with the
                // sheet already sliding away.
                HaardSheet(
                    zichtbaar = nav.zichtbaar,
                    balk = nav.balk,
                    gezienIds = nav.gezienIds,
                    tellers = tellers,
                    vandaag = vandaag,
                    zoektekst = zoektekst,
                    onZoektekst = { zoektekst = it },
                    zoekbron = zoekbron,
                    fractie = haardFractie.value,
                    reduceMotion = beperkBeweging,
                    onTik = { nav.gaNaar(it) },
                    onZoektreffer = {
                        nav.sluitHaard()
                        when (it) {
                            is HaardTreffer.Kanaal -> ctx.openKanaal(it.channelId)
                            is HaardTreffer.Persoon -> ctx.openPriveGesprek(it.memberId)
                            is HaardTreffer.Functietreffer -> nav.gaNaar(it.functie)
                        }
                    },
                    onDej = nav::openAanpassen,
                    onSluiten = nav::sluitHaard,
                )
            }
            // Placed after the Haard sheet in the Box, so the customise screen draws above the
            // sheet when both are showing, which matches the back handler priority.
            if (nav.aanpassenOpen) {
                AanpasScherm(
                    stand = nav.zichtbaar,
                    balkInGebruik = nav.balk,
                    gezienIds = nav.gezienIds,
                    vandaag = vandaag,
                    onOpslaan = nav::bewaarBalk,
                    onSluiten = nav::sluitAanpassen,
                )
            }
            // The explanation overlay sits above the sheet and the customise screen. The layers
            // after it draw last, on top of everything in the shell.
            if (nav.uitlegOpen) HaardUitleg(onSluiten = nav::sluitUitleg)
            AppLagenLaag(ctx)
            WatIsErNieuwLaag(container)
            // The in-app message layer is the last child of the Box, so it draws above all the
            // other layers.
            InAppMeldingLaag(ctx)
        }
    }
}
