/*
 * Immutable snapshot of the statistics screen: an overall block plus five collapsible sections,
 * each with expanded and loading flags and nullable data; only overall, monthly and yearly carry
 * an error text.
 */
package nl.wellevik.kampvuur.ui.stats

import nl.wellevik.kampvuur.network.dto.FailedDownloadDto
import nl.wellevik.kampvuur.network.dto.MonthlyStatsDto
import nl.wellevik.kampvuur.network.dto.OnThisDayEntryDto
import nl.wellevik.kampvuur.network.dto.StatsDto
import nl.wellevik.kampvuur.network.dto.TrackHistoryEntryDto
import nl.wellevik.kampvuur.network.dto.YearlyStatsDto

/**
 * Null data means not fetched yet, which decides whether opening a section loads it;
 * isLoadingOverall starts true because overall stats are requested as soon as the view model is
 * created.
 */
data class StatsUiState(
    val isLoadingOverall: Boolean = true,
    val overall: StatsDto? = null,
    val overallError: String? = null,
    val monthlyExpanded: Boolean = false,
    val isLoadingMonthly: Boolean = false,
    val monthly: MonthlyStatsDto? = null,
    val monthlyError: String? = null,
    val yearlyExpanded: Boolean = false,
    val isLoadingYearly: Boolean = false,
    val yearly: YearlyStatsDto? = null,
    val yearlyError: String? = null,
    val onThisDayExpanded: Boolean = false,
    val isLoadingOnThisDay: Boolean = false,
    val onThisDay: List<OnThisDayEntryDto>? = null,
    val historyExpanded: Boolean = false,
    val isLoadingHistory: Boolean = false,
    val history: List<TrackHistoryEntryDto>? = null,
    val failedDownloadsExpanded: Boolean = false,
    val isLoadingFailedDownloads: Boolean = false,
    val failedDownloads: List<FailedDownloadDto>? = null,
)
