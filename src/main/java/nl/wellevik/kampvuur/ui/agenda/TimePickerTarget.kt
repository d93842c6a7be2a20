/*
 * Two-valued marker for which time a picker targets: START or END.
 */
package nl.wellevik.kampvuur.ui.agenda

internal enum class TimePickerTarget { START, END }
