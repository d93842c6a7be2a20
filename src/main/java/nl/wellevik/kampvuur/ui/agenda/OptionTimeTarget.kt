/*
 * Marks whether a selection applies to the start or the end time.
 */
package nl.wellevik.kampvuur.ui.agenda

internal enum class OptionTimeTarget {
  START,
  END,
}
