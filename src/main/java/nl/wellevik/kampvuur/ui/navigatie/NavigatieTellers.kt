package nl.wellevik.kampvuur.ui.navigatie

/**
 * De getallen achter de badges: kanalen met een vermelding, ongelezen kampactiviteit en nieuw
 * wensen-nieuws (zie [BadgeBron]).
 */
data class NavigatieTellers(val gesprekken: Int, val activiteit: Int, val wensen: Int)
