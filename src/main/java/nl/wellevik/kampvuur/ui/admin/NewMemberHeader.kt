/*
 * Draws the list header: a row that opens the create-member dialog by setting the shared flag,
 * followed by a temporary-password notice.
 */
package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.NewMemberHeader(
    isOnline: Boolean,
    showCreateDialog: MutableState<Boolean>,
) {
    DottedRow(
        "Nieuw lid aanmaken",
        isOnline,
        { showCreateDialog.value = true },
        Modifier.padding(16.dp),
    )
    TemporaryPasswordNotice(
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
