/*
 * Two overlay states, NIEUW_APPARAAT and SCANNEN, visible only within this module.
 */
package nl.wellevik.kampvuur.ui.dm

internal enum class KoppelOverlay { NIEUW_APPARAAT, SCANNEN }
