package nl.wellevik.kampvuur.ui.gesprekken

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Kop voor de sectie met kanaal-gesprekken in [GesprekkenLijst]. */
val gesprekkenLijstKanalenKop: @Composable LazyItemScope.() -> Unit = {
    SectieKop("Kanalen")
}
