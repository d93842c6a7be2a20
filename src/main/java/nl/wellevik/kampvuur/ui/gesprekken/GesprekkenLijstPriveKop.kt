package nl.wellevik.kampvuur.ui.gesprekken

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Kop voor de sectie met privé-gesprekken in [GesprekkenLijst]. */
val gesprekkenLijstPriveKop: @Composable LazyItemScope.() -> Unit = {
    SectieKop("Privégesprekken")
}
