/*
 * Queue filters: the whole queue, or only tracks the current member added.
 */
package nl.wellevik.kampvuur.ui.lan

enum class LanQueueFilter { ALLES, VAN_MIJ }
