/*
 * Turns a raw API error body into an ApiErrorBody, returning the all-null LEEG when the body is
 * blank, is not a JSON object, or lacks a usable detail.
 */
package nl.wellevik.kampvuur.data.util

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import nl.wellevik.kampvuur.network.ApiConfig

private val LEEG = ApiErrorBody(null, null)

/** Parseert de foutbody van de API voor zowel een string- als een object-`detail`. */
fun parseApiErrorBody(body: String?): ApiErrorBody {
    if (body.isNullOrBlank()) return LEEG
    val root = runCatching { ApiConfig.json.parseToJsonElement(body) }.getOrNull() as? JsonObject
        ?: return LEEG
    // A string detail fills only the message, while an object fills both fields; for example
    // {"detail":{"melding":"x","fout":"y"}} gives ("x", "y").
    return when (val detail = root["detail"]) {
        is JsonPrimitive -> if (detail.isString) ApiErrorBody(detail.content, null) else LEEG
        is JsonObject -> ApiErrorBody(detail.tekst("melding"), detail.tekst("fout"))
        else -> LEEG
    }
}

/**
 * Returns null if the key is missing or holds a non-string value.
 */
private fun JsonObject.tekst(sleutel: String): String? =
    (this[sleutel] as? JsonPrimitive)?.takeIf { it.isString }?.content
