/*
 * Builds the Compose screens for privacy choices, data export, profile details and grievance
 * requests, plus two cards other screens can embed. LegalLinksCard and PrivacyActions only
 * navigate to routes. ConsentScreen, ExportScreen and ProfileDetailsScreen each collect a view
 * model's ui state, render from it and send taps back to that view model. GrievanceScreen instead
 * keeps its form in remembered local state and hands those state holders to submitGrievance on a
 * coroutine. All four screens render inside PrivacyPage, which supplies the top bar with back
 * navigation and the scrolling column.
 */
package com.dravedex.app.feature.privacy

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.net.models.ProfileUpdateRequest
import com.dravedex.app.core.ui.components.ActionRow
import com.dravedex.app.core.ui.components.CheckRow
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.SectionCard
import com.dravedex.app.core.ui.theme.CwTheme
import kotlinx.coroutines.launch


/**
 * Kept as one top-level lambda so the same content instance is reused for the Share instead button
 * on every recomposition of ExportScreen.
 */
private val shareInsteadContent: @Composable RowScope.() -> Unit = {
    CwIconView(CwIcons.Share, null, size = 18.dp)
    Spacer(Modifier.width(6.dp))
    Text("Share instead")
}

/**
 * Label slot for the message field in GrievanceScreen, held as a single top-level instance like
 * the share button content.
 */
private val describeRequestContent: @Composable () -> Unit = {
    Text("Describe your request")
}

/** The legal pages ([LEGAL_LINKS]) opened in the app, and the operator's details. */
@Composable
fun LegalLinksCard(nav: NavController) {
    SectionCard(title = "Legal") {
        // Each link becomes a row that opens its path in the in-app web route, with the link title
        // as the page title.
        LEGAL_LINKS.forEach { link ->
            ActionRow(link.title, { nav.navigate(Routes.web(link.path, link.title)) }, leadingContent = CwIcons.Policy, accent = CwTheme.palette.neutral)
        }
        // The operator line sits below the links, in muted small text.
        Text(LegalEntity.LINE, style = MaterialTheme.typography.bodySmall, color = CwTheme.palette.muted)
    }
}

/**
 * The privacy & data rows: privacy choices, profile details, download my data and delete account;
 * [notice] adds the Privacy Notice, [actionsVisible] the grievance and data-request form.
 */
@Composable
fun PrivacyActions(nav: NavController, actionsVisible: Boolean, notice: Boolean) {
    val palette = CwTheme.palette
    // Zero spacing lets the action rows sit flush against each other inside the card.
    CwCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(0.dp)) {
        // Only when notice is true does the Privacy Notice row open the list; the other rows keep
        // their order either way.
        if (notice) {
            ActionRow("Privacy Notice", { nav.navigate(Routes.web("/privacy/", "Privacy Notice")) }, leadingContent = CwIcons.Policy, accent = palette.neutral)
        }
        ActionRow("Privacy choices", { nav.navigate("privacy/consent") }, leadingContent = CwIcons.Privacy, accent = palette.ai)
        ActionRow("Profile details", { nav.navigate("privacy/profile") }, leadingContent = CwIcons.Person, accent = palette.learn)
        ActionRow("Download my data", { nav.navigate("privacy/export") }, leadingContent = CwIcons.Download, accent = palette.progress)
        // The grievance row is hidden unless actionsVisible is true, so Delete my account then
        // follows Download my data directly.
        if (actionsVisible) {
            ActionRow("Grievance & data requests", { nav.navigate(Routes.grievance("grievance")) }, leadingContent = CwIcons.Gavel, accent = palette.neutral)
        }
        ActionRow("Delete my account", { nav.navigate("settings/delete-account") }, leadingContent = CwIcons.Delete, accent = palette.danger)
    }
}

/** A screen of this package: top bar with back, then [content] in a scrolling column. */
@Composable
private fun PrivacyPage(nav: NavController, title: String, content: @Composable () -> Unit) {
    // Back pops this screen off the navigation stack rather than navigating to a fixed route.
    Scaffold(topBar = { CwTopBar(title, onBack = { nav.popBackStack() }) }) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) { content() }
    }
}

/** Privacy choices: each purpose with its tick box, then Save (and "Ask my parent" when a parent must decide). */
@Composable
fun ConsentScreen(nav: NavController) {
    val vm: ConsentViewModel = viewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val consent = ui.consent
    PrivacyPage(nav, "Privacy choices") {
        // Branch order matters: an error only shows the error state while no consent is loaded, so
        // once consent has loaded, a later ui.error does not replace the form.
        when {
            // The !! is needed because ui is a delegated property, so the null check above does
            // not smart-cast it.
            consent == null && ui.error != null -> ErrorState(ui.error!!, ConsentLoadRef(vm))
            consent == null -> LoadingState()
            else -> {
                NoticeCard(PrivacyLogic.basisText(consent.basis), tone = CwTheme.palette.ai, icon = CwIcons.Privacy)
                // A box is ticked when its purpose key is in ui.wanted, and each tap goes through
                // vm.toggle instead of changing local state.
                consent.purposes.forEach { p ->
                    CheckRow(p.key in ui.wanted, { vm.toggle(p.key) }, p.label, p.description)
                }
                // The same card shows success or failure, coloured by messageOk.
                ui.message?.let { NoticeCard(it, tone = if (ui.messageOk) CwTheme.palette.success else CwTheme.palette.danger) }
                if (ui.needsParent) CwButton("Ask my parent", ConsentAskParentRef(vm), loading = ui.saving)
                // Save stays disabled until ui.dirty is true, and both buttons share the ui.saving
                // spinner.
                CwButton("Save", ConsentSaveRef(vm), enabled = ui.dirty, loading = ui.saving)
            }
        }
    }
}

/** Download my data: the server's JSON saved as [PrivacyLogic.EXPORT_FILE], or shared. */
@Composable
fun ExportScreen(nav: NavController) {
    val vm: ExportViewModel = viewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // A null uri means the user dismissed the file picker, so nothing is written and nothing
    // changes.
    val saver = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val json = vm.ui.value.json
        if (uri != null && json != null) {
            // A failed write says so and keeps the data for "Share instead".
            try {
                // A null output stream throws at !! and lands in the catch below like any write
                // failure; use closes the stream, and toByteArray encodes the JSON as UTF-8.
                context.contentResolver.openOutputStream(uri)!!.use { it.write(json.toByteArray()) }
                vm.done("Saved as ${PrivacyLogic.EXPORT_FILE}.")
            } catch (e: Exception) {
                Toast.makeText(context, "The file couldn't be saved. Use Share instead.", Toast.LENGTH_LONG).show()
            }
        }
    }
    PrivacyPage(nav, "Download my data") {
        Text("A copy of your account, progress, consent and requests as a JSON file.", style = MaterialTheme.typography.bodyMedium)
        // Fetch runs first, and only its callback opens the save picker, suggesting
        // PrivacyLogic.EXPORT_FILE as the file name.
        CwButton("Download my data", { vm.fetch { saver.launch(PrivacyLogic.EXPORT_FILE) } }, leadingIcon = CwIcons.Download, loading = ui.busy)
        // The share button appears only while fetched JSON is held; it sends the whole JSON as
        // plain intent text through a chooser, then calls vm.clear().
        ui.json?.let { json ->
            OutlinedButton(onClick = {
                val send = Intent(Intent.ACTION_SEND).setType("application/json")
                    .putExtra(Intent.EXTRA_SUBJECT, PrivacyLogic.EXPORT_FILE).putExtra(Intent.EXTRA_TEXT, json)
                context.startActivity(Intent.createChooser(send, null))
                vm.clear()
            }, content = shareInsteadContent)
        }
        // Errors and the saved confirmation come from separate fields, so both cards can be
        // visible at once.
        ui.error?.let { NoticeCard(it, tone = CwTheme.palette.danger, icon = CwIcons.Error) }
        ui.savedTo?.let { NoticeCard(it, tone = CwTheme.palette.success, icon = CwIcons.CheckCircle) }
    }
}

/** The account's stored details; name, phone and the parent's details can be changed. */
@Composable
fun ProfileDetailsScreen(nav: NavController) {
    val vm: ProfileViewModel = viewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    PrivacyPage(nav, "Profile details") {
        val p = ui.profile
        if (p == null) {
            // The !! is needed because ui is delegated and cannot be smart-cast, and the early
            // return below keeps the form from rendering until a profile exists.
            if (ui.error != null) ErrorState(ui.error!!, ProfileLoadRef(vm)) else LoadingState()
            return@PrivacyPage
        }
        // Keyed on the profile, so the editable fields reset to the server values whenever a
        // different profile value arrives but keep the user's edits across ordinary
        // recompositions.
        var name by remember(p) { mutableStateOf(p.name) }
        var phone by remember(p) { mutableStateOf(p.phone) }
        var parentName by remember(p) { mutableStateOf(p.parentName) }
        var parentEmail by remember(p) { mutableStateOf(p.parentEmail) }
        SectionCard {
            // Read-only fields are listed only when non-blank, so a profile with an empty grade
            // shows no Grade line.
            listOf("Email" to p.email, "Username" to p.username, "Role" to p.role, "School" to p.schoolName,
                "Grade" to p.grade, "Date of birth" to p.dob).filter { it.second.isNotBlank() }
                .forEach { (k, v) -> Text("$k: $v", style = MaterialTheme.typography.bodyMedium) }
        }
        CwTextField(name, { name = it }, "Name")
        CwTextField(phone, { phone = it }, "Phone")
        CwTextField(parentName, { parentName = it }, "Parent or guardian's name")
        CwTextField(parentEmail, { parentEmail = it }, "Parent or guardian's email")
        ui.saveError?.let { NoticeCard(it, tone = CwTheme.palette.danger, icon = CwIcons.Error) }
        if (ui.saved) NoticeCard("Your details were saved.", tone = CwTheme.palette.success, icon = CwIcons.CheckCircle)
        // Save sends the four edited values as they stand; the read-only fields above are not part
        // of the request.
        CwButton("Save", { vm.save(ProfileUpdateRequest(name, phone, parentName = parentName, parentEmail = parentEmail)) }, loading = ui.saving)
    }
}

/** The grievance and data-rights request form; [topic] is the request type it starts on. */
@Composable
fun GrievanceScreen(nav: NavController, topic: String) {
    // With no signed-in user, the name starts empty and the user id sent on submit is an empty
    // string.
    val user = AppContainer.session.me.collectAsStateWithLifecycle().value?.user
    // These remember calls have no keys, so the initial name, role and type are taken once at
    // first composition and later session or topic changes do not reset them.
    val name = remember { mutableStateOf(user?.name.orEmpty()) }
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val role = remember { mutableStateOf(PrivacyLogic.grievanceRoleFor(user?.role)) }
    val type = remember { mutableStateOf(topic) }
    val message = remember { mutableStateOf("") }
    val ticket = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Only confirmed is read through a delegate; the other values stay as MutableState holders so
    // submitGrievance can be given the holders themselves.
    var confirmed by remember { mutableStateOf(false) }
    // This scope is cancelled when the screen leaves composition, which also stops a submission
    // still in flight.
    val scope = rememberCoroutineScope()
    PrivacyPage(nav, "Grievance & data requests") {
        // A non-empty ticket replaces the whole form with the confirmation, and the early return
        // skips everything after it.
        if (ticket.value.isNotEmpty()) {
            SectionCard(title = "Request received") {
                Text("Your ticket number is ${ticket.value}.")
            }
            return@PrivacyPage
        }
        CwTextField(name.value, { name.value = it }, "Your name")
        CwTextField(email.value, { email.value = it }, "Email")
        CwTextField(phone.value, { phone.value = it }, "Phone (optional)")
        Text("I am a", style = MaterialTheme.typography.titleSmall)
        SimplePicker(role.value, PrivacyLogic.GRIEVANCE_ROLES, null) { role.value = it }
        Text("Request", style = MaterialTheme.typography.titleSmall)
        SimplePicker(type.value, PrivacyLogic.GRIEVANCE_TYPES, null) { type.value = it }
        OutlinedTextField(message.value, { message.value = it }, Modifier.fillMaxWidth(), label = describeRequestContent, minLines = 4)
        CheckRow(confirmed, { confirmed = it }, "I confirm the information is accurate.")
        if (error.value.isNotEmpty()) NoticeCard(error.value, tone = CwTheme.palette.danger, icon = CwIcons.Error)
        CwButton("Submit request", {
            // Validation returns null when the form is acceptable, so orEmpty clears any earlier
            // error on a valid attempt.
            val invalid = PrivacyLogic.grievanceError(name.value, email.value, type.value, message.value, confirmed)
            error.value = invalid.orEmpty()
            // Checking busy keeps repeated taps from starting a second submission while one is
            // running.
            if (invalid == null && !busy.value) {
                busy.value = true
                // The state holders are passed rather than their values, which gives
                // submitGrievance access to ticket, error and busy.
                scope.launch { submitGrievance(user?.userId.orEmpty(), name, email, phone, role, type, message, ticket, error, busy) }
            }
        }, loading = busy.value)
    }
}
