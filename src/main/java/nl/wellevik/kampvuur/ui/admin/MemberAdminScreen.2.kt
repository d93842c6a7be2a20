package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readMemberAdminOut(state: MutableState<MemberAdminOut?>): MemberAdminOut? = state.value

/** Closes the create dialog before handing off to the view model. */
private fun createMemberAndClose(
    model: MemberAdminViewModel,
    isCreateDialogOpen: MutableState<Boolean>,
    displayName: String,
    email: String?,
    role: String,
) {
    // The dialog flag is cleared before the view model call, so the dialog is already closed
    // whatever onCreateMember does or throws.
    writeFlag(isCreateDialogOpen, false)
    model.onCreateMember(displayName, email, role)
}

/** Clears the overflow-menu selection before handing off to the view model. */
private fun changeRoleAndClear(
    model: MemberAdminViewModel,
    member: MemberAdminOut,
    menuTarget: MutableState<MemberAdminOut?>,
    newRole: String,
) {
    // The menu target is nulled first so the overflow menu no longer shows this member while the
    // role change is requested.
    setMemberAdminOut(menuTarget, null)
    model.onRequestChangeRole(member, newRole)
}

/**
 * Primary action: a pill-shaped button whose container is `primaryContainer`, with
 * [accentTextOnSoft] from the extra theme colors used for the label.
 */
@Composable
private fun AnnouncementButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A 999 dp radius exceeds half of any normal button height, so the corners clamp to full
    // semicircles and the shape stays a pill at any size.
    val strongAccentShape = RoundedCornerShape(999.dp)
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        contentColor = LocalKampvuurExtraColors.current.accentTextOnSoft,
    )
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = strongAccentShape,
        colors = buttonColors,
        modifier = modifier,
    ) {
        Text(text = stringResource(R.string.admin_announcement_button_label))
    }
}
