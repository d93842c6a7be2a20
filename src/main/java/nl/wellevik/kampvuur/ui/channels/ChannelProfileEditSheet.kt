/*
 * Shows a modal bottom sheet for editing a channel's icon and description, and also its name, list
 * position and voice flag when isAdmin is true. Each field keeps its own remembered state seeded
 * from the parameters. On every recomposition the length and range checks are recomputed from that
 * state, and they decide whether the save button is enabled. Saving passes every value to onSave
 * in one call, with null for the admin-only values when the user is not an admin. While saving is
 * true, both buttons are disabled and the save button shows a spinner.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Bottom sheet waarmee een kanaal-profiel bewerkt kan worden.
 * Velden die alleen voor beheerders zijn worden alleen getoond als [isAdmin] true is.
 *
 * Annuleren roept alleen [onDismiss] aan; opslaan geeft alle waarden in één keer door aan [onSave].
 */
@Composable
fun ChannelProfileEditSheet(
    description: String?,
    icon: String?,
    isAdmin: Boolean,
    initialName: String,
    hasVoice: Boolean,
    position: Int,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (newDescription: String, newIcon: String, newName: String?, newHasVoice: Boolean?, newPosition: Int?) -> Unit,
) {
    // remember has no keys, so the fields are seeded only on first composition and later parameter
    // changes do not reset them while the sheet stays composed; a null description or icon becomes
    // "", so onSave always receives non-null strings for both.
    var newDescription by remember { mutableStateOf(description ?: "") }
    var newIcon by remember { mutableStateOf(icon ?: "") }
    var newName by remember { mutableStateOf(initialName) }
    var newHasVoice by remember { mutableStateOf(hasVoice) }
    // Position is held as text so the field can briefly contain partial input such as "" or "-";
    // it is parsed below.
    var newPosition by remember { mutableStateOf(position.toString()) }

    // This limit applies to every user, not only admins; for example 201 characters gives true and
    // disables saving.
    val descTooLong = newDescription.length > DESCRIPTION_MAX_LENGTH
    // This is always false for non-admins, whose name field is hidden. Whitespace-only input such
    // as "   " counts as blank. The length check measures the untrimmed text.
    val nameInvalid = isAdmin && (newName.isBlank() || newName.length > NAME_MAX_LENGTH)
    // toIntOrNull yields null for "", "-", "1.5" or digits beyond Int range; "12" gives 12.
    val positionInt = newPosition.toIntOrNull()
    // The bounds are inclusive: "-999" is accepted and "-1000" is rejected.
    val positionInvalid = isAdmin && (positionInt == null || positionInt < POSITION_MIN || positionInt > POSITION_MAX)
    // Any single failing check, or a save already in progress, disables the save button.
    val saveDisabled = saving || descTooLong || nameInvalid || positionInvalid

    // Back, a scrim tap or a swipe-down calls onDismiss through this path, which does not check
    // saving the way the cancel button does.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(
                text = "Kanaal bewerken",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 12.dp),
            )

            // Pictogram veld — publiek, iedereen mag wijzigen.
            OutlinedTextField(
                value = newIcon,
                onValueChange = { newIcon = it },
                label = { Text("Pictogram (emoji of ':naam:')") },
                placeholder = { Text("🔥") },
                supportingText = { Text("Leeg laten voor geen pictogram") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            // The counter is always visible; once over the limit it gains a prefix, for example
            // "Maximaal 200 tekens (205/200)".
            OutlinedTextField(
                value = newDescription,
                onValueChange = { newDescription = it },
                label = { Text("Beschrijving") },
                placeholder = { Text("Waar gaat dit kanaal over?") },
                supportingText = {
                    val msg = if (descTooLong) {
                        "Maximaal $DESCRIPTION_MAX_LENGTH tekens (${newDescription.length}/$DESCRIPTION_MAX_LENGTH)"
                    } else {
                        "${newDescription.length}/$DESCRIPTION_MAX_LENGTH"
                    }
                    Text(msg)
                },
                isError = descTooLong,
                singleLine = false,
                maxLines = 4,
                minLines = 2,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
            )

            // The admin fields are composed only when isAdmin is true; their state still exists
            // for other users, but the save handler never sends it.
            if (isAdmin) {
                HorizontalDivider(modifier = Modifier.padding(top = 16.dp, bottom = 12.dp))
                Text(
                    text = "ALLEEN VOOR BEHEERDERS",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 8.dp),
                )

                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    label = { Text("Kanaalnaam") },
                    supportingText = {
                        Text("${newName.length}/$NAME_MAX_LENGTH")
                    },
                    isError = nameInvalid,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                // The field accepts any text; non-numeric or out-of-range input only sets the
                // error state through positionInvalid.
                OutlinedTextField(
                    value = newPosition,
                    onValueChange = { newPosition = it },
                    label = { Text("Volgorde in de kanalenlijst") },
                    supportingText = {
                        Text("Lager = hoger in de lijst ($POSITION_MIN..$POSITION_MAX)")
                    },
                    isError = positionInvalid,
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = "Met spraak",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Switch(
                        checked = newHasVoice,
                        onCheckedChange = { newHasVoice = it },
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDismiss, enabled = !saving) { Text("Annuleren") }
                // Only the name is trimmed before it is sent; the description and icon go out as
                // typed. For admins positionInt is non-null here, because a null value makes
                // positionInvalid true and disables the button.
                Button(
                    onClick = {
                        onSave(
                            newDescription,
                            newIcon,
                            if (isAdmin) newName.trim() else null,
                            if (isAdmin) newHasVoice else null,
                            if (isAdmin) positionInt else null,
                        )
                    },
                    modifier = Modifier.padding(start = 8.dp),
                    enabled = !saveDisabled,
                ) {
                    // The spinner replaces the label, so the button stays the same kind of control
                    // while a save is in progress.
                    if (saving) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text("Opslaan")
                    }
                }
            }
        }
    }
}

/**
 * Limits are compared with String.length, which counts UTF-16 code units, so one emoji can count
 * as two characters.
 */
private const val DESCRIPTION_MAX_LENGTH = 200
private const val NAME_MAX_LENGTH = 40
// Toegestaan bereik voor de volgorde van het kanaal.
private const val POSITION_MIN = -999
/**
 * The same bounds are shown to the user in the position field's supporting text.
 */
private const val POSITION_MAX = 999
