package nl.wellevik.kampvuur.ui.main

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay
import nl.wellevik.kampvuur.data.voice.VoiceConnectionState
import nl.wellevik.kampvuur.ui.common.rememberReduceMotion
import nl.wellevik.kampvuur.ui.dm.isDmBannerSuppressed
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.FunctieContext

/**
 * De in-app-banner: keurt elke binnenkomende in-app-melding en toont 'm alleen als de bron niet al in beeld is.
 * De keuring gaat via de functie-registers (het kanaal moet niet open staan, de wens niet geopend, geen DM-gesprek
 * open, …) én de gedempte-DM-client-filter. Eén notificatie tegelijk; een nieuwe melding vervangt de vorige en de
 * teller klimt (`+N`). Tik = direct naar de bron; sluiten of timeout = verbergen. Wordt onderdrukt als een
 * voice-sessie verbonden is.
 */
@Composable
fun InAppMeldingLaag(ctx: FunctieContext) {
    var weergave by remember { mutableStateOf<InAppBannerDisplay?>(null) }
    var zichtbaar by remember { mutableStateOf(false) }
    var vastgehouden by remember { mutableStateOf(false) }

    // De gedempte-DM-set client-side: spiegelt jouw dempknop direct.
    val gedempteDms by ctx.container.dmRepository.mutedConversationIds.collectAsState()

    // Keyed on the member id, so switching member cancels the old collection and starts a new one.
    LaunchedEffect(ctx.member.id) {
        ctx.container.inAppNotificationsRepository.observe(ctx.member.id).collect { notificatie ->
            // (1) Functie-register-keuring: geen melding voor wat je al ziet. null = algemeen nieuws/bericht
            //     (altijd toonbaar); id = specifieke bron → controleer of die open/actief is.
            if (onderdruk(ctx, notificatie.channelId, notificatie.wensId, notificatie.vanMemberId, notificatie.soort)) return@collect
            // (2) Gedempte-DM-filter.
            if (isDmBannerSuppressed(notificatie.soort, notificatie.vanMemberId, gedempteDms)) return@collect
            // (3) Niet banneren tijdens een verbonden voice-call.
            if (ctx.container.voiceConnectionController.state.value is VoiceConnectionState.Connected) return@collect

            // Nieuwe melding vervangt de vorige; de teller klimt met 1 als er al een banner stond.
            val tellerBasis = weergave?.extraCount ?: -1
            // The counter starts at 0 for the first banner (-1 + 1) and goes to 1, 2, … for each
            // replacement while one is still held. Because cleanup sets weergave back to null, the
            // next banner after a dismissal starts at 0 again.
            weergave = InAppBannerDisplay(notification = notificatie, extraCount = tellerBasis + 1)
            zichtbaar = true
        }
    }

    // Intrekkings-luisteraar: elke intrekking voor dit lid wordt via de notificationRevoker toegepast.
    LaunchedEffect(ctx.member.id) {
        ctx.container.notificationRevocationRepository.observe(ctx.member.id)
            .collect { ctx.container.notificationRevoker.apply(it) }
    }

    val context = LocalContext.current
    // This is read once per composition lifetime, so turning TalkBack on or off later has no
    // effect until this layer is recreated.
    val talkBack = remember {
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.isTouchExplorationEnabled == true
    }

    // 4–5 s auto-verberg, het langst als de tekst lang is, tenzij hij vastgehouden wordt of TalkBack aanstaat.
    LaunchedEffect(weergave, vastgehouden) {
        // This is keyed on weergave, so every new notification restarts the timer. Releasing the
        // hold also restarts it from zero.
        val actief = weergave ?: return@LaunchedEffect
        if (vastgehouden || talkBack) return@LaunchedEffect
        // Texts longer than 60 characters stay 5 s and shorter ones 4 s. With no timer, only a tap
        // or dismiss hides the banner.
        val duur = if (actief.notification.tekst.length > 60) 5_000L else 4_000L
        delay(duur)
        zichtbaar = false
    }

    // Opruimen na de uittreedanimatie.
    LaunchedEffect(zichtbaar) {
        if (!zichtbaar && weergave != null) {
            // This waits 200 ms so the exit animation can finish before the content disappears. If
            // a new notification sets zichtbaar back to true in the meantime, this effect is
            // cancelled and the banner is kept.
            delay(200)
            weergave = null
        }
    }

    weergave?.let { mee ->
        InAppNotificationBanner(
            display = mee,
            visible = zichtbaar,
            reducedMotion = rememberReduceMotion(),
            onTap = {
                // Tik: direct naar de bron die channelId/wensId/vanMemberId meedragen.
                val wensId = mee.notification.wensId
                val channelId = mee.notification.channelId
                val dmAuteur = mee.notification.vanMemberId
                when {
                    // Games-uitnodiging: naar het Games-overzicht.
                    mee.notification.soort == "game_lobby" -> ctx.openGamesOverzicht()
                    // The order decides the target when several ids are set: a game lobby goes
                    // first, then wens, then channel, then DM.
                    wensId != null -> ctx.openWens(wensId)
                    channelId != null -> ctx.openKanaal(channelId, mee.notification.messageId)
                    dmAuteur != null -> ctx.openPriveGesprek(dmAuteur)
                }
                zichtbaar = false
            },
            onDismiss = { zichtbaar = false },
            onHoldChanged = { vastgehouden = it },
        )
    }
}

/**
 * De functie-register-keuring in eigen huis: true = meteen onderdrukken. Meldingen zonder bron-ids zijn altijd
 * toonbaar; een specifieke bron wordt alleen onderdrukt als je 'r al in beeld hebt.
 */
private fun onderdruk(ctx: FunctieContext, kanaalId: Int?, wensId: Int?, vanLidId: Int?, soort: String?): Boolean {
    val huidige = ctx.nav.huidige
    // A channel notification is only suppressed if that exact channel is open inside Praat.
    if (kanaalId != null && huidige == Functie.Praat && ctx.lagen.openKanaalId == kanaalId) return true
    // Any wens notification is suppressed while the Wensen screen is current, whichever wens it
    // concerns.
    if (wensId != null && huidige == Functie.Wensen) return true
    if (vanLidId != null && huidige == Functie.Praat && ctx.lagen.openDmLidId == vanLidId) return true
    // Lobby-uitnodiging: alleen dempen als de Games-deur al in beeld is.
    if (soort == "game_lobby" && huidige == Functie.Games) return true
    // Anything without a matching source on screen is shown.
    return false
}
