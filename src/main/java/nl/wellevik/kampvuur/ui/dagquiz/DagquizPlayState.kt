/*
 * Models each screen of a day-quiz round as one sealed state, which the play view model replaces
 * whole rather than editing: loading, countdown, stake choice, open question, answered result,
 * VoorraadOp and an error message.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import nl.wellevik.kampvuur.network.dto.DagquizAntwoordResultDto

sealed interface DagquizPlayState {
    data object Laden : DagquizPlayState
    data class Aftellen(val niveau: String, val secondenResterend: Int, val totaalSeconden: Int) : DagquizPlayState
    data class InzetKeuze(val niveau: String, val basispunten: Int, val inzetFactor: Int) : DagquizPlayState
    /**
     * Versturen becomes true while an answer is in flight, so further taps on this question are
     * ignored until a new state arrives.
     */
    data class Vraag(
        val niveau: String,
        val vraagId: Int,
        val vraag: String,
        val opties: List<String>,
        val basispunten: Int,
        val inzet: Boolean,
        val secondenBezig: Double,
        val versturen: Boolean = false,
    ) : DagquizPlayState
    data class Beantwoord(
        val niveau: String,
        val gekozenIndex: Int,
        val opties: List<String>,
        val result: DagquizAntwoordResultDto,
    ) : DagquizPlayState
    data object VoorraadOp : DagquizPlayState
    data class Fout(val message: String) : DagquizPlayState
}
