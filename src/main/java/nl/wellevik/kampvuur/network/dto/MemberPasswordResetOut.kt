package nl.wellevik.kampvuur.network.dto

/**
 * A password reset answers like a new member: name, username, role and the new `temporary_password`.
 */
typealias MemberPasswordResetOut = MemberCreateOut
