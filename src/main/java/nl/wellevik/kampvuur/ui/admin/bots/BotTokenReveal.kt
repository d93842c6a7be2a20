package nl.wellevik.kampvuur.ui.admin.bots

/** De ruwe token van een bot, om te tonen. */
data class BotTokenReveal(val botName: String, val token: String)
