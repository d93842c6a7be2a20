package nl.wellevik.kampvuur.ui.admin

/**
 * One-off events from member administration: an error to show, or the server no longer sees
 * this member as admin.
 */
sealed interface MemberAdminEvent {
    data class Error(val message: String) : MemberAdminEvent
    /**
     * Carries no data, so every refusal is the same object.
     */
    data object Forbidden : MemberAdminEvent
}
