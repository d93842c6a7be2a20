/*
 * Turns a per-item content-type function into a lookup by list position.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto

internal class ItemContentTypeAt(private val contentType: Function1<NotificationAbonneeDto, Any?>, private val items: List<NotificationAbonneeDto>) : Function1<Int, Any?> {
    /**
     * An index outside items throws from the list access.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
