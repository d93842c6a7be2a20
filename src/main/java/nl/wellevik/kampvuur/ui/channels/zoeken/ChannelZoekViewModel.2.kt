package nl.wellevik.kampvuur.ui.channels.zoeken

import nl.wellevik.kampvuur.data.chatzoeken.GedeeldItem
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort
import nl.wellevik.kampvuur.data.chatzoeken.ZoekTreffer
import nl.wellevik.kampvuur.data.chatzoeken.ZoekUitkomst

/**
 * Follow-up pages append to the current hits; a fresh search replaces them. The empty flag is only
 * set by a first page with no items.
 */
internal fun ChannelZoekUiState.verwerkZoekUitkomst(
  uitkomst: ZoekUitkomst<ZoekTreffer>,
  term: String,
  isVervolg: Boolean,
): ChannelZoekUiState =
  when (uitkomst) {
    is ZoekUitkomst.Pagina ->
      copy(
        laden = false,
        ingediendeTerm = term,
        treffers = if (isVervolg) treffers + uitkomst.items else uitkomst.items,
        klaar = uitkomst.einde,
        geenTreffers = !isVervolg && uitkomst.items.isEmpty(),
        meldingMoren = null,
      )
    // A too-short term clears earlier hits and marks the search finished and empty, so no
    // follow-up page is requested.
    ZoekUitkomst.TeKort ->
      copy(
        laden = false,
        ingediendeTerm = term,
        treffers = emptyList(),
        klaar = true,
        geenTreffers = true,
      )
    ZoekUitkomst.Bezig -> copy(laden = false)
    is ZoekUitkomst.Fout -> copy(laden = false, meldingMoren = uitkomst.melding)
  }

internal fun ChannelZoekUiState.verwerkGedeeldUitkomst(
  uitkomst: ZoekUitkomst<GedeeldItem>,
  soort: GedeeldSoort,
  isVervolg: Boolean,
): ChannelZoekUiState =
  when (uitkomst) {
    is ZoekUitkomst.Pagina -> {
      // A tab with no earlier state starts from an empty list, so a follow-up page for it simply
      // becomes its first items.
      val huidig = overzichten[soort] ?: GedeeldLijst()
      copy(
        laden = false,
        overzichten =
          overzichten +
            (soort to
              GedeeldLijst(
                items = if (isVervolg) huidig.items + uitkomst.items else uitkomst.items,
                einde = uitkomst.einde,
                geladen = true,
              )),
        meldingMoren = null,
      )
    }
    // TeKort and Bezig leave the tab's items, end flag and loaded flag untouched; only the loading
    // indicator is cleared.
    ZoekUitkomst.TeKort, ZoekUitkomst.Bezig -> copy(laden = false)
    is ZoekUitkomst.Fout -> copy(laden = false, meldingMoren = uitkomst.melding)
  }
