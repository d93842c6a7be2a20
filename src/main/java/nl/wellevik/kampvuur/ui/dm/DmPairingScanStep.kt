/*
 * Lists the four values that DmPairingScanUiState.step can hold.
 */
package nl.wellevik.kampvuur.ui.dm

enum class DmPairingScanStep { SCANNEN, VERSTUREN, GETOOND, FOUT }
