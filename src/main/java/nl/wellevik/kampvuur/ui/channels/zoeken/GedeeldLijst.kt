package nl.wellevik.kampvuur.ui.channels.zoeken

import nl.wellevik.kampvuur.data.chatzoeken.GedeeldItem

/**
 * Eén tabblad van het gedeelde overzicht van een kanaal: de gedeelde items van
 * één soort, met paginering.
 */
data class GedeeldLijst(
  val items: List<GedeeldItem> = emptyList(),
  /** Geen volgende pagina meer — de paginering is uitgeput. */
  val einde: Boolean = false,
  /** Minstens één pagina opgehaald. */
  val geladen: Boolean = false,
)
