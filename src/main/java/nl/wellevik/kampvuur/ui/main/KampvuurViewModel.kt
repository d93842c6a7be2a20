package nl.wellevik.kampvuur.ui.main

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.ui.common.simpleViewModelFactory

/** Een ViewModel per [key] in de huidige ViewModel-eigenaar, gemaakt met [create]. */
@Composable
inline fun <reified VM : ViewModel> kampvuurViewModel(key: String, crossinline create: () -> VM): VM =
    viewModel(key = key, factory = simpleViewModelFactory { create() })
