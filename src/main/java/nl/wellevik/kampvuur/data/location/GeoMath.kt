/*
 * Computes the distance between two coordinates over a spherical Earth model with a mean radius of
 * 6,371 km.
 */
package nl.wellevik.kampvuur.data.location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private const val EARTH_RADIUS_METERS = 6_371_000.0

/** Great-circle distance between two lat/lng pairs in meters (haversine). */
fun haversineMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)

    val a =
        sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLng / 2) * sin(dLng / 2)

    // The central angle comes from atan2 of sqrt(a) and sqrt(1 - a); identical points give a = 0,
    // so c and the distance are 0.
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    return EARTH_RADIUS_METERS * c
}
