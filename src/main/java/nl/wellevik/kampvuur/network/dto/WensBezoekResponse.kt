package nl.wellevik.kampvuur.network.dto

/**
 * Nothing of the answer to a visit of the wishes is read beyond [OkResponse].
 */
typealias WensBezoekResponse = OkResponse
