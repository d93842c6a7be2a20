/*
 * Turns a member-removal callback into a no-argument click handler that passes the stored member's
 * memberId.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumLidOut

/** Callback die één album-lid verwijdert. */
private class AlbumLidVerwijderenKlik(
    private val onVerwijderen: (Int) -> Unit,
    private val lid: AlbumLidOut,
) : () -> Unit {
    override fun invoke() {
        onVerwijderen(lid.memberId)
    }
}
