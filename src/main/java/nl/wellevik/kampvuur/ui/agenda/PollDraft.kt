/*
 * Immutable holder for a poll question and its first date, both kept as strings.
 */
package nl.wellevik.kampvuur.ui.agenda

data class PollDraft(
  val question: String,
  val firstDate: String,
)
