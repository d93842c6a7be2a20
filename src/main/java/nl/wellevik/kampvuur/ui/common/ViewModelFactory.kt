package nl.wellevik.kampvuur.ui.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Maakt een kleine `ViewModelProvider.Factory` die bij elke aanvraag het
 * resultaat van [creator] teruggeeft, ongeacht de gevraagde `modelClass`.
 * Gebruik:
 *   `viewModel(factory = simpleViewModelFactory { X(params...) })`.
 * `modelClass` wordt genegeerd; de factory levert maar één VM-type.
 */
@Suppress("UNCHECKED_CAST")
fun <VM : ViewModel> simpleViewModelFactory(creator: () -> VM): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // The cast is unchecked, so asking for a different ViewModel type only fails where the
        // result is used.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
    }
