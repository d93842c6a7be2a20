/*
 * Content-type function that returns null for any item.
 */
package nl.wellevik.kampvuur.ui.admin

import kotlin.jvm.functions.Function1

internal object NoContentType : Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? = null
}
