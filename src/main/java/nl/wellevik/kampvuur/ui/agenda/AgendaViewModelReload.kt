package nl.wellevik.kampvuur.ui.agenda

/** Reload the agenda without showing the loading state. */
internal suspend fun AgendaViewModel.reloadSilently() = load(silent = true)
