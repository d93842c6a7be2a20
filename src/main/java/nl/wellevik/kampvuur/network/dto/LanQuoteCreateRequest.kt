package nl.wellevik.kampvuur.network.dto

/**
 * A new quote has the same fields as [LanQuoteUpdateRequest].
 */
typealias LanQuoteCreateRequest = LanQuoteUpdateRequest
