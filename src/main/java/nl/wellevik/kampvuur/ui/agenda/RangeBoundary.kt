/*
 * Two-valued marker for one end of a range: FROM or TO.
 */
package nl.wellevik.kampvuur.ui.agenda

internal enum class RangeBoundary { FROM, TO }
