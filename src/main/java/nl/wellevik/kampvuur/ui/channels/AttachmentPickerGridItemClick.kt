/*
 * Binds one attachment to a callback, so a click handler that takes no arguments can call
 * onClick(item).
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.AttachmentDto

internal class AttachmentPickerGridItemClick(
    val onClick: (AttachmentDto) -> Unit,
    val item: AttachmentDto
) : () -> Unit {

    override fun invoke() = onClick(item)
}
