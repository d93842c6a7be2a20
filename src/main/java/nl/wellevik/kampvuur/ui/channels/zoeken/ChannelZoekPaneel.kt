/*
 * Draws a full-screen panel for searching a channel and browsing what was shared in it. All state
 * comes from the view model's `uiState` flow, and every user action goes back through a view-model
 * method. The panel itself keeps no state. The main composable collects one state snapshot and
 * shows a header. On the search tab it also shows the search field and the all-channels switch.
 * Below come the tab row and an optional error bar, then a weighted box that holds either the hit
 * list or the shared-items list. Both lists can end in a more button that asks the view model for
 * the next page. Opening a message is handed to the caller as a channel id and a message id.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort
import nl.wellevik.kampvuur.ui.theme.fredoka

/**
 * Schermvullend paneel om binnen een kanaal te zoeken en gedeelde items te bekijken.
 * De terugknop van het systeem sluit het paneel.
 *
 * @param onSluiten sluit het paneel.
 * @param onOpenBericht een treffer/item gekozen: opent het bijbehorende bericht.
 */
@Composable
fun ChannelZoekPaneel(
  viewModel: ChannelZoekViewModel,
  kanaalNaam: String,
  onSluiten: () -> Unit,
  onOpenBericht: (conversationId: Int, messageId: Int) -> Unit,
  modifier: Modifier = Modifier,
) {
  // `collectAsState` recomposes the panel on each new state, and every child below reads from this
  // one snapshot.
  val uiState by viewModel.uiState.collectAsState()
  // The controller can be null when no software keyboard is available, hence the safe call in
  // `onZoeken`.
  val toetsenbord = LocalSoftwareKeyboardController.current

  // While the panel is composed, system back runs the same close callback as the header's back
  // arrow.
  BackHandler(onBack = onSluiten)

  Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
    Column(modifier = Modifier.fillMaxSize()) {
      PaneelKop(kanaalNaam = kanaalNaam, onSluiten = onSluiten)

      // The field and switch are composed only on the search tab. Switching to a shared tab
      // removes them, but `zoekterm` stays in the view-model state.
      if (uiState.tab == ZoekTab.ZOEKEN) {
        ZoekVeld(
          zoekterm = uiState.zoekterm,
          bezig = uiState.bezig,
          onZoektermChange = viewModel::onZoektermChanged,
          onWissen = viewModel::onZoektermGewist,
          onZoeken = {
            toetsenbord?.hide()
            viewModel.onZoeken()
          },
        )
        // The switch is disabled while `bezig` is true, so the search scope cannot change during a
        // running request.
        AlleKanalenSchakelaar(
          alleKanalen = uiState.alleKanalen,
          enabled = !uiState.bezig,
          onChange = viewModel::onAlleKanalenChanged,
        )
      }

      ZoekSegmentRow(
        geselecteerd = uiState.tab,
        onSelect = viewModel::onTabSelected,
        modifier = Modifier.padding(vertical = 8.dp),
      )

      HorizontalDivider()

      // The error bar shows only while `fout` is non-null. Its close button calls `onFoutGezien`
      // and is disabled while a request runs.
      uiState.fout?.let { fout ->
        FoutBalk(fout = fout, enabled = !uiState.bezig, onSluiten = viewModel::onFoutGezien)
      }

      // `weight(1f)` gives this box all the height left after the header, field, tabs and divider,
      // and the lists scroll inside it.
      Box(modifier = Modifier.weight(1f)) {
        // Zonder gedeeld-soort toont de tab zoektreffers, anders de gedeelde items.
        val actieveSoort = uiState.tab.soort
        // A tab whose `soort` is null shows search hits; any other tab shows the shared items of
        // that kind.
        if (actieveSoort == null) {
          TrefferLijst(
            state = uiState,
            viewModel = viewModel,
            onOpenBericht = onOpenBericht,
          )
        } else {
          GedeeldLijstWeergave(
            state = uiState,
            soort = actieveSoort,
            viewModel = viewModel,
            onOpenBericht = onOpenBericht,
          )
        }
        // The spinner is drawn on top of the list rather than replacing it, so already loaded rows
        // stay visible while more load.
        if (uiState.bezig) {
          CircularProgressIndicator(
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 16.dp).size(28.dp),
          )
        }
      }
    }
  }
}

// Eigen kopregel met terugknop en titel.
@Composable
private fun PaneelKop(kanaalNaam: String, onSluiten: () -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = 2.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start,
  ) {
    IconButton(onClick = onSluiten, modifier = Modifier.size(48.dp)) {
      Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.content_description_back),
      )
    }
    // The title is built from the channel name passed in by the caller.
    Text(
      text = "Zoeken in $kanaalNaam",
      modifier = Modifier.padding(start = 4.dp),
      fontFamily = fredoka,
      fontWeight = FontWeight.SemiBold,
      fontSize = 18.sp,
    )
  }
}

@Composable
private fun ZoekVeld(
  zoekterm: String,
  bezig: Boolean,
  onZoektermChange: (String) -> Unit,
  onWissen: () -> Unit,
  onZoeken: () -> Unit,
) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // `ImeAction.Search` puts a search key on the keyboard. Its `onSearch` runs the same
    // `onZoeken` as the button, so both paths hide the keyboard and start the search.
    OutlinedTextField(
      value = zoekterm,
      onValueChange = onZoektermChange,
      modifier = Modifier.weight(1f),
      placeholder = { Text(stringResource(R.string.chat_channel_zoek_placeholder)) },
      singleLine = true,
      keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
      keyboardActions = KeyboardActions(onSearch = { onZoeken() }),
      trailingIcon = {
        if (zoekterm.isNotEmpty()) {
          IconButton(onClick = onWissen) {
            Icon(
              imageVector = Icons.Outlined.Close,
              contentDescription = stringResource(R.string.content_description_zoek_wissen),
            )
          }
        }
      },
    )
    // The button is disabled while `bezig` is true, so the button cannot start a second search
    // while one is running.
    IconButton(
      onClick = onZoeken,
      enabled = !bezig,
      modifier = Modifier.size(48.dp),
    ) {
      Icon(
        imageVector = Icons.Outlined.Search,
        contentDescription = stringResource(R.string.content_description_zoek_knop),
      )
    }
  }
}

@Composable
private fun AlleKanalenSchakelaar(
  alleKanalen: Boolean,
  enabled: Boolean,
  onChange: (Boolean) -> Unit,
) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      "Alle kanalen",
      modifier = Modifier.weight(1f),
      fontSize = 13.sp,
    )
    Switch(checked = alleKanalen, onCheckedChange = onChange, enabled = enabled)
  }
}

@Composable
private fun FoutBalk(fout: String, enabled: Boolean, onSluiten: () -> Unit) {
  Row(
    modifier =
      Modifier.fillMaxWidth()
        .background(MaterialTheme.colorScheme.errorContainer)
        .padding(horizontal = 16.dp, vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = fout,
      modifier = Modifier.weight(1f),
      color = MaterialTheme.colorScheme.onErrorContainer,
      fontSize = 12.sp,
    )
    TextButton(onClick = onSluiten, enabled = enabled) { Text("Sluiten") }
  }
}

@Composable
private fun TrefferLijst(
  state: ChannelZoekUiState,
  viewModel: ChannelZoekViewModel,
  onOpenBericht: (Int, Int) -> Unit,
) {
  // There are three outcomes. If nothing has been searched and there are no hits, the instruction
  // text shows. If a search ran, `geenTreffers` is set and the list is empty, a not-found text
  // shows. Otherwise the list shows. For example, with `gezochtOp = "ka"`, `geenTreffers = true`
  // and no hits, the text reads that nothing was found for "ka".
  if (state.gezochtOp == null && state.treffers.isEmpty()) {
    LegeTekst("Typ een woord en druk op zoeken.\nMinimaal 2 tekens.")
    return
  }
  if (state.geenTreffers && state.treffers.isEmpty()) {
    LegeTekst("Niets gevonden voor \u201c${state.gezochtOp}\u201d.")
    return
  }
  LazyColumn(modifier = Modifier.fillMaxSize()) {
    // Each row passes the hit's own `channelId` and `messageId`, not the panel's channel, to the
    // caller.
    items(state.treffers) { treffer ->
      ChannelZoekTrefferRij(
        treffer = treffer,
        onClick = {
          onOpenBericht(treffer.channelId, treffer.messageId)
        },
      )
      HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
    }
    // The more button is the last list item until `trefferEinde` is true. `onMeerTreffers` loads
    // the next page of hits.
    if (!state.trefferEinde) {
      item { MeerKnop(enabled = !state.bezig, onClick = viewModel::onMeerTreffers) }
    }
  }
}

@Composable
private fun GedeeldLijstWeergave(
  state: ChannelZoekUiState,
  soort: GedeeldSoort,
  viewModel: ChannelZoekViewModel,
  onOpenBericht: (Int, Int) -> Unit,
) {
  // `overzicht` holds the list for whichever shared tab is active, and `soort` is passed on to
  // each row.
  val weergave = state.overzicht
  // The empty text shows only after loading has finished. Before `geladen` is true, an empty list
  // renders nothing, apart from the spinner while `bezig` is true.
  if (weergave.geladen && weergave.items.isEmpty()) {
    LegeTekst("Nog niets gedeeld in dit kanaal.")
    return
  }
  LazyColumn(modifier = Modifier.fillMaxSize()) {
    items(weergave.items) { item ->
      GedeeldRij(
        soort = soort,
        item = item,
        onOpen = {
          onOpenBericht(item.channelId, item.messageId)
        },
      )
      HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
    }
    // Requiring `geladen` as well as `!einde` keeps the more button hidden until the first page
    // has arrived.
    if (weergave.geladen && !weergave.einde) {
      item { MeerKnop(enabled = !state.bezig, onClick = viewModel::onMeerGedeeld) }
    }
  }
}

@Composable
internal fun MeerKnop(enabled: Boolean, onClick: () -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.Top,
  ) {
    TextButton(onClick = onClick, enabled = enabled) {
      Text(stringResource(R.string.chat_zoek_meer_oudere))
    }
  }
}

@Composable
private fun LegeTekst(tekst: String) {
  // The text is aligned to the top center with padding, so it appears in the same spot as the
  // spinner rather than in the middle of the panel.
  Box(
    modifier = Modifier.fillMaxSize().padding(32.dp),
    contentAlignment = Alignment.TopCenter,
  ) {
    Text(
      text = tekst,
      fontSize = 13.sp,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}
