/*
 * Three variants share the member property so callers can read the target without matching on
 * type; only ChangeRole adds a field, the requested role string.
 */
package nl.wellevik.kampvuur.ui.admin

import nl.wellevik.kampvuur.network.dto.MemberAdminOut

/** Openstaande leden-actie, in afwachting van bevestiging. */
sealed interface PendingAdminAction {
    val member: MemberAdminOut

    data class Disable(override val member: MemberAdminOut) : PendingAdminAction

    data class ChangeRole(override val member: MemberAdminOut, val newRole: String) : PendingAdminAction

    data class ResetPassword(override val member: MemberAdminOut) : PendingAdminAction
}
