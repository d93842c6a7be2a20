package nl.wellevik.kampvuur.ui.location

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.network.dto.LocationStatusDto

/**
 * Composable body with every input captured as a field; invoke forwards them in declaration order
 * followed by the composer and its int argument, so the parameter order must stay in step with
 * lambda13's signature.
 */
class LocationScreenLambda13(private val dto: LocationStatusDto, private val text1: String, private val text2: String, private val flag: Boolean, private val items: List<*>, private val map: Map<*, *>, private val index1: Int?, private val items2: List<*>, private val items3: List<*>, private val text3: String, private val index2: Int?, private val concept: PlekConcept, private val triple: Triple<*, *, *>, private val midden: KaartMidden, private val index3: Int, private val onA: Function1<*, *>, private val onB: Function1<*, *>, private val onC: Function1<*, *>, private val onD: Function2<*, *, *>, private val onE: Function2<*, *, *>, private val onF: Function0<*>, private val flag2: Boolean, private val modifier: Modifier, private val value1: Int, private val value2: Int, private val value3: Int, private val value4: Int) : Function2<Composer, Int, Unit> {
	/**
	 * p1 and p2 come last, after value4. Several fields share a type (three Strings, many lists
	 * and Ints), so a mismatch with lambda13's order still compiles but passes the wrong values.
	 */
	override fun invoke(p1: Composer, p2: Int): Unit = lambda13(dto, text1, text2, flag, items, map, index1, items2, items3, text3, index2, concept, triple, midden, index3, onA, onB, onC, onD, onE, onF, flag2, modifier, value1, value2, value3, value4, p1, p2)
}
