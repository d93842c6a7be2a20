package nl.wellevik.kampvuur.ui.tracklist

/** Nederlandse duur voor een wachtrij-badge — houdt nul of negatief expliciet in. */
fun formatPendingEta(etaDays: Int): String = when {
    // Zero or negative ETA gets its own wording instead of "0 dagen" or a negative count.
    etaDays <= 0 -> "Wordt naar verwachting binnen het huidige dagbudget verwerkt"
    // Singular "dag" for exactly one; every larger value uses plural "dagen".
    etaDays == 1 -> "Duurt naar schatting nog ongeveer 1 dag"
    else -> "Duurt naar schatting nog ongeveer $etaDays dagen"
}
