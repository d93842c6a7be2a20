/*
 * Names which of the two dates, start or end, a date picker edits.
 */
package nl.wellevik.kampvuur.ui.agenda

internal enum class DatePickerTarget {
    START,
    END,
}
