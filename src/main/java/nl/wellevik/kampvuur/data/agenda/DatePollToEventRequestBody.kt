package nl.wellevik.kampvuur.data.agenda

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation

/**
 * Bouwt de JSON-body voor "vanuit peiling een afspraak maken", per veld
 * opgebouwd.
 *
 * `title`, `description` en `is_lan` worden weggelaten als ze null zijn.
 * Voor de locatie: [DatePollToEventLocation.InheritFromPoll] laat het veld
 * weg, [DatePollToEventLocation.None] stuurt expliciet `null` mee.
 */
internal fun datePollToEventRequestBody(
    optionIds: List<Int>,
    mode: String,
    title: String?,
    location: DatePollToEventLocation,
    description: String?,
    openSignup: Boolean,
    isLan: Boolean?,
    stemmersUitnodigen: Boolean,
    sluitPrikker: Boolean,
): JsonObject = buildJsonObject {
    // The shared ApiConfig.json encoder serialises the ids, so an empty list is sent as [] rather
    // than being left out.
    put("option_ids", ApiConfig.json.encodeToJsonElement(ListSerializer(Int.serializer()), optionIds))
    put("mode", JsonPrimitive(mode))
    if (title != null) put("title", JsonPrimitive(title))
    when (location) {
        // Leaving the key out is different from sending null below, so these two cases must stay
        // separate branches.
        DatePollToEventLocation.InheritFromPoll -> Unit
        is DatePollToEventLocation.Custom -> put("location", JsonPrimitive(location.text))
        DatePollToEventLocation.None -> put("location", JsonNull)
    }
    if (description != null) put("description", JsonPrimitive(description))
    // Unlike title, description and is_lan, the flags open_signup, stemmers_uitnodigen and
    // sluit_prikker are always sent, even when false.
    put("open_signup", JsonPrimitive(openSignup))
    // A null isLan leaves the key out rather than sending false.
    if (isLan != null) put("is_lan", JsonPrimitive(isLan))
    put("stemmers_uitnodigen", JsonPrimitive(stemmersUitnodigen))
    put("sluit_prikker", JsonPrimitive(sluitPrikker))
}
