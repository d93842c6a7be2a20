/*
 * Switches the wishes board between the list, the create form, a detail view and an edit view,
 * using remembered local state. An open detail id takes precedence over the create flag, and the
 * create flag over the list. Each of those branches returns early, so only one screen is composed
 * at a time. ViewModels come from inline factories built on the AppContainer; detail and edit are
 * keyed by the wish id. Create reports back with a new id and any failed attachments, which are
 * stashed and handed to the detail ViewModel once it opens.
 */
package nl.wellevik.kampvuur.ui.wensen

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.di.PendingChannelDeepLink
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/** Wensen-bord: lijst → detail → (optioneel) bewerken. */
@Composable
fun WensenDestination(
    container: AppContainer,
    member: SessionDto,
    canEdit: Boolean,
    onBack: () -> Unit,
    /** Meteen naar het detail van deze melding. Gaat voor [createPrefill]. */
    detailId: Int? = null,
    /** Open de werkbank voorgevuld met deze tekst; de gebruiker bevestigt nog. */
    createPrefill: String? = null,
) {
    var openDetailId by remember { mutableStateOf<Int?>(detailId) }
    // This starts true only when a prefill text is given. Because the detail branch is checked
    // first, a supplied detailId wins even when createPrefill is also set.
    var showCreate by remember { mutableStateOf(createPrefill != null) }
    var editing by remember { mutableStateOf<WensDetailOut?>(null) }
    // Bijlage-fouten waar we net vandaan kwamen; na het openen van het detail
    // melden we ze als lokale melding zodat de gebruiker weet wat er misging.
    var bijlageFouten by remember { mutableStateOf<List<WensBijlageFout>>(emptyList()) }
    val context = LocalContext.current

    // The list ViewModel is obtained before any branching and without a key, so the same instance
    // survives switching screens and the delete callback below can reload it.
    val listVm: WensenListViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            WensenListViewModel(
                container.wensenRepository,
                container.wensenNieuwsController,
                member.role,
                container.appVoorgrond.actief,
            ) as T
    })

    val detailIdNow = openDetailId
    if (detailIdNow != null) {
        val state = detailIdNow
        // Terug vanuit bewerken → detail, vanuit detail → lijst (niet de app afsluiten).
        BackHandler(enabled = true) {
            // Back closes the edit view first and the detail view second. This handler is
            // registered only in this branch, so back from the list falls through to the handler
            // further down.
            if (editing != null) editing = null else openDetailId = null
        }
        // The key includes the wish id, so opening another wish yields a separate ViewModel
        // instead of showing the previous wish's state.
        val detailVm: WensenDetailViewModel =
            viewModel(key = "wens-detail-$state", factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    WensenDetailViewModel(container.wensenRepository, member, state, container.attachmentDownloadRepository) as T
            })
        // Mislukte bijlage-uploads van de net geopende wens melden (eenmalig).
        LaunchedEffect(state, bijlageFouten) {
            // Clearing the list below changes a key and relaunches the effect, but this guard
            // makes that second run a no-op, so the errors are reported once.
            if (bijlageFouten.isNotEmpty()) {
                detailVm.meldBijlageFouten(bijlageFouten)
                bijlageFouten = emptyList()
            }
        }
        val editWens = editing
        if (editWens != null) {
            val editVm: WensenEditViewModel =
                viewModel(key = "wens-edit-$state", factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        WensenEditViewModel(container.wensenRepository, editWens) as T
                })
            WensenEditScreen(
                viewModel = editVm,
                onBack = { editing = null },
                onSaved = { updated -> editing = null; detailVm.applyUpdated(updated) },
                onDeleted = {
                    editing = null; openDetailId = null; listVm.load()
                },
                onError = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() },
            )
        } else {
            // A proposal tap stores a pending channel deep link and then calls the caller's
            // onBack, leaving this destination entirely.
            WensenDetailScreen(
                vm = detailVm,
                me = member,
                canEdit = canEdit,
                onBack = { openDetailId = null },
                onNavigateToProposal = { kanaalId, voorstelId ->
                    // Voorstellen zijn kanaalberichten: deeplink zetten en het
                    // overzicht sluiten.
                    container.pendingChannelDeepLink.value =
                        PendingChannelDeepLink(kanaalId, voorstelId)
                    onBack()
                },
                onEdit = { editing = detailVm.uiState.value.wens },
                okHttpClient = container.okHttpClient,
                videoCache = container.videoCache,
            )
        }
        return
    }

    if (showCreate) {
        val createVm: WensenCreateViewModel = viewModel(factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                WensenCreateViewModel(container.wensenRepository, createPrefill) as T
        })
        // On creation the form is hidden, failures are stashed and the new id is opened. The next
        // composition then takes the detail branch, where the effect delivers those failures. A
        // true stemGeboekt shows a long toast.
        WensenCreateScreen(
            viewModel = createVm,
            onBack = { showCreate = false },
            onCreated = { id, stemGeboekt, mislukteBijlagen ->
                showCreate = false
                // Onthoud welke bijlages mislukten, zodat de nieuwe wens na het
                // openen een lokale melding krijgt (niet stil verdwenen).
                bijlageFouten = mislukteBijlagen
                openDetailId = id
                if (stemGeboekt) {
                    Toast.makeText(context, "Melding geplaatst — je stem paste niet meer in je tegoed", Toast.LENGTH_LONG).show()
                }
            },
            onError = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() },
        )
        return
    }

    // At list level, back is handed to the caller instead of being handled here.
    BackHandler(enabled = true, onBack = onBack)
    SubScreenScaffold(title = "Wensen & bugs", onBack = onBack) {
        WensenListScreen(
            viewModel = listVm,
            onOpenWens = { openDetailId = it },
            onMelden = { showCreate = true },
        )
    }
}
