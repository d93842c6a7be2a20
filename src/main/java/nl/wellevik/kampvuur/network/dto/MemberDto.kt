package nl.wellevik.kampvuur.network.dto

/**
 * The same member as [MemberOut].
 */
typealias MemberDto = MemberOut
