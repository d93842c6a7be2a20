/*
 * Holds a map view, three integers, a flag, a status DTO and a list, and hands them to lambda10
 * when called with no arguments.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import org.osmdroid.views.MapView

class LocationScreenLambda10(private val mapView: MapView, private val value1: Int, private val value2: Int, private val value3: Int, private val flag: Boolean, private val dto: LocationStatusDto, private val items: List<*>) : Function0<Unit> {
	override fun invoke(): Unit = lambda10(mapView, value1, value2, value3, flag, dto, items)
}
