package nl.wellevik.kampvuur.ui.wensen

import android.content.Context

/** Eenmalige effecten van de wensenlijst (foutmeldingen). */
sealed interface WensenListEvent {
    data class Error(val message: String) : WensenListEvent
}

/** Toont het effect op het scherm (via [WensenListEventCollector]). */
internal suspend fun WensenListEvent.handle(context: Context) = WensenListEventCollector(context).emit(this)
