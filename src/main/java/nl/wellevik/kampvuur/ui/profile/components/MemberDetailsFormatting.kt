/*
 * Formats a birthday as the day and the Dutch month name, with no year.
 */
package nl.wellevik.kampvuur.ui.profile.components

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

private val MemberDetailsNL = Locale("nl")

private val BirthdateFormatter = DateTimeFormatter.ofPattern("d MMMM", MemberDetailsNL)

/**
 * Year 2000 is a leap year, so 29 February formats. For example, (5, 3) gives "5 maart", and an
 * invalid day or month throws.
 */
fun formatBirthdate(day: Int, month: Int): String =
    LocalDate.of(2000, month, day).format(BirthdateFormatter)
