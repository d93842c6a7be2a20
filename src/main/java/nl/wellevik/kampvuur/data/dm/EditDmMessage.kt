/*
 * Edits a DM message through the API; only the id of raw is used.
 */
package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmBerichtBewerkIn
import nl.wellevik.kampvuur.network.dto.DmBerichtOut

suspend fun DmRepository.editDmMessage(raw: DmBerichtOut, body: DmBerichtBewerkIn): DmBerichtOut =
    api.editDmBericht(raw.id, body)
