/*
 * Enumerates the two admin subscreens: the announcement screen and the bots screen.
 */
package nl.wellevik.kampvuur.ui.admin

enum class AdminSubscreen {
    Announcement,
    Bots,
}
