/*
 * Orders messages ascending by raw id, the same order refresh gets from sortedBy.
 */
package nl.wellevik.kampvuur.ui.dm

import java.util.Comparator
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage

private class RefreshMessageOrder : Comparator<DmDecryptedMessage> {
    override fun compare(o1: DmDecryptedMessage, o2: DmDecryptedMessage): Int =
        compareValues(o1.raw.id, o2.raw.id)
}
