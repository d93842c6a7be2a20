/*
 * Pairs the server's copy of a sent message with the send time taken from its encrypted payload.
 */
package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmBerichtOut

data class DmSentMessage(val out: DmBerichtOut, val verzondenOp: String)
