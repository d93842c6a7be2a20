package nl.wellevik.kampvuur.ui.channels

/**
 * Verzendstatus van een lokaal chatbericht.
 */
internal enum class SendStatus { SENDING, FAILED }
