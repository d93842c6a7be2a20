/*
 * Shows a modal dialog where the user either picks a tag from a supplied catalog or creates one
 * from the typed text. The only state the dialog owns is the query text. Each edit recomposes the
 * dialog, recomputing the filtered list and the create flag. The sorted catalog is recomputed only
 * when a different catalog arrives. All three selection paths (keyboard Done, the create row and
 * an unpicked catalog row) call onTagChosen before onDismiss, so the caller receives the tag
 * before being asked to close. TagRow and CreateTagRow only draw rows and forward clicks.
 */
package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.tags.TagCount

/**
 * Searchable tag picker dialog.
 *
 *  - Top: free-text search with a "create" row when the typed tag can be
 *    created as a new one.
 *  - Below: scrollable list of matching tags from the catalog.
 *  - Tags already on the track are shown muted and are not tap-targets.
 *
 * The picker does no catalog loading; the caller hands the [TagCount] list in.
 */
@Composable
fun TagPickerDialog(
    /** Tags already on the track — picked rows are visually muted + non-clickable. */
    existingTags: List<String>,
    /** Full tag catalog; sorted and filtered by the dialog itself. */
    catalog: List<TagCount>,
    onDismiss: () -> Unit,
    onTagChosen: (String) -> Unit,
) {
    // The query survives recomposition through remember but is reset when the dialog leaves
    // composition, so reopening it starts with an empty search.
    var query by remember { mutableStateOf("") }
    // Keyed on catalog, so sorting runs once per catalog rather than on every keystroke. remember
    // compares keys by equality, so a new but equal list reuses the previous result.
    val sorted = remember(catalog) { sortTagCatalog(catalog) }
    // Keyed on both the sorted list and the query, so filtering reruns on each edit and whenever
    // the sorted catalog changes.
    val filtered = remember(sorted, query) { filterTagCatalog(sorted, query) }
    // The trimmed text is what the create paths hand to onTagChosen, so surrounding spaces never
    // reach the caller. For example, typing "  bos " creates "bos".
    val trimmed = query.trim()
    // canCreateTag receives the raw query, not the trimmed one. Both the create row and the Done
    // key are gated on this single flag.
    val canCreate = canCreateTag(sorted, query)

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(420.dp),
            shape = MaterialTheme.shapes.large,
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text("Zoek of maak een tag…") },
                    leadingIcon = { Icon(imageVector = Icons.Filled.Search, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            if (canCreate) {
                                // Pressing Done does nothing unless creation is allowed. The
                                // handler is rebuilt on each recomposition, so it reads the
                                // current trimmed text and flag.
                                onTagChosen(trimmed)
                                onDismiss()
                            }
                        }
                    ),
                    singleLine = true,
                )

                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = 12.dp),
                ) {
                    // The create row comes first with a fixed key, so it stays at the top of the
                    // list.
                    if (canCreate) {
                        item(key = "__create__") {
                            CreateTagRow(
                                tag = trimmed,
                                onClick = {
                                    onTagChosen(trimmed)
                                    onDismiss()
                                },
                            )
                        }
                    }

                    // The empty message appears only when nothing matches and nothing can be
                    // created. When creation is possible, the create row replaces it even if there
                    // are no matches.
                    if (filtered.isEmpty() && !canCreate) {
                        item(key = "__empty__") {
                            Text(
                                text = "Geen tags gevonden",
                                modifier = Modifier.padding(16.dp),
                                color = Color.Gray,
                            )
                        }
                    }

                    // Rows are keyed by tag text, so they keep their identity while the filter
                    // changes. LazyColumn requires unique keys, so the filtered list must not
                    // contain the same tag twice.
                    items(
                        items = filtered,
                        key = { it.tag },
                    ) { row ->
                        val picked = isTagAlreadyOnTrack(existingTags, row.tag)
                        TagRow(
                            row = row,
                            picked = picked,
                            onClick = {
                                if (!picked) {
                                    // This guard repeats TagRow's disabled clickable, so a picked
                                    // tag is never reported even if the row's click handling
                                    // changes.
                                    onTagChosen(row.tag)
                                    onDismiss()
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TagRow(row: TagCount, picked: Boolean, onClick: () -> Unit) {
    // Only the tag name switches to the muted color when picked. The count always uses the muted
    // color.
    val textColor = if (picked) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
    // Clicks are disabled for picked rows, which also removes the ripple, so the muted rows give
    // no touch feedback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !picked, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = row.tag, color = textColor, fontSize = 14.sp)
        Text(text = row.aantal.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}

@Composable
private fun CreateTagRow(tag: String, onClick: () -> Unit) {
    // Background and clickable sit before padding, so both the highlight and the touch area cover
    // the full row, including its padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        // The typed tag is passed as a format argument to the string resource, so the resource
        // decides where the tag appears in the label.
        Text(
            text = stringResource(R.string.tag_picker_create, tag),
            modifier = Modifier.padding(start = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
