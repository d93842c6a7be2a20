package nl.wellevik.kampvuur.ui.chat

/** Vaste, client-side lijst van snelle reactie-emoji. */
val QUICK_REACTION_EMOJI = listOf("👍", "❤️", "😂", "😮", "😢", "🔥")
