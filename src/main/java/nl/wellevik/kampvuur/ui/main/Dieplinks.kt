/*
 * Turns pending deep-link values from the container into navigation. Each kind of link is watched
 * by its own LaunchedEffect keyed on the current value: the effect acts on the value and then
 * writes null back, so the same link is not handled twice. General targets go through volgLink,
 * which either navigates directly or first sets fields on ctx.aanwijzingen. The shared-attachment
 * effect is the only one that leaves its value in place; it reacts only when a new attachment id
 * appears.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import nl.wellevik.kampvuur.data.activity.ActivityTarget
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.deeplink.DeepLinkTarget
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.FunctieContext

/**
 * Handelt openstaande dieplinks uit de container af: kanaal, wens, DM, games,
 * gedeelde bijlagen en algemene dieplink-doelen. Na afhandeling wordt de
 * openstaande waarde gewist.
 */
@Composable
fun DieplinkAfhandeling(ctx: FunctieContext) {
    val container = ctx.container

    // Kanaalmelding: kanaal (en eventueel bericht) openen, daarna wissen.
    val kanaalMelding by container.pendingChannelDeepLink.collectAsState()
    // A new value cancels any running effect and restarts it. Clearing to null also restarts it,
    // but with null it returns at once.
    LaunchedEffect(kanaalMelding) {
        val melding = kanaalMelding ?: return@LaunchedEffect
        ctx.openKanaal(melding.channelId, melding.messageId)
        // Resetting to null means a later link with the same value registers as a change, because
        // state flows ignore writes of an equal value.
        container.pendingChannelDeepLink.value = null
    }

    // Wensmelding: de wens openen, daarna wissen.
    val wensMelding by container.pendingWensDeepLink.collectAsState()
    LaunchedEffect(wensMelding) {
        val gebeld = wensMelding
        if (gebeld != null) {
            ctx.openWens(gebeld)
            container.pendingWensDeepLink.value = null
        }
    }

    // DM-melding opent direct het privégesprek met het lid.
    val dmMelding by container.pendingDmDeepLink.collectAsState()
    LaunchedEffect(dmMelding) {
        val lid = dmMelding
        if (lid != null) {
            ctx.openPriveGesprek(lid)
            container.pendingDmDeepLink.value = null
        }
    }

    // Gamesmelding opent het gamesoverzicht.
    val gamesMelding by container.pendingGamesDeepLink.collectAsState()
    LaunchedEffect(gamesMelding) {
        // Comparing with true skips both null and false, so only an explicit true triggers
        // navigation.
        if (gamesMelding != true) return@LaunchedEffect
        ctx.openGamesOverzicht()
        container.pendingGamesDeepLink.value = null
    }

    // Een nieuw gedeelde bijlage zonder doel: lagen sluiten en naar Praat gaan.
    val bijlage by container.gedeeldeBijlage.wachtend.collectAsState()
    // The key is null when there is no attachment or when the attachment already has a doel. A
    // second emission with the same id does not restart the effect.
    val nieuwGedeeldId = bijlage?.takeIf { it.doel == null }?.id
    LaunchedEffect(nieuwGedeeldId) {
        if (nieuwGedeeldId == null) return@LaunchedEffect
        ctx.lagen.sluitAlles()
        ctx.nav.gaNaar(Functie.Praat)
    }

    // Algemeen dieplink-doel volgen en daarna wissen.
    val link by container.pendingDeepLinkTarget.collectAsState()
    LaunchedEffect(link) {
        val doel = link ?: return@LaunchedEffect
        // volgLink suspends, so the value is cleared only after it returns, for example after the
        // wish lookup. If the link changes first, this effect is cancelled before the clear.
        volgLink(ctx, doel)
        container.pendingDeepLinkTarget.value = null
    }
}

/**
 * Maps each DeepLinkTarget case to one navigation action. Most cases call nav.gaNaar directly.
 * Some first set or reset a field on ctx.aanwijzingen, and others delegate to ctx helpers such as
 * openKanaal or openActiviteitDoel.
 */
private suspend fun volgLink(ctx: FunctieContext, doel: DeepLinkTarget) {
    val nav = ctx.nav
    when (doel) {
        is DeepLinkTarget.Vuur -> nav.gaNaar(Functie.Vuur)
        is DeepLinkTarget.Lijst -> {
            ctx.aanwijzingen.muziekChip = MusicChip.Lijst
            nav.gaNaar(Functie.Muziek)
        }
        is DeepLinkTarget.Nummer -> {
            // Unlike Lijst and Speler, this case navigates before setting nummerId. It also asks
            // the tracklist view model to highlight the same id.
            nav.gaNaar(Functie.Muziek)
            ctx.aanwijzingen.nummerId = doel.id
            ctx.vms.tracklijst.highlightTrack(doel.id)
        }
        is DeepLinkTarget.Speler -> {
            ctx.aanwijzingen.muziekChip = MusicChip.Speler
            nav.gaNaar(Functie.Muziek)
        }
        is DeepLinkTarget.Afspeellijsten -> nav.gaNaar(Functie.Afspeellijsten)
        is DeepLinkTarget.Meeluisteren -> nav.gaNaar(Functie.Meeluisteren)
        is DeepLinkTarget.Kanalen -> nav.gaNaar(Functie.Praat)
        is DeepLinkTarget.Kanaal -> ctx.openKanaal(doel.id, doel.berichtId)
        is DeepLinkTarget.Prive -> {
            // Resets dmLidId before opening Praat, whereas PriveGesprek opens a conversation by
            // member id.
            ctx.aanwijzingen.dmLidId = null
            nav.gaNaar(Functie.Praat)
        }
        is DeepLinkTarget.PriveGesprek -> ctx.openPriveGesprek(doel.ledId)
        is DeepLinkTarget.Kaart -> nav.gaNaar(Functie.Kaart)
        is DeepLinkTarget.Activiteit -> nav.gaNaar(Functie.Activiteit)
        is DeepLinkTarget.Overzicht -> nav.gaNaar(Functie.Statistieken)
        is DeepLinkTarget.Games -> ctx.openGamesOverzicht()
        is DeepLinkTarget.Lan -> nav.gaNaar(Functie.Lan)
        is DeepLinkTarget.Agenda -> nav.gaNaar(Functie.Agenda)
        is DeepLinkTarget.Afspraak -> ctx.openActiviteitDoel(ActivityTarget.Afspraak(doel.id))
        is DeepLinkTarget.Prikker -> ctx.openActiviteitDoel(ActivityTarget.Prikker(doel.id))
        is DeepLinkTarget.Quote -> ctx.openActiviteitDoel(ActivityTarget.Quote(doel.id))
        is DeepLinkTarget.Albums -> {
            // Zonder album-id opent het albumoverzicht.
            ctx.aanwijzingen.albumId = null
            nav.gaNaar(Functie.Albums)
        }
        is DeepLinkTarget.Album -> {
            // The same Albums function is used as for the overview, but with albumId set to the
            // target's id.
            ctx.aanwijzingen.albumId = doel.id
            nav.gaNaar(Functie.Albums)
        }
        is DeepLinkTarget.Wensen -> nav.gaNaar(Functie.Wensen)
        is DeepLinkTarget.Wens -> {
            // Alleen openen als de wens opgehaald kan worden, anders naar het overzicht.
            val ok = ctx.container.wensenRepository.getWens(doel.id) is ApiResult.Success
            // Only ApiResult.Success opens the wish. Any other result, such as a failed lookup,
            // falls back to the Wensen list.
            if (ok) ctx.openWens(doel.id) else nav.gaNaar(Functie.Wensen)
        }
        is DeepLinkTarget.ProfielEigen -> ctx.openEigenProfiel()
        is DeepLinkTarget.Profiel -> ctx.openLidOpId(doel.ledId)
        is DeepLinkTarget.ProfielBadge -> ctx.openLidOpId(doel.ledId, doel.badgeKey)
        is DeepLinkTarget.Beheer -> nav.gaNaar(Functie.Beheer)
        is DeepLinkTarget.Instellingen -> {
            // Clears any earlier subscreen value before navigating.
            ctx.aanwijzingen.instellingenSubscherm = null
            nav.gaNaar(Functie.Instellingen)
        }
        is DeepLinkTarget.Unrecognized -> ctx.lagen.onbekendeLink = doel.rawUrl
    }
}
