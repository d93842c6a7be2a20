/*
 * Adapts a key function that takes an item into one that takes an index; an index out of range
 * throws.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.AttachmentDto

class AttachmentPickerGridKeyLambda(
    internal val key: (Any) -> Any,
    internal val items: List<AttachmentDto>
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
