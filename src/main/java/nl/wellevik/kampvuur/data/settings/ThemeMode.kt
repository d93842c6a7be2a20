/*
 * Enumerates three theme modes: SYSTEM, LIGHT and DARK, in that order.
 */
package nl.wellevik.kampvuur.data.settings

enum class ThemeMode { SYSTEM, LIGHT, DARK }
