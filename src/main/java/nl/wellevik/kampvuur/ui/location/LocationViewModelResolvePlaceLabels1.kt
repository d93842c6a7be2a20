package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationMemberDto

/**
 * Bepaalt per groepslid een pleklabel op basis van diens coördinaten en schrijft
 * de volledige map na afloop in één keer naar de uiState.
 */
internal suspend fun LocationViewModel.resolveerPlaceLabels(members: List<LocationMemberDto>) {
    // Duplicate memberIds keep the last label; the whole map replaces plekLabels, so members no
    // longer present lose their label.
    val resolved = members.associate { l ->
                l.memberId to placeLabelResolver.resolve(l.latitude, l.longitude)
            }
    _uiState.value = _uiState.value.copy(plekLabels = resolved)
}
