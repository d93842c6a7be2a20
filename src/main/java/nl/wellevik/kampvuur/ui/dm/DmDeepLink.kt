/*
 * Returns true when no conversation is open or another member's is open.
 */
package nl.wellevik.kampvuur.ui.dm

fun shouldSwitchToDeepLinkConversation(currentlyOpenMemberId: Int?, targetMemberId: Int): Boolean =
    currentlyOpenMemberId == null || currentlyOpenMemberId != targetMemberId
