package nl.wellevik.kampvuur.network.dto

/**
 * Nothing of the answer to a push subscription is read beyond [OkResponse].
 */
typealias PushSubscribeResponseDto = OkResponse
