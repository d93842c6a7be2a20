/*
 * Holds an in-app notification's kind, title and text, plus optional ids and names that default to
 * null.
 */
package nl.wellevik.kampvuur.data.notifications

data class InAppNotification(
    val soort: String,
    val titel: String,
    val tekst: String,
    val channelId: Int? = null,
    val channelName: String? = null,
    val messageId: Int? = null,
    val afzenderId: Int? = null,
    val afzenderNaam: String? = null,
    val wensId: Int? = null,
    val vanMemberId: Int? = null,
)
