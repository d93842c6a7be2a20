/*
 * Builds JSON bodies for partial member updates. Each body holds a single key: either the address
 * or birthdate encoded with ApiConfig.json, or an explicit JSON null that clears that field.
 */
@file:JvmName("MemberDetailsPatchBodiesKt")

package nl.wellevik.kampvuur.data.members

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.dto.AddressIn
import nl.wellevik.kampvuur.network.dto.BirthdateIn

fun addressPatchBody(address: AddressIn): JsonObject = buildJsonObject {
    put("address", ApiConfig.json.encodeToJsonElement(address))
}

fun clearAddressPatchBody(): JsonObject = buildJsonObject {
    put("address", JsonNull)
}

/**
 * The year may be null and is passed on to BirthdateIn as is, so day and month can be sent without
 * a year.
 */
fun birthdatePatchBody(day: Int, month: Int, year: Int?): JsonObject =
    buildJsonObject {
        put(
            "birthdate",
            ApiConfig.json.encodeToJsonElement(BirthdateIn(day = day, month = month, year = year)),
        )
    }

fun clearBirthdatePatchBody(): JsonObject = buildJsonObject {
    put("birthdate", JsonNull)
}
