/*
 * Runs the permission flow for switching location sharing to a new mode. request reads the current
 * foreground and background grants and asks SharingEnableRules which step applies. Depending on
 * that step, it applies the mode at once, applies it and then shows the background explanation, or
 * parks the mode and shows the foreground explanation. The caller must pass the outcome of the
 * foreground system request to onForegroundResult. The visibility flags are Compose state, and
 * Sheets must be composed for them to appear.
 */
package nl.wellevik.kampvuur.ui.location

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import nl.wellevik.kampvuur.network.dto.LocationMode

/**
 * Beheert de toestemmingsflow bij het activeren van een deelmodus:
 * eerst voorgrond-locatie, daarna zo nodig achtergrond-locatie.
 */
class SharingEnabler internal constructor(
    private val onSetMode: (LocationMode) -> Unit,
    private val checkForeground: () -> Boolean,
    private val checkBackground: () -> Boolean,
    private val launchForeground: () -> Unit,
    private val launchBackground: () -> Unit,
) {
    /**
     * A late foreground result with no parked mode sets nothing.
     */
    internal var pendingMode by mutableStateOf<LocationMode?>(null)
    internal var showForegroundSheet by mutableStateOf(false)
    internal var showBackgroundSheet by mutableStateOf(false)

    fun request(mode: LocationMode) {
        // Grants are read fresh on each call rather than cached.
        val hasFg = checkForeground()
        val hasBg = checkBackground()
        when (SharingEnableRules.stepFor(mode, hasFg, hasBg)) {
            EnableStep.SET_MODE -> onSetMode(mode)
            // With foreground granted but background missing, sharing starts at once and
            // background is only offered afterwards.
            EnableStep.SET_MODE_THEN_ASK_BACKGROUND -> {
                onSetMode(mode)
                showBackgroundSheet = true
            }
            EnableStep.ASK_FOREGROUND_FIRST -> {
                pendingMode = mode
                showForegroundSheet = true
            }
        }
    }

    /** Na-systeem-dialoog: voorgrond resultaat verwerken. */
    internal fun onForegroundResult(granted: Boolean) {
        // Reads and clears the parked mode in one step, so a repeated result cannot apply it
        // twice.
        val mode = pendingMode.also { pendingMode = null }
        if (granted && mode != null) {
            onSetMode(mode)
            // Background is checked again after the grant, so the sheet appears only if it is
            // still missing.
            if (!checkBackground()) showBackgroundSheet = true
        }
    }

    internal fun confirmForeground() {
        // pendingMode is kept here, unlike on dismiss, so the system result can still apply it.
        showForegroundSheet = false
        launchForeground()
    }

    internal fun confirmBackground() {
        showBackgroundSheet = false
        launchBackground()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Sheets() {
        if (showForegroundSheet) {
            ModalBottomSheet(
                onDismissRequest = {
                    showForegroundSheet = false
                    pendingMode = null
                },
                shape = sheetShape,
                scrimColor = sheetScrimColor,
            ) {
                LocationPermissionExplanation(
                    {
                        showForegroundSheet = false
                        pendingMode = null
                    },
                    ::confirmForeground,
                )
            }
        }
        // Dismissing leaves the already-applied mode unchanged.
        if (showBackgroundSheet) {
            ModalBottomSheet(
                onDismissRequest = { showBackgroundSheet = false },
                shape = sheetShape,
                scrimColor = sheetScrimColor,
            ) {
                BackgroundLocationExplanation(
                    { showBackgroundSheet = false },
                    ::confirmBackground,
                )
            }
        }
    }
}
