package nl.wellevik.kampvuur.ui.gesprekken

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.deel.DeelDoel
import nl.wellevik.kampvuur.deel.GedeeldeBijlage
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.channels.ChannelsDestination
import nl.wellevik.kampvuur.ui.channels.ChannelsViewModel
import nl.wellevik.kampvuur.ui.delen.DeelKeuzeBalk
import nl.wellevik.kampvuur.ui.dm.shouldSwitchToDeepLinkConversation

/**
 * Het Gesprekken-tabblad: het overzicht [GesprekkenScreen] - met een geopend
 * prive-gesprek of een geopend kanaal over de lijst heen - plus de
 * nieuw-prive-picker.
 */
@Composable
fun GesprekkenDestination(
    container: AppContainer,
    member: SessionDto,
    vm: ChannelsViewModel,
    open: ChannelDto?,
    onOpenChange: (ChannelDto?) -> Unit,
    onClosed: () -> Unit,
    nieuwKanaalOpen: Boolean,
    onNieuwKanaalOpenChange: (Boolean) -> Unit,
    nieuwPriveOpen: Boolean,
    onNieuwPriveOpenChange: (Boolean) -> Unit,
    online: Boolean = true,
    pendingOpenKanaalId: Int? = null,
    onPendingOpenKanaalConsumed: () -> Unit = {},
    pendingScrollToMessageId: Int? = null,
    onPendingScrollConsumed: () -> Unit = {},
    pendingOpenDmLidId: Int? = null,
    onPendingOpenDmConsumed: () -> Unit = {},
    onOpenDmLidIdChange: (Int?) -> Unit = {},
    onOpenLid: (Int, String) -> Unit = { _, _ -> },
    onOpenBotIdChange: (Int?) -> Unit = {},
) {

    // The factory only runs when no GesprekkenViewModel exists yet for this owner, so later
    // changes to member.id do not reach the existing ViewModel.
    val gesprekkenViewModel: GesprekkenViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory always builds a GesprekkenViewModel,
            // whatever class is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                GesprekkenViewModel(
                    gesprekkenApi = container.gesprekkenApi,
                    membersRepository = container.membersRepository,
                    dmRepository = container.dmRepository,
                    inAppNotificationsRepository = container.inAppNotificationsRepository,
                    sorteringStore = container.gesprekkenSorteringStore,
                    spoilerpoort = container.spoilerpoort,
                    currentMemberId = member.id,
                    voorgrond = container.appVoorgrond.actief,
                ) as T
        },
    )
    val gesprekkenState by gesprekkenViewModel.uiState.collectAsState()
    val channelsState by vm.uiState.collectAsState()

    var openDmMemberId by remember { mutableStateOf<Int?>(null) }
    // Een wachtende gedeelde bijlage waarvoor nog geen gesprek gekozen is.
    val wachtendDeel = container.gedeeldeBijlage.wachtend.collectAsState().value
    // An attachment whose target is already set is not shown as pending here; only one still
    // waiting for a conversation choice drives the choice bar and the closing effect.
    val deelBerichtAlsGedeeldeBijlage = wachtendDeel?.takeIf { it.doel == null }

    // Sluit een geopend prive-gesprek of kanaal zodra er een nieuwe gedeelde
    // bijlage zonder doel klaarstaat, zodat het overzicht weer zichtbaar is.
    LaunchedEffect(deelBerichtAlsGedeeldeBijlage?.id) {
        // The effect is keyed on the attachment id, so it fires once per new pending attachment,
        // not again on every recomposition while the same one waits.
        if (deelBerichtAlsGedeeldeBijlage == null) return@LaunchedEffect
        openDmMemberId = null
        if (open != null) onClosed()
    }

    // Vul de lokale sortering-store met de voorkeur uit de sessie.
    LaunchedEffect(member.gesprekkenSortering) {
        container.gesprekkenSorteringStore.vulUitSessie(member.gesprekkenSortering)
    }

    // Open het prive-gesprek uit een deep link en meld daarna dat de id verwerkt is.
    LaunchedEffect(pendingOpenDmLidId) {
        val id = pendingOpenDmLidId ?: return@LaunchedEffect
        if (shouldSwitchToDeepLinkConversation(openDmMemberId, id)) {
            openDmMemberId = id
        }
        // The id is reported as consumed even when no switch happens, so the same deep link is not
        // applied again later.
        onPendingOpenDmConsumed()
    }

    // Meld het geopende gesprek aan de aanroeper en aan de ViewModel.
    LaunchedEffect(openDmMemberId, open?.id) {
        // This runs whenever the open private conversation or the open channel id changes; a
        // private conversation takes precedence over a channel when both are set.
        onOpenDmLidIdChange(openDmMemberId)
        when {
            // The string keys keep private and channel ids apart: a member id and a channel id of
            // the same number give "dm-5" and "kanaal-5", not one key.
            openDmMemberId != null -> gesprekkenViewModel.onGesprekGeopend("dm-$openDmMemberId")
            open != null -> gesprekkenViewModel.onGesprekGeopend("kanaal-${open.id}")
            else -> gesprekkenViewModel.onGesprekGesloten()
        }
    }

    // Geef elk binnenkomend bericht door aan de ViewModel.
    LaunchedEffect(Unit) {
        // This collection lives as long as this composable stays in composition and is not
        // restarted on recomposition because the key is Unit.
        container.chatRepository.observeAnyMessage().collect { dto ->
            gesprekkenViewModel.onKanaalBericht(dto.channelId, dto.memberId ?: 0)
        }
    }

    // Een geopend prive-gesprek ligt over het hele overzicht heen.
    val dmWeergave = openDmMemberId
    if (dmWeergave != null) {
        PriveGesprekLaag(
            container = container,
            eigenMemberId = member.id,
            anderMemberId = dmWeergave,
            onSluiten = { openDmMemberId = null },
        )
        // Returning early leaves the overview and the new-private sheet out of composition while a
        // private conversation is open.
        return
    }

    // Het Gesprekken-overzicht staat in de body van `ChannelsDestination`.
    ChannelsDestination(
        container = container,
        member = member,
        viewModel = vm,
        openChannel = open,
        onOpenChannel = onOpenChange,
        onCloseChannel = onClosed,
        showCreateDialog = nieuwKanaalOpen,
        onShowCreateDialogChange = onNieuwKanaalOpenChange,
        initialChannelId = pendingOpenKanaalId,
        onConsumedInitialChannelId = onPendingOpenKanaalConsumed,
        initialMessageId = pendingScrollToMessageId,
        onConsumedInitialMessageId = onPendingScrollConsumed,
        onOpenLid = onOpenLid,
        onOpenBot = onOpenBotIdChange,
        lijstInhoud = {
          // Boven de lijst: de keuzebalk van een lopende deelflow.
          Column(
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start,
          ) {
              deelBerichtAlsGedeeldeBijlage?.let { bijlage ->
                  // Annuleren stopt de hele deelflow.
                  DeelKeuzeBalk(naam = bijlage.naam, onAnnuleer = container.gedeeldeBijlage::annuleer)
              }
          GesprekkenScreen(
            viewModel = gesprekkenViewModel,
            gesprekkenState = gesprekkenState,
            channelsState = channelsState,
            huidigLidId = member.id,
            toonNieuwKanaal = member.role != "gast",
            onOpenGesprek = { weergave ->
              if (weergave.soort == "dm") {
                // Tijdens een deelflow gaat de bijlage meteen met dit gesprek mee.
                wijsGedeeldToe(deelBerichtAlsGedeeldeBijlage, container, DeelDoel.Prive(weergave.doelId))
                // The attachment is assigned before the conversation opens, so it already has its
                // target when the private view appears.
                openDmMemberId = weergave.doelId
              } else if (weergave.soort == "kanaal") {
                // A channel that is in neither list is not opened, and any pending attachment
                // stays unassigned.
                val kanaal = kanaalUitLijst(gesprekkenState, channelsState.channels, weergave.doelId)
                if (kanaal != null) {
                  // Tijdens een deelflow gaat de bijlage meteen met dit kanaal mee.
                  wijsGedeeldToe(deelBerichtAlsGedeeldeBijlage, container, DeelDoel.Kanaal(kanaal.id))
                  // The channels ViewModel is told first, then the caller opens the channel.
                  vm.onChannelOpened(kanaal.id)
                  onOpenChange(kanaal)
                }
              }
            },
            onMarkeerGelezen = { weergave ->
              if (weergave.soort == "kanaal") {
                vm.onMarkChannelRead(weergave.doelId)
              } else if (weergave.soort == "dm") {
                // Only rows already in the current state can be marked read; an id without a
                // matching private row is ignored.
                val prive = gesprekkenState.rijen
                  .filterIsInstance<GesprekRij.Prive>()
                  .firstOrNull { it.doelId == weergave.doelId }
                if (prive != null) gesprekkenViewModel.onMarkeerPriveGelezen(prive)
              }
            },
            onToggleAndereKanalen = vm::onToggleAndereKanalen,
            onMeedoen = vm::onJoinChannel,
            onNieuwKanaal = { onNieuwKanaalOpenChange(true) },
            modifier = Modifier.weight(1f),
          )
          }
        },
    )

    // The sheet closes itself through the callback before opening the chosen conversation.
    if (nieuwPriveOpen) {
      NieuwPriveGesprekSheet(
        dmRepository = container.dmRepository,
        membersRepository = container.membersRepository,
        eigenMemberId = member.id,
        onKies = { partnerId ->
          onNieuwPriveOpenChange(false)
          // Tijdens een deelflow gaat de bijlage meteen mee naar het nieuwe gesprek.
          wijsGedeeldToe(deelBerichtAlsGedeeldeBijlage, container, DeelDoel.Prive(partnerId))
          openDmMemberId = partnerId
        },
        onSluiten = { onNieuwPriveOpenChange(false) },
      )
    }
}

/**
 * Wijs de wachtende gedeelde bijlage toe aan het gekozen gesprek. Doet niets
 * als er geen bijlage wacht.
 */
private fun wijsGedeeldToe(
    bijlage: GedeeldeBijlage?,
    container: AppContainer,
    doel: DeelDoel,
) {
    // Without a pending attachment the target is not passed on at all.
    if (bijlage != null) container.gedeeldeBijlage.wijsToe(doel)
}

/** Zoek het kanaal eerst in de gesprekkenrijen, en anders in de kanalenlijst. */
private fun kanaalUitLijst(
    gesprekkenState: GesprekkenUiState,
    kanalen: List<ChannelDto>,
    channelId: Int,
): ChannelDto? =
    gesprekkenState.rijen.filterIsInstance<GesprekRij.Kanaal>()
        .firstOrNull { it.kanaal.id == channelId }?.kanaal
        ?: kanalen.firstOrNull { it.id == channelId }
