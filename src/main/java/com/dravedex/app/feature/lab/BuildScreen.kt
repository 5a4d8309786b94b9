package com.dravedex.app.feature.lab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.theme.CodeFont
import com.dravedex.app.core.ui.theme.CwTheme

/** The "build" route: the Python Lab, with its editor, inputs, output, examples and saved programs. */
@Composable
fun BuildScreen(nav: NavController) {
    val context = LocalContext.current.applicationContext
    val vm: BuildViewModel = viewModel(factory = viewModelFactory { initializer { BuildViewModel(context) } })
    val inputs by vm.inputs.collectAsStateWithLifecycle()
    val saved by vm.saved.collectAsStateWithLifecycle()
    val state by vm.runner.state.collectAsStateWithLifecycle()
    val output by vm.runner.output.collectAsStateWithLifecycle()
    var field by remember { mutableStateOf(TextFieldValue(vm.code.value)) }
    var saving by remember { mutableStateOf(false) }
    val edit: (TextFieldValue) -> Unit = { field = it; vm.setCode(it.text) }
    val errors = output.filter { it.error }.joinToString("\n") { it.text }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        CwTopBar("Python Lab", actions = {
            IconButton(onClick = { saving = true }) { CwIconView(CwIcons.Save, contentDescription = "Save program") }
        })
        LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { CodeEditor(field, edit) }
            item { SymbolBar(field, edit) }
            item {
                OutlinedTextField(
                    inputs, remember(vm) { SetInputsFunction(vm) }, Modifier.fillMaxWidth(),
                    label = { Text("Inputs (one answer per line)") },
                )
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = vm::run, enabled = state != RunnerState.Running) { Text("Run") }
                    TextButton(onClick = vm.runner::stop, enabled = state == RunnerState.Running) { Text("Stop") }
                    TextButton(onClick = vm.runner::clear) { Text("Clear") }
                    if (state == RunnerState.Starting) Text("Starting Python…", style = MaterialTheme.typography.bodySmall)
                }
            }
            items(output) { line ->
                Text(line.text, color = if (line.error) CwTheme.palette.danger.main else MaterialTheme.colorScheme.onBackground, fontFamily = CodeFont)
            }
            item { Text(BuildViewModel.hintFor(errors.ifEmpty { null }), style = MaterialTheme.typography.bodySmall) }
            item { Text("Examples", style = MaterialTheme.typography.titleMedium) }
            items(BuildViewModel.EXAMPLES) { ex ->
                Column(Modifier.fillMaxWidth().clickable { vm.load(ex); field = TextFieldValue(ex.code) }.padding(vertical = 6.dp)) {
                    Text(ex.title)
                    Text(ex.subtitle, style = MaterialTheme.typography.bodySmall)
                }
            }
            item { Text("Saved programs", style = MaterialTheme.typography.titleMedium) }
            items(saved) { p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(p.name, Modifier.weight(1f).clickable { vm.load(p); field = TextFieldValue(p.code) }.padding(vertical = 6.dp))
                    IconButton(onClick = { vm.delete(p) }) { CwIconView(CwIcons.Delete, contentDescription = "Delete ${p.name}") }
                }
            }
        }
    }
    if (saving) SaveDialog(onSave = { vm.save(it); saving = false }, onDismiss = { saving = false })
}

@Composable
private fun SaveDialog(onSave: (String) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsBuildScreenKt.saveDialogTitle,
        text = { OutlinedTextField(name, { name = it }, label = { Text("Program name") }) },
        confirmButton = { TextButton(onClick = { onSave(name) }, content = ComposableSingletonsBuildScreenKt.saveLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsBuildScreenKt.cancelLabel) },
    )
}
