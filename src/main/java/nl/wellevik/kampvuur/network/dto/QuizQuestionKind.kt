/*
 * Holds string tags naming each quiz question kind, so callers share one spelling per tag.
 */
package nl.wellevik.kampvuur.network.dto

object QuizQuestionKind {
    const val GUESS_COVER = "guess_cover"
    const val GUESS_SONG = "guess_song"
    const val WHEN_PUBLISHED = "when_published"
    const val WHEN_ADDED = "when_added"
    const val WHO_ADDED = "who_added"
    const val SONGPOP = "songpop"
}
