package nl.wellevik.kampvuur.push

import nl.wellevik.kampvuur.data.notifications.NotificationRevocation

/**
 * Voert een intrekking uit (via de WebSocket of een push): de meldingen van de genoemde berichten,
 * kanalen en privé-afzenders verdwijnen. Een badge van 0 betekent dat er niets ongelezen is, dus
 * dan gaan alle chatmeldingen weg, zodat het getal op het app-icoon klopt.
 */
class NotificationRevoker(private val canceller: PushNotificationCanceller) {
    fun apply(revocation: NotificationRevocation) {
        // Badge 0 is checked before isEmpty, so a revocation that lists no ids but carries badge 0
        // still clears every chat notification.
        if (revocation.badge == 0) {
            canceller.cancelAllChatMessageNotifications()
            return
        }
        if (revocation.isEmpty) return
        // Message, channel and DM ids are each cancelled separately; one notification may match
        // more than one list.
        revocation.messageIds.forEach(canceller::cancelMessageNotifications)
        revocation.channelIds.forEach(canceller::cancelChannelNotifications)
        revocation.dmVanMemberIds.forEach(canceller::cancelDmNotifications)
    }
}
