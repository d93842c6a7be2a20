/*
 * Turns a per-item key function into a key lookup by list position.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto

internal class ItemKeyAt(private val key: Function1<NotificationAbonneeDto, Any?>, private val items: List<NotificationAbonneeDto>) : Function1<Int, Any?> {
    /**
     * Index must be valid for items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
