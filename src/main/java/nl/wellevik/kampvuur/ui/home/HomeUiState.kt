/*
 * Holds the seven home blocks, each starting as Loading, so every section stays Loading until its
 * own result replaces it.
 */
package nl.wellevik.kampvuur.ui.home

import nl.wellevik.kampvuur.network.dto.ActivityEventDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.GameSessionDto
import nl.wellevik.kampvuur.network.dto.MonthlyStatsDto
import nl.wellevik.kampvuur.network.dto.VoicePresenceChannelDto
import nl.wellevik.kampvuur.network.dto.YearlyStatsDto

/**
 * Each block is set on its own, and copying with one field replaced leaves the other blocks as
 * they were.
 */
data class HomeUiState(
    val voice: HomeBlock<VoicePresenceChannelDto?> = HomeBlock.Loading,
    val nextEvent: HomeBlock<EventDto?> = HomeBlock.Loading,
    val quizSession: HomeBlock<GameSessionDto?> = HomeBlock.Loading,
    val activity: HomeBlock<List<ActivityEventDto>?> = HomeBlock.Loading,
    val pendingForYou: HomeBlock<List<PendingItem>?> = HomeBlock.Loading,
    val monthOverview: HomeBlock<MonthlyStatsDto?> = HomeBlock.Loading,
    val yearOverview: HomeBlock<YearlyStatsDto?> = HomeBlock.Loading,
)
