/*
 * Quote fields to save; null leaves a field unchanged, both null means nothing.
 */
package nl.wellevik.kampvuur.ui.lan

internal data class QuoteWijziging(
    val text: String? = null,
    val saidByName: String? = null,
) {
    fun isLeeg(): Boolean = text == null && saidByName == null
}
