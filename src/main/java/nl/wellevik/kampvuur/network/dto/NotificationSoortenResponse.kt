package nl.wellevik.kampvuur.network.dto

/**
 * The notification kinds come in the same shape as the account's notification settings.
 */
typealias NotificationSoortenResponse = AccountNotificationsDto
