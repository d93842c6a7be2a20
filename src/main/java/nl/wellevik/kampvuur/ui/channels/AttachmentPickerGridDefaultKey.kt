/*
 * A key function that ignores its item and always returns null.
 */
package nl.wellevik.kampvuur.ui.channels

object AttachmentPickerGridDefaultKey : kotlin.jvm.functions.Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
