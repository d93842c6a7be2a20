package nl.wellevik.kampvuur.ui.channels

/**
 * Verzendstatus van een lokaal chatbericht.
 */
enum class SendStatus { SENDING, FAILED }
