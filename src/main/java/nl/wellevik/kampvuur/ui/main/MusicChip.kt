/*
 * Music tabs with their chip labels; declaration order sets on-screen order.
 */
package nl.wellevik.kampvuur.ui.main

internal enum class MusicChip(val label: String) {
    Speler("Speler"), Lijst("Lijst"), Afspeellijsten("Afspeellijsten"), Meeluisteren("Meeluisteren")
}
