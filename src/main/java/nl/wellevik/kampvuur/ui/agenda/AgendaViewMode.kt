/*
 * Three display modes for the agenda, with AgendaUiState defaulting to MAAND.
 */
package nl.wellevik.kampvuur.ui.agenda

enum class AgendaViewMode { MAAND, LIJST, PRIKKERS }
