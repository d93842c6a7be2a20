/*
 * Holds the text-selection menu that Compose text fields request as observable state, so a custom
 * popup can draw it, and adds a spoiler entry. showMenu stores the anchor and the offered
 * callbacks, status follows whether an anchor is set, and items() turns the stored callbacks into
 * labelled entries that close the menu after running.
 */
package nl.wellevik.kampvuur.ui.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus

/**
 * A TextToolbar replacement that adds a "Spoiler" action alongside the standard
 * Copy/Paste/Cut/SelectAll menu items.
 */
class SpoilerTextToolbar(
    private val onInsertSpoiler: () -> Unit,
) : TextToolbar {
    /** Position where the menu should be anchored; null while the menu is hidden. */
    var menuRect by mutableStateOf<Rect?>(null)
        private set

    /**
     * Kept as state so a menu that reads items() during composition is redrawn when a new showMenu
     * call brings different callbacks; hide() leaves these values in place.
     */
    private var copyAction by mutableStateOf<(() -> Unit)?>(null)
    private var pasteAction by mutableStateOf<(() -> Unit)?>(null)
    private var cutAction by mutableStateOf<(() -> Unit)?>(null)
    private var selectAllAction by mutableStateOf<(() -> Unit)?>(null)

    override val status: TextToolbarStatus
        get() = if (menuRect != null) TextToolbarStatus.Shown else TextToolbarStatus.Hidden

    override fun showMenu(
        rect: Rect,
        onCopyRequested: (() -> Unit)?,
        onPasteRequested: (() -> Unit)?,
        onCutRequested: (() -> Unit)?,
        onSelectAllRequested: (() -> Unit)?,
    ) {
        menuRect = rect
        copyAction = onCopyRequested
        pasteAction = onPasteRequested
        cutAction = onCutRequested
        selectAllAction = onSelectAllRequested
    }

    override fun hide() {
        menuRect = null
    }

    /** Returns the list of (label, action) pairs to show in the menu. */
    fun items(): List<Pair<String, () -> Unit>> {
        val list = mutableListOf<Pair<String, () -> Unit>>()
        // A null callback marks that action as unavailable, so its entry is left out; the order
        // stays copy, cut, paste, select all.
        copyAction?.let { list.add("Kopiëren" to it.wrap()) }
        cutAction?.let { list.add("Knippen" to it.wrap()) }
        pasteAction?.let { list.add("Plakken" to it.wrap()) }
        selectAllAction?.let { list.add("Alles selecteren" to it.wrap()) }
        // Always added, so the list is never empty.
        list.add("Spoiler" to {
            onInsertSpoiler()
            hide()
        })
        return list
    }

    private fun (() -> Unit).wrap(): () -> Unit = {
        this()
        hide()
    }
}
