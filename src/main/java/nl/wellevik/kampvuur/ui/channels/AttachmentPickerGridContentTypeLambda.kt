/*
 * Adapts a content type function that takes an item into one that takes an index, by looking up
 * items[index] first.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.AttachmentDto

class AttachmentPickerGridContentTypeLambda(
    internal val contentType: (Any) -> Any?,
    internal val items: List<AttachmentDto>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
