/*
 * Returns null as the content type for any item given.
 */
package nl.wellevik.kampvuur.ui.agenda

private object DayPanelEventContentType {
    operator fun invoke(item: Any?): Any? = null
}
