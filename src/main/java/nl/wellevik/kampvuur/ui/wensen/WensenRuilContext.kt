package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensStemFoutDto

/**
 * Welke stemfout liep er, voor welke wens, op welk niveau?
 */
data class WensenRuilContext(
    val wensId: Int,
    val wensTitel: String,
    val niveau: Int,
    val fout: WensStemFoutDto,
)
