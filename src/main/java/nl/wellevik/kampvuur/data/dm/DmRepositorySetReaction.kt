/*
 * Posts a sealed reaction under the message's server id; setReaction builds the encrypted body.
 */
package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmReactieIn

internal suspend fun DmRepository.setReactionCall(message: DmBerichtOut, body: DmReactieIn): DmBerichtOut =
    api.postDmReactie(message.id, body)
