package nl.wellevik.kampvuur.data.util

/**
 * De gestructureerde foutinfo uit de API (`detail` is een string óf
 * een `{ melding, fout }`-object).
 */
data class ApiErrorBody(val detail: String?, val foutSleutel: String?)
