/*
 * Lets a teacher create student accounts for one class, one name at a time or from a pasted list,
 * and then hand out the new logins. Typed text, mode and dialog flags are local Compose state,
 * while created accounts, failed rows, busy, error and the class name come from
 * LmsAddStudentsViewModel as flows. Input goes to addSingle or, after a confirmation dialog, to
 * addBulk. The created list then feeds the results card, the CSV used by both Share and Save, and
 * the clipboard text. While any account is listed, both back paths open a leave-confirmation
 * dialog instead of popping.
 */
package com.dravedex.app.feature.lms

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.dravedex.app.core.ui.components.CheckRow
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.components.SectionCard
import com.dravedex.app.core.ui.components.SegmentedToggle
import com.dravedex.app.core.ui.components.cwTextFieldColors
import com.dravedex.app.core.ui.theme.CwTheme

/**
 * Add students. PINs are shown only here, once. The parental-consent
 * checkbox starts unchecked and gates account creation.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LmsAddStudentsScreen(nav: NavController, classId: String) {
    // Keying the view model on classId gives each class its own instance in the store owner. The
    // factory passes classId to the constructor, so the instance is bound to that class.
    val vm: LmsAddStudentsViewModel = viewModel(
        key = "lms-add-$classId",
        factory = viewModelFactory { initializer { LmsAddStudentsViewModel(classId) } },
    )
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // values refresh when the screen comes back to the foreground.
    val created by vm.created.collectAsStateWithLifecycle()
    val failed by vm.failed.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val className by vm.className.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // The school code is used in three places: the header card, the CSV and the copied login text.
    val schoolCode = currentSchoolCode()

    // rememberSaveable keeps the mode and both text fields across configuration changes and
    // process recreation.
    var mode by rememberSaveable { mutableIntStateOf(0) } // 0 single, 1 bulk
    var single by rememberSaveable { mutableStateOf("") }
    var bulkText by rememberSaveable { mutableStateOf("") }
    // consent and the two dialog flags use plain remember, so they reset to false whenever the
    // composition is recreated. Consent has to be ticked again after such a reset.
    var consent by remember { mutableStateOf(false) }
    var confirmCreate by remember { mutableStateOf(false) }
    var confirmLeave by remember { mutableStateOf(false) }

    // Keying remember on bulkText means the pasted list is parsed again only when its text
    // changes, not on every recomposition.
    val parsed = remember(bulkText) { LmsUtils.parseBulkNames(bulkText) }
    // The CSV is rebuilt from the created list on each recomposition. Share and Save read this one
    // string, so both always carry the same contents.
    val csv = LmsUtils.studentsCsv(created, schoolCode)

    // CreateDocument opens the system file picker with the MIME type set to text/csv. Its launch
    // input is the suggested file name. The callback receives null when the user cancels, and then
    // nothing is written.
    val saveCsvLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv"),
    ) { uri: Uri? ->
        if (uri != null) {
            // A failed write, or no stream to write to, is reported, so nobody leaves believing
            // the logins were saved. toByteArray encodes as UTF-8.
            try {
                // openOutputStream can return null; the `!!` turns that into an exception, which
                // the catch below reports. `use` closes the stream even if the write throws.
                ctx.contentResolver.openOutputStream(uri)!!.use { it.write(csv.toByteArray()) }
            } catch (e: Exception) {
                // LENGTH_LONG gives the user time to read the suggested fallbacks.
                Toast.makeText(ctx, "The file couldn't be saved. Share or copy the logins instead.", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Leaving with logins still unshared needs an explicit, named choice.
    BackHandler { if (created.isNotEmpty()) confirmLeave = true else nav.popBackStack() }

    // The top bar's back arrow uses the same check as the BackHandler, so the system back and the
    // toolbar back behave the same.
    Scaffold(
        topBar = {
            CwTopBar(
                title = "Add students",
                onBack = { if (created.isNotEmpty()) confirmLeave = true else nav.popBackStack() },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            OfflineBanner()

            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(CwTheme.palette.learn.container)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "School code",
                        color = CwTheme.palette.learn.onContainer,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // A blank school code shows as "-" so the large monospace line is never empty.
                    Text(
                        schoolCode.ifBlank { "-" },
                        color = CwTheme.palette.learn.onContainer,
                        style = MaterialTheme.typography.headlineMedium,
                        fontFamily = FontFamily.Monospace,
                    )
                    Text(
                        "Students need this code to log in.",
                        color = CwTheme.palette.learn.onContainer,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                IconBlob(CwIcons.Key, tone = CwTheme.palette.learn, size = 48.dp, filled = true)
            }

            // The "Adding to" line is hidden while the view model's className is null.
            if (className != null) {
                Text("Adding to: $className", style = MaterialTheme.typography.titleMedium)
            }

            // The toggle's option index maps directly to mode: 0 is "One student", 1 is "Paste
            // list".
            SegmentedToggle(
                options = listOf("One student", "Paste list"),
                selected = mode,
                onSelect = { mode = it },
                icons = listOf(CwIcons.Person, CwIcons.Groups),
            )

            // The card border turns to the success colour once consent is ticked, as a visible cue
            // for the gate.
            CwCard(
                borderColor = if (consent) CwTheme.palette.success.main else CwTheme.palette.cardBorder,
                contentPadding = PaddingValues(12.dp, 4.dp),
            ) {
                // The handler ignores the new checked value and flips consent itself. It also
                // clears any shown error, since the error may have come from missing consent.
                CheckRow(
                    checked = consent,
                    onCheckedChange = { consent = !consent; vm.clearError() },
                    label = LmsUtils.CONSENT_LABEL,
                    description = LmsUtils.CONSENT_NOTE,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            if (mode == 0) {
                // Typing clears the view model error, so a message from an earlier attempt does
                // not linger beside new input.
                CwTextField(
                    value = single,
                    onValueChange = { single = it; vm.clearError() },
                    label = "Student name",
                    capitalization = KeyboardCapitalization.Words,
                    maxLength = LmsUtils.MAX_NAME,
                )
                // The button is gated only on consent, and consent is also passed to addSingle.
                // Checking the name is left to addSingle. The trailing lambda empties the field,
                // and addSingle decides when it runs.
                GradientButton(
                    text = "Add student",
                    onClick = { vm.addSingle(single, consent) { single = "" } },
                    enabled = consent,
                    loading = busy,
                    leadingIcon = CwIcons.PersonAdd,
                )
            } else {
                // The error outline follows the parser's overLimit flag. The count in the
                // supporting text comes from the same parse result.
                OutlinedTextField(
                    value = bulkText,
                    onValueChange = { bulkText = it; vm.clearError() },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    label = { Text("One name per line") },
                    isError = parsed.overLimit,
                    supportingText = { Text("${parsed.names.size} name(s) - max 500 per upload") },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                    colors = cwTextFieldColors(),
                    shape = MaterialTheme.shapes.medium,
                )
                // Bulk creation goes through confirmCreate first, never straight to the view
                // model. The button needs consent, at least one parsed name and no over-limit
                // flag; for example, 0 names or an over-limit paste leaves it disabled.
                GradientButton(
                    text = "Create ${parsed.names.size} account(s)",
                    onClick = { confirmCreate = true },
                    enabled = consent && parsed.names.isNotEmpty() && !parsed.overLimit,
                    loading = busy,
                )
            }
            // bulkText and its parse survive a switch to single mode, so the mode check keeps the
            // limit message from showing under the single-name field.
            if (parsed.overLimit && mode == 1) {
                Text(
                    LmsUtils.MSG_MAX_BULK,
                    color = MaterialTheme.colorScheme.error,
                )
            }

            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // Results
            if (created.isNotEmpty() || failed.isNotEmpty()) {
                // The card appears when either list is non-empty. With 0 created and 3 failed, it
                // reads "Created (0)" and lists only the skipped rows.
                SectionCard(title = "Created (${created.size})") {
                    NoticeCard(
                        text = "Logins are shown only once. Share or save them now, " +
                            "before you leave this screen.",
                        tone = CwTheme.palette.danger,
                        icon = CwIcons.Info,
                    )
                    // Each row pairs the display name and @username with the PIN. This is the only
                    // on-screen copy of the PIN.
                    created.forEach { c ->
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 2.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(c.name, style = MaterialTheme.typography.titleSmall)
                                Text(
                                    "@${c.username}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            Text(
                                c.pin,
                                fontFamily = FontFamily.Monospace,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                    }
                    // The export buttons need at least one created account; failed rows alone give
                    // nothing to export.
                    if (created.isNotEmpty()) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Share and Save both use csvFileName(className) as the suggested name
                            // and carry the same CSV string.
                            CwButton(
                                text = "Share CSV",
                                onClick = { shareText(ctx, csv, LmsUtils.csvFileName(className)) },
                                style = CwButtonStyle.Tonal,
                                leadingIcon = CwIcons.Share,
                                height = 48.dp,
                                fullWidth = false,
                            )
                            CwButton(
                                text = "Save file",
                                onClick = { saveCsvLauncher.launch(LmsUtils.csvFileName(className)) },
                                style = CwButtonStyle.Tonal,
                                leadingIcon = CwIcons.Save,
                                height = 48.dp,
                                fullWidth = false,
                            )
                            // Copy uses credentialText rather than the CSV, so the clipboard gets
                            // a different format built from the same accounts and school code.
                            CwButton(
                                text = "Copy all logins",
                                onClick = {
                                    clipboard.setText(
                                        AnnotatedString(
                                            LmsUtils.credentialText(created, schoolCode),
                                        ),
                                    )
                                },
                                style = CwButtonStyle.Ghost,
                                leadingIcon = CwIcons.Copy,
                                height = 48.dp,
                                fullWidth = false,
                            )
                        }
                    }
                    // Blank names show as "(blank)" so the skipped row still has a visible label
                    // before its error text.
                    if (failed.isNotEmpty()) {
                        Text(
                            "${failed.size} row(s) skipped",
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                        failed.forEach { f ->
                            Text(
                                "${f.name.ifBlank { "(blank)" }}: ${f.error}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }

    // onConfirm clears the flag before calling addBulk, so the dialog closes at once. The names
    // sent are the current parse. If the callback empties bulkText, the keyed remember re-parses
    // to an empty list and the count drops to zero.
    if (confirmCreate) {
        ConfirmDialog(
            title = "Create accounts?",
            message = "Create ${parsed.names.size} student account(s)" +
                (if (className != null) " in \"$className\"" else "") + "?",
            confirmText = "Create",
            onConfirm = {
                confirmCreate = false
                vm.addBulk(parsed.names, consent) { bulkText = "" }
            },
            onDismiss = { confirmCreate = false },
        )
    }
    // Only the explicit Leave choice pops the back stack; dismissing keeps the user on the screen
    // with the logins still visible.
    if (confirmLeave) {
        ConfirmDialog(
            title = "Leave this screen?",
            message = "The PINs are shown only once. Make sure you have shared or saved them.",
            confirmText = "Leave",
            onConfirm = { confirmLeave = false; nav.popBackStack() },
            onDismiss = { confirmLeave = false },
        )
    }
}
