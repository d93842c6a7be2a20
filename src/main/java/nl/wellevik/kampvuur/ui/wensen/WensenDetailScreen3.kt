/*
 * Shows one wish in detail. A view model is created per wish id, kept in step with the current
 * token and user name, and loaded once. Its state then picks between a skeleton, an error screen
 * with retry, or the full content. Content callbacks go straight to view model methods, except
 * opening an attachment: that sets local state, and an attachment viewer is then drawn after the
 * content.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.network.dto.WensBijlageDto
import nl.wellevik.kampvuur.ui.common.MascotErrorState

@Composable
internal fun WensenDetailScreen(
    wensId: Int,
    token: String,
    mijnNaam: String?,
    moderatorGroepen: List<String>,
    onTerug: () -> Unit,
    onOpenChatMessage: (groupId: Int, messageId: Int) -> Unit = { _, _ -> },
    kiesBijlagen: () -> Unit = {},
) {
    // Keyed only on wensId, so the view model survives recomposition and is rebuilt only for
    // another wish. moderatorGroepen and onTerug are read just at creation, while token and name
    // changes reach it through the effects below.
    val viewModel = remember(wensId) {
        WensenDetailViewModel(
            wensId = wensId,
            token = token,
            mijnNaam = mijnNaam,
            moderatorGroepen = moderatorGroepen,
            onTerug = onTerug,
        )
    }
    // Each effect restarts when its key changes, so a new token or user name is passed into the
    // existing view model instead of building a new one.
    LaunchedEffect(viewModel, token) { viewModel.syncAuth(token) }
    LaunchedEffect(viewModel, mijnNaam) { viewModel.syncGebruiker(mijnNaam) }
    // Keyed only on the view model, so the full load runs once per wish; retry calls the same
    // method.
    LaunchedEffect(viewModel) { viewModel.laadAlles() }
    val uiState = viewModel.uiState.collectAsState()
    // Which attachment is open is kept here rather than in the view model; null means no viewer is
    // shown.
    val geopendeBijlage = remember { mutableStateOf<WensBijlageDto?>(null) }
    Box(modifier = Modifier.fillMaxSize()) {
        // Branch order matters: loading wins over everything, and an error replaces the screen
        // only when no wish is loaded yet, so a later failure keeps the content visible. When none
        // of these holds, the box stays empty.
        when {
            uiState.value.isLoading -> WensenDetailSkeleton()
            uiState.value.error != null && uiState.value.wens == null ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    MascotErrorState(
                        message = uiState.value.error ?: "Kon de melding niet laden",
                        onRetry = viewModel::laadAlles,
                    )
                }
            uiState.value.wens != null ->
                WensenDetailContent(
                    uiState = uiState.value,
                    onPosterPicker = viewModel::togglePosterPicker,
                    onUploadPosterPage = { viewModel.laadPostersPagina(aanvullen = true) },
                    onKiesPoster = viewModel::kiesPoster,
                    onVerwijderPoster = viewModel::verwijderPoster,
                    onSluitPosterInfo = viewModel::sluitPosterInfo,
                    onStatusUpdate = viewModel::updateStatus,
                    onOpenChatMessage = onOpenChatMessage,
                    kiesBijlagen = kiesBijlagen,
                    onKiesBijlageCamera = viewModel::kiesBijlageCamera,
                    onGalerijUriGekozen = viewModel::kiesBijlageUris,
                    onOpenBijlage = { geopendeBijlage.value = it },
                    onDraagGoedVoor = viewModel::draagGoedVoor,
                    onTrekGoedVoor = viewModel::trekGoedVoor,
                    onKiesStanplaats = viewModel::kiesStanplaats,
                    onBodeSave = viewModel::saveBode,
                    onBodesUpdated = viewModel::werkBodesBij,
                    onClaimBode = viewModel::claimHelperAlsBode,
                    onWijzigVertelMee = viewModel::wijzigVertelMee,
                    onZoekMedekamper = viewModel::zoekMedekamper,
                    onToggleKopLid = viewModel::toggleKopLidPicker,
                    onLoadWensOpties = viewModel::laadWensOptiesVoorKoppel,
                )
        }
    }
    val doel = geopendeBijlage.value
    val wens = uiState.value.wens
    if (doel != null && wens != null) {
        val bijlagen = wens.bijlages
        // indexOfFirst gives -1 when the attachment is no longer in the list, and that is clamped
        // to 0. For ids [4, 7, 9], opening 7 starts at 1, while a missing 5 starts at 0.
        val startIndex = bijlagen.indexOfFirst { it.id == doel.id }.coerceAtLeast(0)
        WensBijlageViewer(
            bijlages = bijlagen,
            startIndex = startIndex,
            token = token,
            onDismiss = { geopendeBijlage.value = null },
        )
    }
}
