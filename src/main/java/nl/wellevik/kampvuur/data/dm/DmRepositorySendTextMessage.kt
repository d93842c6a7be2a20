/*
 * Sends an already encrypted DmBerichtIn to the other member through the API and returns the
 * stored message.
 */
package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmBerichtIn
import nl.wellevik.kampvuur.network.dto.DmBerichtOut

internal suspend fun DmRepository.sendTextMessageCall(otherMemberId: Int, body: DmBerichtIn): DmBerichtOut =
    api.postDmBericht(otherMemberId, body)
