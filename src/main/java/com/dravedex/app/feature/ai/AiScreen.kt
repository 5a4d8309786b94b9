/*
 * Shows the AI build chooser. It reads the AiViewModel ui state and the session user, resolves one
 * band of projects, and lists notices, band tabs, a progress card, an own-idea card, project cards
 * and locked placeholders. Every path into a build goes through openBench, which stores a
 * BenchRequest in AiBenchHolder and then navigates to the bench route. Projects with options go
 * through ChoicePicker first, and the combo picked there becomes the request's picks. One
 * TextToSpeech engine, created and shut down with the screen, is shared by every project card for
 * read-aloud.
 */
package com.dravedex.app.feature.ai

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwChip
import com.dravedex.app.core.ui.components.CwIcon
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.EmojiBlob
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.components.Pill
import com.dravedex.app.core.ui.components.ProgressBar
import com.dravedex.app.core.ui.components.RoundIconButton
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.theme.CwAccent
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.chat.HelpButton
import java.util.Locale

/**
 * Screen entry point; nav is used for the back arrow, the privacy page and the bench route.
 */
@Composable
fun AiScreen(nav: NavController) {
    // viewModel() scopes the model to the current owner, so loaded data and the active band
    // survive recomposition. Both flows are collected with lifecycle awareness, so collection
    // stops while the screen is below started.
    val model: AiViewModel = viewModel()
    val uiState = model.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val meState = AppContainer.session.me.collectAsStateWithLifecycle()
    // One TextToSpeech instance for the whole screen, freed on dispose.
    val speechState = remember { mutableStateOf<TextToSpeech?>(null) }
    // Keyed on Unit, the effect runs once when the screen enters composition, and its onDispose
    // runs once when the screen leaves.
    DisposableEffect(Unit) {
        // The variable is declared before construction because the init callback refers to it. The
        // callback can fire after the constructor returns, and by then engine holds the instance.
        var engine: TextToSpeech? = null
        engine = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Only a successful init publishes the engine. On failure speechState stays null,
                // so no project card shows a read-aloud button.
                engine?.language = Locale("en", "IN")
                speechState.value = engine
            }
        }
        // Stopping and shutting down frees the engine. Clearing the state keeps cards from holding
        // an instance that has been shut down.
        onDispose {
            engine?.stop()
            engine?.shutdown()
            speechState.value = null
        }
    }
    // The project whose choice picker is open, if any.
    val selectedProject = remember { mutableStateOf<AiProject?>(null) }
    Scaffold(
        topBar = {
            CwTopBar(
                title = "CodeShaala AI",
                onBack = if (nav.previousBackStackEntry != null) {
                    { nav.popBackStack() }
                } else {
                    // Passing null leaves out the back action when there is no previous back stack
                    // entry to pop to.
                    null
                },
                // Only students get the help button.
                actions = {
                    if (meState.value?.user?.isStudent == true) {
                        HelpButton("Page: CodeShaala AI project chooser")
                    }
                },
                subtitle = "Golden Hour \u00b7 Describe it, AI builds it",
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad)) {
            // The offline banner sits above every branch below, including loading and error.
            OfflineBanner()
            val data = uiState.value.data
            // The full-screen loading and error states show only while there is no data. A reload
            // or a failed refresh keeps the last loaded list on screen.
            when {
                uiState.value.loading && data == null -> LoadingState(message = "Loading your builds...")
                // The !! holds because this branch is reached only when error is non-null.
                uiState.value.error != null && data == null ->
                    ErrorState(uiState.value.error!!, model::load)
                // This branch covers null data with no loading and no error, as well as data with
                // zero bands. Refresh calls load again.
                data == null || data.bands.isEmpty() ->
                    EmptyState(
                        "No builds yet",
                        subtitle = "Finish some lessons to unlock builds.",
                        actionLabel = "Refresh",
                        onAction = model::load,
                    )
                else -> {
                    // Picks the band whose id matches activeBand, and falls back to the first band
                    // when none matches, for example when activeBand is null or stale. first()
                    // cannot throw because the zero-band case was handled above.
                    val band =
                        data.bands.firstOrNull { it.id == uiState.value.activeBand }
                            ?: data.bands.first()
                    val palette = CwTheme.palette
                    LazyColumn(
                        contentPadding =
                            PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Preview mode adds a teacher notice, and further down it also hides the
                        // progress bar.
                        if (data.preview) {
                            item {
                                NoticeCard(
                                    "Teacher preview: every build is open so you can see what students will see.",
                                    tone = palette.ai,
                                    icon = CwIcons.Eye,
                                )
                            }
                        }
                        // Without AI consent, an extra item is added here and the Build my idea
                        // button below stays disabled.
                        if (!data.aiConsent) {
                            item(content = ComposableSingletonsAiScreenKt.consentOffItem)
                        }
                        // When the AI is not configured, this danger notice shows and the Build my
                        // idea button stays disabled.
                        if (!data.configured) {
                            item {
                                NoticeCard(
                                    "The AI is not connected yet. Ask your teacher.",
                                    tone = palette.danger,
                                    icon = CwIcons.Error,
                                )
                            }
                        }
                        // Band tabs, scrolling sideways.
                        item {
                            Row(
                                Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Each chip is compared with the resolved band, not with
                                // activeBand, so the fallback band is highlighted when activeBand
                                // matches nothing.
                                data.bands.forEach { tab ->
                                    CwChip(
                                        label = AiLogic.tabLabel(tab),
                                        selected = tab.id == band.id,
                                        onClick = { model.selectBand(tab.id) },
                                        accent = palette.learn,
                                    )
                                }
                            }
                        }
                        // progressLine can return null. In that case no progress card is added at
                        // all.
                        AiLogic.progressLine(band, data.preview)?.let { line ->
                            item {
                                CwCard(contentPadding = PaddingValues(16.dp)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        IconBlob(CwIcons.Rocket, palette.ai, size = 44.dp)
                                        Spacer(Modifier.width(12.dp))
                                        Text(
                                            line,
                                            Modifier.weight(1f),
                                            style = MaterialTheme.typography.titleSmall,
                                        )
                                    }
                                    // The bar is skipped in preview and when total is zero, which
                                    // avoids dividing by zero. For example, 3 unlocked of 12 gives
                                    // a fill of 0.25.
                                    if (!data.preview) {
                                        band.progress?.let { progress ->
                                            if (progress.total > 0) {
                                                ProgressBar(
                                                    progress.unlocked.toFloat() / progress.total,
                                                    palette.ai.main,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Own idea card: starter chips, a text field and the build button.
                        item {
                            CwCard(
                                containerColor = palette.learn.container,
                                borderColor = null,
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    IconBlob(CwIcons.Lightbulb, palette.progress, size = 44.dp)
                                    Spacer(Modifier.width(12.dp))
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            "Got your own idea?",
                                            style = MaterialTheme.typography.titleMedium,
                                            color = palette.learn.onContainer,
                                        )
                                        Text(
                                            "Describe it and the AI builds it.",
                                            style = MaterialTheme.typography.bodyMedium,
                                            color = palette.learn.onContainer,
                                        )
                                    }
                                }
                                // Idea starter chips scroll sideways.
                                Row(
                                    Modifier.horizontalScroll(rememberScrollState()),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // A starter chip shows as selected only while the idea text
                                    // equals its text exactly. Tapping one replaces the whole
                                    // idea, and any later edit removes the highlight.
                                    AiLogic.IDEA_STARTERS.forEach { (emoji, text) ->
                                        CwChip(
                                            label = text,
                                            selected = uiState.value.ownIdea == text,
                                            onClick = { model.setOwnIdea(text) },
                                            emoji = emoji,
                                            accent = palette.learn,
                                        )
                                    }
                                }
                                // The field is bound to ownIdea in the model, so starter chips and
                                // typing edit the same value.
                                CwTextField(
                                    value = uiState.value.ownIdea,
                                    onValueChange = model::setOwnIdea,
                                    label = "Or type your own idea",
                                    placeholder = "e.g. a quiz about Indian cities",
                                    imeAction = ImeAction.Go,
                                    onImeAction = {
                                        if (uiState.value.ownIdea.isNotBlank()) {
                                            // The keyboard Go action opens the bench only for a
                                            // non-blank idea. It sends the trimmed text under the
                                            // fixed id own-idea, with no remixes and no emoji.
                                            openBench(
                                                nav,
                                                uiState,
                                                id = "own-idea",
                                                title = "My own idea",
                                                brief = uiState.value.ownIdea.trim(),
                                                remixes = emptyList(),
                                            )
                                        }
                                    },
                                )
                                // Enabled only when the idea is non-blank, the AI is configured
                                // and consent is given. On tap it sends the trimmed idea under the
                                // same own-idea id, with a fixed emoji.
                                GradientButton(
                                    "Build my idea",
                                    {
                                        openBench(
                                            nav,
                                            uiState,
                                            id = "own-idea",
                                            title = "My own idea",
                                            brief = uiState.value.ownIdea.trim(),
                                            remixes = emptyList(),
                                            emoji = "\uD83D\uDCA1",
                                        )
                                    },
                                    enabled = uiState.value.ownIdea.isNotBlank() && data.configured && data.aiConsent,
                                    height = 64.dp,
                                    leadingIcon = CwIcons.Sparkle,
                                )
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    CwIconView(
                                        CwIcons.Lock,
                                        null,
                                        Modifier.padding(top = 2.dp),
                                        palette.learn.onContainer,
                                        16.dp,
                                    )
                                    Text(
                                        AiLogic.AI_NOTICE_LONG,
                                        color = palette.learn.onContainer,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Opens the privacy notice at its AI section through the shared
                                // web route.
                                CwButton(
                                    "How we handle it",
                                    onClick = {
                                        nav.navigate(
                                            Routes.web("/privacy/#ai", "Privacy Notice"),
                                        )
                                    },
                                    style = CwButtonStyle.Ghost,
                                    leadingIcon = CwIcons.Shield,
                                    height = 48.dp,
                                    gradient = false,
                                )
                            }
                        }
                        // Shown when the band has neither projects nor next-up items.
                        if (band.projects.isEmpty() && band.nextUp.isEmpty()) {
                            item(content = ComposableSingletonsAiScreenKt.emptyItem)
                        }
                        // Project cards, cycling through the accent colors.
                        val accents =
                            listOf(palette.ai, palette.learn, palette.coderland, palette.battles, palette.progress)
                        // Keys join a p- prefix, the band id and the project id. The p- and n-
                        // prefixes keep project keys apart from next-up keys. Accents cycle by
                        // index modulo the five colors, so index 7 gets 7 % 5 = 2, which is
                        // coderland.
                        itemsIndexed(
                            band.projects,
                            key = { _, project -> "p-${band.id}${project.id}" },
                        ) { index, project ->
                            ProjectCard(
                                project = project,
                                isNew = AiLogic.isNew(band, project),
                                readAloud = AiLogic.canSpeak(band),
                                speech = speechState.value,
                                accent = accents[index % accents.size],
                                modifier = Modifier.enterStagger(index),
                                onClick = {
                                    // Projects without options open the bench directly; others show the option picker.
                                    if (project.options.isEmpty()) {
                                        // The brief falls back to the project name when blank, and
                                        // remixes and emoji pass through unchanged.
                                        openBench(nav, uiState, project.id, project.name, project.brief.ifBlank { project.name }, project.remixes, project.emoji)
                                    } else {
                                        // Setting selectedProject shows ChoicePicker after the
                                        // Scaffold, and the picker then opens the bench itself.
                                        selectedProject.value = project
                                    }
                                },
                            )
                        }
                        // Each next-up entry becomes a locked card. It shows its hint, and screen
                        // readers hear the hint after a fixed prefix.
                        items(band.nextUp, key = { "n-${band.id}${it.id}" }) { up ->
                            LockedCard(CwIcons.Lock, "Mystery build", up.hint, "Locked mystery build. " + up.hint)
                        }
                        // moreToDiscover returns a count, and the summary card appears only when
                        // it is positive. For example, 4 gives the title +4 more to discover.
                        val more = AiLogic.moreToDiscover(band)
                        if (more > 0) {
                            item {
                                LockedCard(
                                    icon = CwIcons.Celebration,
                                    title = "+$more more to discover",
                                    subtitle =
                                        "Keep learning in CodeShaala and CoderLand to unlock them!",
                                    description =
                                        "$more more builds to discover. Keep learning to unlock them.",
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // The picker is drawn outside the Scaffold whenever a project is selected. Both Build and
    // dismiss clear the selection, and Build clears it before opening the bench, so the dialog is
    // gone on return.
    selectedProject.value?.let { project ->
        ChoicePicker(
            project = project,
            onBuild = { combo ->
                selectedProject.value = null
                openBench(
                    nav,
                    uiState,
                    id = project.id,
                    title = project.name,
                    brief = project.brief.ifBlank { project.name },
                    remixes = project.remixes,
                    emoji = project.emoji,
                    options = project.options,
                    baseCombo = combo,
                )
            },
            onDismiss = { selectedProject.value = null },
        )
    }
}

// Hands the build request to the bench screen through AiBenchHolder and opens it.
private fun openBench(
    controller: NavController,
    state: State<AiUi>,
    id: String,
    title: String,
    brief: String,
    remixes: List<String>,
    emoji: String = "",
    options: List<AiOption> = emptyList(),
    baseCombo: Map<String, Int> = emptyMap(),
) {
    // Reads the state at call time, so it sees the latest data. With no data loaded, the click
    // does nothing and nothing is stored.
    val data = state.value.data ?: return
    // The route string carries no arguments, so the request is carried only by this holder, which
    // is set before navigating. used comes from AiBenchHolder.lastUsed rather than the ui state.
    // configured, dailyLimit and aiConsent are taken from the current data.
    AiBenchHolder.request =
        BenchRequest(
            projectId = id,
            projectName = title,
            brief = brief,
            remixes = remixes,
            configured = data.configured,
            dailyLimit = data.dailyLimit,
            used = AiBenchHolder.lastUsed,
            emoji = emoji,
            options = options,
            picks = baseCombo,
            aiConsent = data.aiConsent,
        )
    controller.navigate("ai/bench")
}

/**
 * Clickable card for one project, showing its emoji, an optional NEW pill, its name and its pitch.
 * Semantics merge the card's contents under one description, so screen readers hear it as one
 * item, for example New. City Quiz. Guess the city. A new project also gets a violet border
 * instead of the palette card border.
 */
@Composable
private fun ProjectCard(
    project: AiProject,
    isNew: Boolean,
    readAloud: Boolean,
    speech: TextToSpeech?,
    accent: CwAccent,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val description = "${if (isNew) "New. " else ""}${project.name}. ${project.pitch}"
    CwCard(
        onClick = onClick,
        borderColor = if (isNew) CwColors.Violet else CwTheme.palette.cardBorder,
        contentPadding = PaddingValues(14.dp),
        modifier =
            modifier.semantics(mergeDescendants = true) {
                contentDescription = description
            },
    ) {
        Row(
            Modifier.defaultMinSize(minHeight = 64.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The emoji sits on the accent the list picked by index.
            EmojiBlob(project.emoji, accent, size = 64.dp)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column the leftover width, so the optional read-aloud
            // button keeps its place at the end of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                if (isNew) {
                    Pill("NEW!", CwTheme.palette.learn, icon = CwIcons.Sparkle)
                }
                Text(project.name, style = MaterialTheme.typography.titleMedium)
                Text(
                    project.pitch,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Optional read-aloud button for the card's name and pitch.
            if (readAloud && speech != null) {
                Spacer(Modifier.width(8.dp))
                // QUEUE_FLUSH drops anything still being spoken, so tapping another card
                // interrupts the previous one. The utterance id is cw- followed by the project id,
                // and no params bundle is passed.
                RoundIconButton(
                    icon = CwIcons.Speaker,
                    description = "Read aloud: ${project.name}",
                    onClick = {
                        speech.speak(
                            "${project.name}. ${project.pitch}",
                            TextToSpeech.QUEUE_FLUSH,
                            null,
                            "cw-${project.id}",
                        )
                    },
                    modifier = Modifier.size(56.dp),
                    fill = accent.container,
                    tint = accent.onContainer,
                )
            }
        }
    }
}

// Dialog that lets the student pick one choice per option before building.
@Composable
private fun ChoicePicker(
    project: AiProject,
    onBuild: (Map<String, Int>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Re-seeded per opened project.
    var combo by remember(project.id) { mutableStateOf(AiLogic.defaultPicks(project.options)) }
    // combo maps each option id to the index of its chosen choice. Confirming passes the current
    // map to onBuild, while the Back button or an outside tap calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(28.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        confirmButton = {
            CwButton("Build it ✨", onClick = { onBuild(combo) }, height = 48.dp, gradient = false)
        },
        dismissButton = {
            CwButton(
                "← Back",
                onClick = onDismiss,
                style = CwButtonStyle.Ghost,
                height = 48.dp,
                gradient = false,
            )
        },
        icon = {
            EmojiBlob(
                project.emoji.ifBlank { "✨" },
                CwTheme.palette.ai,
                size = 64.dp,
            )
        },
        title = {
            Text(project.name, textAlign = TextAlign.Center)
        },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    "Make it yours! Tap what you like, then press Build.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // One heading per option, then its choices as wrapping chips.
                project.options.forEach { option ->
                    Text(option.ask, style = MaterialTheme.typography.titleSmall)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // An option with no entry in combo shows its first choice as selected,
                        // because of the ?: 0 default. A tap builds a new map with that option's
                        // entry replaced; reassigning the state redraws the dialog. A blank choice
                        // emoji is passed as null.
                        option.choices.forEachIndexed { choiceIndex, choice ->
                            CwChip(
                                label = choice.label,
                                selected = (combo[option.id] ?: 0) == choiceIndex,
                                onClick = { combo = combo + (option.id to choiceIndex) },
                                emoji = choice.emoji.ifBlank { null },
                                accent = CwTheme.palette.ai.copy(main = CwTheme.palette.ai.onPage),
                            )
                        }
                    }
                }
                // Picks a random choice for every option.
                CwButton(
                    "Surprise me",
                    onClick = { combo = AiLogic.randomPicks(project.options) },
                    style = CwButtonStyle.Tonal,
                    leadingIcon = CwIcons.Dice,
                    height = 48.dp,
                    gradient = false,
                )
            }
        },
    )
}

/**
 * Disabled card with no click action, used for locked and undiscovered builds. Screen readers hear
 * description, because the card's contents merge under it, while sighted users see title and
 * subtitle.
 */
@Composable
private fun LockedCard(
    icon: CwIcon,
    title: String,
    subtitle: String,
    description: String,
) {
    CwCard(
        modifier =
            Modifier.semantics(mergeDescendants = true) {
                contentDescription = description
            },
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
        borderColor = null,
        enabled = false,
        contentPadding = PaddingValues(14.dp),
    ) {
        Row(
            Modifier.defaultMinSize(minHeight = 64.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon always uses the neutral palette, so locked cards differ only by their icon
            // and text.
            IconBlob(icon, CwTheme.palette.neutral, size = 64.dp)
            Spacer(Modifier.width(14.dp))
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
