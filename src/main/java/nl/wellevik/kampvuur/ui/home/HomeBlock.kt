/*
 * Tracks one home block as loading, loaded with a value, or failed with an optional message.
 */
package nl.wellevik.kampvuur.ui.home

sealed interface HomeBlock<out T> {
    data object Loading : HomeBlock<Nothing>
    data class Loaded<T>(val value: T) : HomeBlock<T>
    data class Failed(val message: String?) : HomeBlock<Nothing>
}
