/*
 * Shows a modal bottom sheet that turns a date poll into agenda appointments. All form state lives
 * in remembered locals seeded from the poll. Tapping confirm hands a snapshot of that state to
 * onConfirm and then hides the sheet. Cancel, confirm and an outside dismiss all go through
 * closeSheet, which lets the hide animation finish before onDismiss runs. Private helpers draw the
 * option checklist, which is a flat column for short polls and a month-grouped lazy list for long
 * ones, plus the radio-style rows used for the mode and location choices.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation
import nl.wellevik.kampvuur.ui.theme.fredoka

/**
 * Collects the caller's choices and reports them through onConfirm. The mode argument is one of
 * the two literals set below, "per_datum" or "doorlopend". Title and description arrive trimmed,
 * or as null when blank. The location comes from resolveToEventLocation using the current radio
 * choice and custom text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConvertToEventSheet(
    poll: DatePollDto,
    onDismiss: () -> Unit,
    onConfirm: (
        chosen: List<Int>,
        mode: String,
        title: String?,
        location: DatePollToEventLocation,
        description: String?,
        openSignup: Boolean,
        isLan: Boolean,
        inviteVoters: Boolean,
        closePoll: Boolean,
    ) -> Unit,
) {
    // Holds a Set of option ids, which the toggle handler below replaces with a new set on every
    // change. Because remember has no key, this and the other fields keep their values if a
    // different poll is passed while the sheet stays composed.
    var selectedOptionIds by remember { mutableStateOf(defaultSelectedOptionIds(poll.options)) }
    // A plain string, and the two ModeOption rows below are the only places that change it.
    var mode by remember { mutableStateOf("per_datum") }
    var title by remember { mutableStateOf("") }
    // The literal true passed here is also passed to shouldShowLocationChoice and
    // resolveToEventLocation, so the three calls must stay in step.
    var locationChoice by remember { mutableStateOf(defaultLocationChoice(true, poll.location)) }
    var customLocationText by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var openSignup by remember { mutableStateOf(true) }
    // Starts from the poll's own LAN flag, while the other toggles start from fixed defaults.
    var isLan by remember { mutableStateOf(poll.isLan) }
    var inviteVoters by remember { mutableStateOf(true) }
    var closePoll by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Calls onDismiss in invokeOnCompletion, so it runs after hide() completes or its coroutine is
    // cancelled. The caller can then remove the sheet without cutting off the slide-out animation.
    fun closeSheet() {
        scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
    }

    ModalBottomSheet(
        onDismissRequest = { closeSheet() },
        sheetState = sheetState,
        shape = SheetShape,
        scrimColor = SheetScrimColor,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = { closeSheet() }) { Text("Annuleren") }
                Text(
                    text = "Naar agenda",
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = fredoka,
                    textAlign = TextAlign.Center,
                )
                // onConfirm is called before closeSheet, so it receives the values as they were at
                // the moment of the tap. For example, a title of "  Kamp  " is sent as "Kamp", and
                // a title of "   " is sent as null.
                TextButton(
                    onClick = {
                        onConfirm(
                            selectedOptionIds.toList(),
                            mode,
                            title.trim().ifBlank { null },
                            resolveToEventLocation(true, locationChoice, customLocationText),
                            description.trim().ifBlank { null },
                            openSignup,
                            isLan,
                            inviteVoters,
                            closePoll,
                        )
                        closeSheet()
                    },
                    enabled = selectedOptionIds.isNotEmpty(),
                ) { ConfirmLabel(selectedOptionIds) }
            }
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            ) {
                SectionLabel("WELKE DATUMS GAAN DOOR")
                OptionCheckList(poll.options, selectedOptionIds) { optionId ->
                    selectedOptionIds = if (optionId in selectedOptionIds) {
                        selectedOptionIds - optionId
                    } else {
                        selectedOptionIds + optionId
                    }
                }

                SectionLabel("VORM", topPadding = 20.dp)
                ModeOption(
                    selected = mode == "per_datum",
                    onSelect = { mode = "per_datum" },
                    title = "Eén afspraak per datum",
                    subtitle = "Een reeks avonden — per keer los aanmelden",
                )
                ModeOption(
                    selected = mode == "doorlopend",
                    onSelect = { mode = "doorlopend" },
                    title = "Eén doorlopende afspraak",
                    subtitle = "Van de vroegste tot de laatste datum — één keer aanmelden voor het geheel",
                )

                SectionLabel("DE AFSPRAAK", topPadding = 20.dp)
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Titel") },
                    placeholder = { TitlePlaceholder(poll) },
                    singleLine = true,
                )
                // When the helper hides the location radios, the custom field below can still
                // appear if defaultLocationChoice started out as CUSTOM. It then gets 10dp top
                // padding instead of 8dp.
                val showLocationChoice = shouldShowLocationChoice(true, poll.location)
                if (showLocationChoice) {
                    ModeOption(
                        selected = locationChoice == LocationChoice.INHERIT,
                        onSelect = { locationChoice = LocationChoice.INHERIT },
                        title = "Zelfde als de prikker",
                        subtitle = poll.location ?: "",
                    )
                    ModeOption(
                        selected = locationChoice == LocationChoice.CUSTOM,
                        onSelect = { locationChoice = LocationChoice.CUSTOM },
                        title = "Andere plek",
                        subtitle = "Zelf een plek intikken",
                    )
                    ModeOption(
                        selected = locationChoice == LocationChoice.NONE,
                        onSelect = { locationChoice = LocationChoice.NONE },
                        title = "Geen locatie",
                        subtitle = "Ook al had de prikker er wel een",
                    )
                }
                if (locationChoice == LocationChoice.CUSTOM) {
                    OutlinedTextField(
                        value = customLocationText,
                        onValueChange = { customLocationText = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = if (showLocationChoice) 8.dp else 10.dp),
                        label = { Text("Locatie") },
                        singleLine = true,
                    )
                }
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                        .defaultMinSize(minHeight = 64.dp),
                    label = { Text("Omschrijving") },
                )
                WhenRow("Open voor iedereen om zich aan te melden") {
                    WhenToggle(value = openSignup, onChange = { openSignup = it })
                }
                WhenRow("Dit gaat over een LAN") {
                    WhenToggle(value = isLan, onChange = { isLan = it })
                }
                // Checked again on every recomposition, so the warning appears or disappears as
                // soon as the LAN toggle or the mode changes.
                if (shouldWarnLanPerDatum(isLan, mode)) {
                    Text(
                        text = "Let op: elke afspraak met dit vinkje maakt een eigen LAN-party " +
                            "aan. Bij meerdere datums levert dat evenzoveel party's op — " +
                            "meestal wil je dit vinkje alleen bij \"Eén doorlopende afspraak\".",
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 11.sp,
                    )
                }
                WhenRow("Stemmers uitnodigen") {
                    WhenToggle(value = inviteVoters, onChange = { inviteVoters = it })
                }
                Text(
                    text = "Wie \"ik kan\" had aangevinkt komt erop als uitgenodigd, niet als aangemeld.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
                // The close toggle is shown only for polls that are still open. For a closed poll,
                // closePoll stays at its default of false.
                if (poll.closedAt == null) {
                    WhenRow("Prikker meteen sluiten") {
                        WhenToggle(value = closePoll, onChange = { closePoll = it })
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
private fun OptionCheckList(
    options: List<DatePollOptionDto>,
    selectedIds: Set<Int>,
    onToggle: (Int) -> Unit,
) {
    // Up to 8 options are shown in a plain Column. With 9 or more, the list becomes a
    // height-capped LazyColumn with month headers, so it scrolls inside the outer scrolling form.
    if (options.size <= 8) {
        Column {
            for (o in options) {
                OptionCheckRow(o, o.id in selectedIds, onToggle)
            }
        }
    } else {
        // Lange lijsten: per maand gegroepeerd in een begrensde, scrollbare lijst.
        val groups = remember(options) { groupDatePollOptionsByMonth(options) }
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = DatePollLongListMaxHeight),
        ) {
            for ((monthKey, monthOptions) in groups) {
                // Header keys are strings with a prefix, while option rows are keyed by their
                // integer id. The two kinds of key therefore never collide inside the LazyColumn.
                item(key = "header-$monthKey") { groupHeader(monthKey) }
                items(monthOptions, key = { it.id }) { o ->
                    OptionCheckRow(o, o.id in selectedIds, onToggle)
                }
            }
        }
    }
}

@Composable
private fun OptionCheckRow(
    option: DatePollOptionDto,
    checked: Boolean,
    onToggle: (Int) -> Unit,
) {
    // The whole row is the click target, with a minimum height of 44dp. Tapping it reports the
    // option id to onToggle, and the caller decides whether to add or remove that id.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 44.dp)
            .clickable { onToggle(option.id) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onCheckedChange makes the checkbox display-only, so the row's clickable is the
        // single handler and a tap is not counted twice.
        Checkbox(checked = checked, onCheckedChange = null)
        Text(
            text = option.formattedDateWithTime(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 4.dp),
            fontSize = 13.5.sp,
        )
        // Shows how many members marked this date as available.
        Text(
            text = "${option.availableMemberIds.size} kon",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
        )
    }
}

@Composable
private fun ModeOption(
    selected: Boolean,
    onSelect: () -> Unit,
    title: String,
    subtitle: String,
) {
    // Because background comes before padding in the chain, the highlight covers the 8dp padding
    // as well. The clickable is also applied before the padding, so the whole padded area responds
    // to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .background(
                if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
                RoundedCornerShape(10.dp),
            )
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The RadioButton has a null onClick, so selection goes only through the row's onSelect.
        // The visual state comes entirely from the selected parameter.
        RadioButton(selected = selected, onClick = null)
        Column(modifier = Modifier.padding(start = 6.dp)) {
            Text(text = title, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Only the top corners are rounded, because the sheet is anchored to the bottom edge.
 */
private val SheetShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
private val SheetScrimColor = Color(0xA8_0A_07_06)
