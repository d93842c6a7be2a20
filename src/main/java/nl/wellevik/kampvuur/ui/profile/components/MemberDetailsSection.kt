/*
 * Shows a member's optional birthdate and home address on the profile screen, taken from a
 * nullable MemberDetailsOut. The public composable decides what to show, then hands the birthdate
 * and age to a tinted row and the address to a card. The address card puts a map above the text
 * lines only when coordinates exist. A route button sits beside the text.
 */
package nl.wellevik.kampvuur.ui.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.AddressOut
import nl.wellevik.kampvuur.network.dto.BirthdateOut
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut
import nl.wellevik.kampvuur.ui.common.PlaceMapSnippet
import nl.wellevik.kampvuur.ui.common.PlacePin
import nl.wellevik.kampvuur.ui.common.RouteButton

/**
 * Extra member info: birthdate (day.month plus age) and an address card with an optional map.
 * Renders nothing when the member has neither.
 */
@Composable
fun MemberDetailsSection(
    out: MemberDetailsOut?,
    modifier: Modifier = Modifier,
) {
    val address = out?.address
    val birthdate = out?.birthdate
    // A null out leaves both values null, so the section label is skipped as well as the rows.
    if (address == null && birthdate == null) return

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(11.dp)) {
        SectionLabel("Over jou")
        // Age is read only here, so an age with no birthdate is never shown.
        if (birthdate != null) BirthdateRow(birthdate, out?.age)
        if (address != null) AddressCard(address)
    }
}

/**
 * The row takes its colours from the MaterialTheme surfaceVariant pair, unlike the address card,
 * which uses fixed colours.
 */
@Composable
private fun BirthdateRow(out: BirthdateOut, age: Int?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Cake,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Age 34 appends " · 34 jaar" to the formatted date, and a null age appends nothing.
        Text(
            text = formatBirthdate(out.day, out.month) + (age?.let { " · $it jaar" } ?: ""),
            modifier = Modifier.padding(start = 11.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )
    }
}

/**
 * Clip and border share the same 14.dp shape, so the map corners stay inside the outline.
 */
@Composable
private fun AddressCard(address: AddressOut) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(AddressCardBackground)
            .border(BorderStroke(1.dp, AddressCardBorder), RoundedCornerShape(14.dp)),
    ) {
        val lat = address.latitude
        val lng = address.longitude
        // Both coordinates must be non-null for the map. If either is missing, the map is skipped
        // and only the text row is drawn.
        if (lat != null && lng != null) {
            PlaceMapSnippet(latitude = lat, longitude = lng) {
                // If the city is null, the pin is labelled "Thuis".
                PlacePin(address.city ?: "Thuis") {
                    Icon(imageVector = Icons.Filled.Home, contentDescription = null)
                }
            }
        }
        // weight(1f) lets the text column fill the leftover width, which keeps RouteButton at the
        // end of the row.
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                address.street?.let { Text(text = it, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
                // postalCode "1234 AB" with city null gives "1234 AB". If both are null, the
                // joined string is empty, takeIf drops it and no line is drawn.
                listOfNotNull(address.postalCode, address.city).joinToString(" ").takeIf { it.isNotBlank() }
                    ?.let { Text(text = it, color = AddressMuted, fontSize = 11.5.sp) }
                address.country?.let { Text(text = it, color = AddressMuted, fontSize = 11.5.sp) }
                address.note?.let { Text(text = it, color = AddressMuted, fontSize = 11.5.sp, fontStyle = FontStyle.Italic) }
            }
            // lat and lng are passed on even when null.
            RouteButton(latitude = lat, longitude = lng)
        }
    }
}

/**
 * These fixed colours do not follow the theme.
 */
private val AddressCardBackground = Color(0xFF2E2119)
private val AddressCardBorder = Color(0xFF4A2A1C)
private val AddressMuted = Color(0xFF7A6657)
