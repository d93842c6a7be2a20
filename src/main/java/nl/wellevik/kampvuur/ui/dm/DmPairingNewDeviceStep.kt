/*
 * Enumerates the steps of the new-device pairing path that DmPairingNewDeviceUiState holds.
 */
package nl.wellevik.kampvuur.ui.dm

enum class DmPairingNewDeviceStep { STARTEN, WACHTEN, BEVESTIGEN, KLAAR, VERLOPEN, FOUT }
