/*
 * Two-valued marker for one side of a time: START or END.
 */
package nl.wellevik.kampvuur.ui.agenda

internal enum class TimeBoundary { START, END }
