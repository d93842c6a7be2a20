/*
 * Holds the arguments for the topscores list builder so they can serve as LazyListScope content,
 * and passes all five unchanged to topscoresLazyList on the given scope.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.compose.foundation.lazy.LazyListScope
import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

private class TopscoresLazyListLambda(
    private val hasPodium: Boolean,
    private val podium: List<GameHighscoreDto>,
    private val scores: List<GameHighscoreDto>,
    private val currentMemberId: Int,
    private val period: String,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.topscoresLazyList(hasPodium, podium, scores, currentMemberId, period)
    }
}
