package com.dravedex.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.theme.CwTheme

/** Codu's help button: opens the chat sheet with [page] as the context of the questions. */
@Composable
fun HelpButton(page: String, enabled: Boolean = true) {
    var open by rememberSaveable { mutableStateOf(false) }
    IconButton(onClick = { open = true }, enabled = enabled) { CwIconView(CwIcons.Chat, contentDescription = "Ask Codu") }
    if (open) HelpChatSheet(page = page, onClose = { open = false })
}

/** A help button whose page context is read only when it is tapped (a web page's title and path). */
@Composable
fun HelpButtonAsync(lessonId: String?, isGame: Boolean, pageContext: ((String) -> Unit) -> Unit) {
    var page by remember { mutableStateOf<String?>(null) }
    IconButton(onClick = { pageContext { page = lessonId?.let { id -> "$it ($id)" } ?: it } }) {
        CwIconView(CwIcons.Chat, contentDescription = if (isGame) "Ask Codu about this game" else "Ask Codu")
    }
    page?.let { HelpChatSheet(page = it, onClose = { page = null }) }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpChatSheet(page: String?, onClose: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onClose) { ChatPanel(page, Modifier.fillMaxWidth().padding(16.dp)) }
}

/** The "chat" route: the same chat as the sheet, full screen. */
@Composable
fun ChatScreen(nav: NavController) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        CwTopBar("Ask Codu", { nav.popBackStack() })
        ChatPanel(null, Modifier.weight(1f).padding(16.dp))
    }
}

@Composable
private fun ChatPanel(page: String?, modifier: Modifier) {
    val vm: ChatViewModel = viewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val reporting = remember { mutableStateOf<ChatMessage?>(null) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(ChatProtocol.AI_NOTICE, style = MaterialTheme.typography.bodySmall)
        LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(ui.messages) { _, msg ->
                Bubble(msg, if (msg.role == ChatRole.Bot) ({ reporting.value = msg }) else null)
            }
            if (ui.busy) item { TypingBubble() }
        }
        if (ui.aiBlocked) AiConsentOffCard()
        if (ui.lastFailedQuestion != null) TextButton(onClick = { vm.retry(page) }) { Text("Retry") }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                ui.input, vm::setInput, Modifier.weight(1f),
                placeholder = { Text("Ask Codu anything…") },
            )
            IconButton(onClick = { vm.send(page) }, enabled = !ui.busy) { CwIconView(CwIcons.Send, contentDescription = "Send") }
        }
    }
    reporting.value?.let { msg ->
        ReportDialog(ReportTarget(source = page ?: "Codu chat", content = msg.text)) { reporting.value = null }
    }
}

@Composable
fun Bubble(msg: ChatMessage, onReport: (() -> Unit)?) {
    val palette = CwTheme.palette
    val mine = msg.role == ChatRole.User
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
        Box(
            Modifier.background(
                if (msg.role == ChatRole.Error) palette.danger.container else if (mine) palette.learn.container else MaterialTheme.colorScheme.surface,
                RoundedCornerShape(14.dp),
            ).padding(12.dp),
        ) { Text(msg.text) }
        if (onReport != null) TextButton(onClick = onReport) { Text("Report") }
    }
}

@Composable
fun TypingBubble(modifier: Modifier = Modifier) {
    Text("Codu is typing…", modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall)
}

/** Shown when the user's AI consent is off: the chat sends nothing until it is turned on in Settings. */
@Composable
fun AiConsentOffCard() {
    Column(
        Modifier.fillMaxWidth().background(CwTheme.palette.ai.container, RoundedCornerShape(14.dp)).padding(16.dp),
    ) {
        Text("AI help is turned off", style = MaterialTheme.typography.titleSmall)
        Text("Turn on \"AI features\" in Settings → Privacy choices to ask Codu.")
    }
}

@Composable
internal fun ReportDialog(target: ReportTarget, onDone: () -> Unit) {
    val context = LocalContext.current
    var reason by remember { mutableStateOf<String?>(null) }
    var note by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text("Report this answer") },
        text = {
            Column {
                ReportAi.REASONS.forEach { r ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = reason == r, onClick = { reason = r }); Text(r)
                    }
                }
                OutlinedTextField(note, { note = it.take(ReportAi.MAX_NOTE) }, label = { Text("Note (optional)") })
                message?.let { Text(it) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val r = reason
                if (r == null) message = ReportAi.MSG_PICK
                else if (ReportAi.sendEmail(context, target, r, note)) onDone()
                else message = "No email app found."
            }) { Text("Send") }
        },
        dismissButton = { TextButton(onClick = onDone) { Text("Cancel") } },
    )
}
