/*
 * Lists the two kinds of open item: a poll or a date poll.
 */
package nl.wellevik.kampvuur.ui.home

enum class PendingItemKind { POLL, DATE_POLL }
