/*
 * Shows the signed-in member's profile. It collects the ViewModel's state, always draws the
 * header, and below it picks one body: a skeleton on first load, an error view when loading failed
 * with no data, or the scrollable content once both data and sections exist. A separate effect
 * turns each ViewModel event into a snackbar message. Showcase editing lives only in this
 * composable: starting an edit copies the current showcase keys into a draft, the earned grid
 * toggles keys in that draft up to three, and finishing sends the draft to onSetShowcase.
 */
package nl.wellevik.kampvuur.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.profile.components.BadgeGrid
import nl.wellevik.kampvuur.ui.profile.components.MemberDetailsSection
import nl.wellevik.kampvuur.ui.profile.components.ProfileHeader
import nl.wellevik.kampvuur.ui.profile.components.SectionLabel
import nl.wellevik.kampvuur.ui.profile.components.VitrineSection

/**
 * Profielscherm: kop, vitrine, badgegrids (Behaald/Nog te halen) en de
 * ledendetails, gevoed door [ProfileViewModel].
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    snackbarHostState: SnackbarHostState,
    /** De ingelogde leden-payload -- bron van de naam. */
    member: SessionDto,
    /** Wordt doorgegeven aan de vitrine. */
    editable: Boolean,
    /** Opent de instellingen. */
    onOpenSettings: () -> Unit,
    /** Tikken op een badge opent het badge-detail. */
    onOpenBadgeDetail: (ProfileBadge) -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the screen for every new uiState value, so each branch below is
    // re-evaluated from that snapshot.
    val uiState by viewModel.uiState.collectAsState()

    /** Vitrine-bewerken-modus. */
    var isEditingShowcase by remember { mutableStateOf(false) }
    /** De concept-vitrine van de bewerk-modus. */
    var showcaseKeys: List<String> by remember { mutableStateOf(emptyList()) }

    // Keyed on Unit, so the collector starts once when the screen enters composition and stops
    // only when it leaves.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            val message = when (event) {
                is ProfileEvent.Error -> event.message
                is ProfileEvent.Info -> event.message
            }
            // showSnackbar suspends until the snackbar is dismissed, so the next event is not
            // collected until the current message is gone.
            snackbarHostState.showSnackbar(message)
        }
    }

    Column(modifier = modifier.fillMaxSize()) {
        // The name comes from the session payload, so it appears before profile data arrives;
        // until then username and avatar are null and the streak shows 0.
        ProfileHeader(
            name = member.name,
            username = uiState.data?.username,
            streak = uiState.data?.currentStreak ?: 0,
            avatarUrl = uiState.data?.avatarUrl,
            onOpenSettings = onOpenSettings,
        )

        // The skeleton appears only when there is no data yet; a refresh over existing data keeps
        // the content and shows the bottom hint instead.
        if (uiState.isLoading && uiState.data == null) {
            ProfileLoadingSkeleton()
        } else if (uiState.error != null && uiState.data == null) {
            // An error replaces the body only when no data has loaded; an error during a refresh
            // leaves the old content on screen. Retry calls load again.
            MascotErrorState(
                message = uiState.error ?: "Kon profiel niet laden",
                onRetry = viewModel::load,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
            )
        } else if (uiState.data != null && uiState.sections != null) {
            val data = uiState.data
            val sections = uiState.sections
            // The properties were copied into local vals and checked again so the compiler can
            // treat them as non-null inside this block.
            if (data != null && sections != null) {
                // key -> behaalde badge, om de concept-keys terug te vinden.
                val behaaldByKey = sections.behaald.associateBy { it.key }
                // Draft keys with no matching earned badge are dropped, and draft order is kept:
                // draft ["a", "x"] with only "a" earned gives one badge.
                val showcaseBadges =
                    showcaseKeys.mapNotNull { behaaldByKey[it] }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        // Ruimte onder de Vuurknop.
                        .padding(bottom = vuurknopRuimte())
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    // Vitrine: alleen tonen als er iets behaald is.
                    if (data.earnedCount > 0) {
                        // Receives both the saved showcase and the draft badges, so the section
                        // can show either one depending on editing.
                        VitrineSection(
                            showcase = uiState.showcase,
                            editing = isEditingShowcase,
                            showcaseBadges = showcaseBadges,
                            editable = editable,
                            // Open de bewerk-modus (met concept uit de huidige
                            // vitrine) of bewaar het concept.
                            onToggleEdit = {
                                if (isEditingShowcase) {
                                    // Bewaren.
                                    viewModel.onSetShowcase(showcaseKeys)
                                    // The draft is not cleared after saving, but the next edit
                                    // overwrites it from the saved showcase.
                                    isEditingShowcase = false
                                } else {
                                    // Voed het concept met wat er echt in de
                                    // vitrine stond.
                                    showcaseKeys = uiState.showcase.map { it.key }
                                    // Entering edit mode always starts from the saved showcase,
                                    // discarding any earlier unsaved draft.
                                    isEditingShowcase = true
                                }
                            },
                            onRemove = { badge ->
                                showcaseKeys = showcaseKeys - badge.key
                            },
                        )
                    }

                    if (sections.behaald.isNotEmpty()) {
                        Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
                            SectionLabel(
                                text = "Behaald",
                                count = sections.behaald.size.toString(),
                            )
                            // In de bewerk-modus spiegelt de grid de concept-
                            // keuze; daarbuiten geen selectie.
                            val selected = if (isEditingShowcase) showcaseKeys.toSet() else null
                            // selectedKeys is a set copy of the draft in edit mode and null
                            // otherwise.
                            BadgeGrid(
                                badges = sections.behaald,
                                onOpenBadge = onOpenBadgeDetail,
                                selectedKeys = selected,
                                onToggle = { badge: ProfileBadge ->
                                    showcaseKeys = when {
                                        // A tap removes a key that is already chosen, appends it
                                        // while fewer than three are chosen, and otherwise changes
                                        // nothing. With the draft [a, b, c], tapping d changes
                                        // nothing; tapping b gives [a, c]; tapping d then gives
                                        // [a, c, d].
                                        badge.key in showcaseKeys ->
                                            showcaseKeys - badge.key
                                        showcaseKeys.size < 3 ->
                                            showcaseKeys + badge.key
                                        // Vol: blijf staan.
                                        else -> showcaseKeys
                                    }
                                },
                            )
                        }
                    }

                    if (sections.nogTeHalen.isNotEmpty()) {
                        Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
                            SectionLabel(
                                text = "Nog te halen",
                                count = sections.nogTeHalen.size.toString(),
                            )
                            // No selectedKeys or onToggle is passed, so badges not yet earned
                            // cannot go into the draft.
                            BadgeGrid(
                                badges = sections.nogTeHalen,
                                onOpenBadge = onOpenBadgeDetail,
                            )
                        }
                    }

                    // Member details are drawn whenever content is shown, whatever the badge
                    // counts.
                    MemberDetailsSection(out = uiState.details)

                    // Laadindicator tijdens verversen.
                    if (uiState.isLoading) {
                        // This hint appears only while refreshing over existing data, because a
                        // first load with no data takes the skeleton branch.
                        MascotLoadingHint(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp))
                    }
                }
            }
        }
    }
}

/**
 * Mirrors the content layout with placeholders: one tall 220 dp block, then three 160 dp blocks,
 * spaced 18 dp like the real column.
 */
@Composable
private fun ProfileLoadingSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        SkeletonBlock(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp),
            shape = RoundedCornerShape(16.dp),
        )
        repeat(3) {
            SkeletonBlock(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                shape = RoundedCornerShape(14.dp),
            )
        }
    }
}
