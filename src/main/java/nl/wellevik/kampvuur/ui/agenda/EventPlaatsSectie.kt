/*
 * Lets the user choose where an activity's pickup point is: nowhere in particular, at a member's
 * home, at a searched address, or as free text. The section keeps no copy of the place. It reads
 * the current EventPlaceIn and loose location text from the caller and reports every edit through
 * onPlaatsChanged or onLocatieTekstChanged. Its only local state is two flags that open a dialog:
 * the place search backed by PlaatsenApi, or the member picker. The kind of the current place
 * decides which fields appear below the chip row.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.plaatsen.PlaatsenApi
import nl.wellevik.kampvuur.network.dto.EventPlaceIn
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.PlaatsZoekDialog
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Sectie om het oppikpunt van een activiteit te kiezen: geen, bij een lid
 * thuis, een adres of vrije tekst. Alle soorten gaan via één [EventPlaceIn].
 */
@Composable
fun EventPlaatsSectie(
    place: EventPlaceIn?,
    locatieTekst: String,
    members: List<MemberOut>,
    plaatsenApi: PlaatsenApi,
    onPlaatsChanged: (EventPlaceIn?) -> Unit,
    onLocatieTekstChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both flags are remembered across recompositions. They are reset when this section leaves the
    // composition.
    var showPlaatsZoek by remember { mutableStateOf(false) }
    var showLidKiezer by remember { mutableStateOf(false) }
    // Zonder plaats geldt de standaard 'geen'.
    val kind = place?.kind ?: "geen"

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 'Geen' clears the place to null instead of storing kind "geen". The fallback above
            // maps null back to "geen".
            SoortChip("Geen", kind == "geen") { onPlaatsChanged(null) }
            // The place is not changed here. The kind only becomes "huis" once a member is picked,
            // so cancelling the picker keeps the previous chip selected.
            SoortChip("Bij iemand thuis", kind == "huis") { showLidKiezer = true }
            SoortChip("Adres", kind == "adres") {
                // Switching to 'adres' starts a fresh place seeded with the loose location text,
                // dropping any earlier address and pin. Blank text such as "  " gives a null name.
                onPlaatsChanged(EventPlaceIn("adres", name = locatieTekst.takeIf { it.isNotBlank() }))
            }
            SoortChip("Vrije tekst", kind == "tekst") {
                // The same seeding as for 'adres', so text typed under 'geen' carries over as the
                // description.
                onPlaatsChanged(EventPlaceIn("tekst", name = locatieTekst.takeIf { it.isNotBlank() }))
            }
        }

        // The branch is chosen on the derived kind, so a null place falls through to the else
        // branch.
        when (kind) {
            // Vrije tekst: de naam van de plaats is de hele omschrijving.
            "tekst" -> OutlinedTextField(
                value = place?.name ?: "", onValueChange = { tekst ->
                    onPlaatsChanged(EventPlaceIn("tekst", name = tekst.takeIf { it.isNotBlank() }))
                },
                label = { Text("Oppikpunt") }, placeholder = { Text("Bijv. bij de ingang") },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
            )

            // Thuis van een gezinslid: naam en adres komen uit het profiel van
            // dat lid, dus ze blijven kloppen als hij verhuist.
            "huis" -> {
                // No member matches when memberId is null or that member is not in the list. Then
                // lid is null and the row asks the user to pick someone.
                val lid = members.firstOrNull { it.id == place?.memberId }
                // Tapping the row reopens the member picker so the chosen person can be changed.
                PlaatsRegel(
                    if (lid?.name == null) "Kies bij wie" else "Bij ${lid.name} thuis",
                ) { showLidKiezer = true }
                Text(
                    "Adres en kaart komen uit het profiel van dat lid — dus ze blijven kloppen als hij verhuist.",
                    style = MaterialTheme.typography.bodySmall,
                    color = LocalKampvuurExtraColors.current.dimmedText,
                )
            }

            // Adres zoeken: een naam, wat tekst en een speld.
            "adres" -> {
                // An existing place keeps its address and pin when only the name changes. A new
                // 'adres' place is built only when there is no place yet.
                OutlinedTextField(
                    value = place?.name ?: "", onValueChange = { tekst ->
                        onPlaatsChanged(place?.copy(name = tekst.takeIf { it.isNotBlank() })
                            ?: EventPlaceIn("adres", name = tekst))
                    },
                    label = { Text("Naam") }, placeholder = { Text("Bijv. Sporthal De Wierde") },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                )
                // Because the coordinates are cleared, the pin notice below disappears until a
                // search result sets new coordinates.
                OutlinedTextField(
                    value = place?.address ?: "", onValueChange = { tekst ->
                        val p = place ?: EventPlaceIn("adres")
                        // Een gewijzigd adres laat de speld los.
                        onPlaatsChanged(p.copy(address = tekst.takeIf { it.isNotBlank() }, latitude = null, longitude = null))
                    },
                    label = { Text("Adres") },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { showPlaatsZoek = true }) { Text("Doorzoek OpenStreetMap") }
                    // Only a place chosen in the search dialog sets coordinates here, so this
                    // notice means the pin came from a search result.
                    if (place?.latitude != null) {
                        Text("Speld staat vast",
                            style = MaterialTheme.typography.bodySmall,
                            color = LocalKampvuurExtraColors.current.dimmedText)
                    }
                }
            }

            // 'geen' en onbekende soorten: de losse locatietekst.
            else -> OutlinedTextField(
                value = locatieTekst, onValueChange = onLocatieTekstChanged,
                placeholder = { Text("Oppikpunt") },
                leadingIcon = { Icon(Icons.Filled.Place, contentDescription = null) },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
            )
        }
    }

    // Zoekt een adres op; de gekozen plaats zet ook de speld.
    if (showPlaatsZoek) {
        // The search starts from the most specific known text: the address, then the place name,
        // then the loose location text.
        PlaatsZoekDialog(
            api = plaatsenApi,
            startWaarde = place?.address ?: place?.name ?: locatieTekst,
            onGekozen = { gekozen ->
                val naam = place?.name ?: gekozen.name
                onPlaatsChanged(EventPlaceIn(
                    "adres",
                    name = naam,
                    address = gekozen.address,
                    area = gekozen.area,
                    latitude = gekozen.latitude,
                    longitude = gekozen.longitude,
                ))
                showPlaatsZoek = false
            },
            onSluit = { showPlaatsZoek = false },
        )
    }

    if (showLidKiezer) {
        // The new place holds only the kind and memberId. Name and address are resolved from the
        // member's profile when the section shows it.
        LidKiezerDialog(members = members, onGekozen = { lid ->
            onPlaatsChanged(EventPlaceIn("huis", memberId = lid.id))
            showLidKiezer = false
        }, onDismiss = { showLidKiezer = false })
    }
}

/**
 * Every kind chip renders through the shared KampvuurChip, so selected styling stays consistent.
 */
@Composable
private fun SoortChip(label: String, selected: Boolean, onClick: () -> Unit) = KampvuurChip(label, selected, onClick)

@Composable
private fun PlaatsRegel(label: String, onClick: () -> Unit) {
    // clickable sits before padding, so the padded area is also part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Filled.Place, contentDescription = null)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Kiest het lid bij wie thuis het oppikpunt is. */
@Composable
private fun LidKiezerDialog(
    members: List<MemberOut>,
    onGekozen: (MemberOut) -> Unit,
    onDismiss: () -> Unit,
) {
    // The only button just closes the dialog. A choice is made by tapping a name, and the caller
    // then closes the dialog itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Sluiten") } },
        title = { Text("Bij wie thuis?") },
        text = {
            LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                // The list is capped at 320dp high, so a long member list scrolls inside the
                // dialog. Each row passes its own member to onGekozen.
                items(members) { lid ->
                    Text(lid.name, style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onGekozen(lid) }
                            .padding(vertical = 12.dp))
                }
            }
        },
    )
}
