/*
 * Renders one project row of a lazy list. The entry at the index is cast to AiProject, AiLogic
 * uses the band to decide the new flag and speech support, and an accent is picked by index. A tap
 * either opens the bench through nav or stores the project in picking.
 */
package com.dravedex.app.feature.ai

import android.speech.tts.TextToSpeech

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.theme.CwAccent

class ProjectItemContent(
	private val items: List<Any?>,
	private val band: AiBand,
	private val accents: List<CwAccent>,
	private val ui: State<AiUi>,
	private val nav: NavController,
	private val tts: MutableState<TextToSpeech?>,
	private val picking: MutableState<AiProject?>,
) : @Composable LazyItemScope.(Int) -> Unit {

	@Composable
	override fun invoke(scope: LazyItemScope, index: Int) {
		val project = items[index] as AiProject
		val isNew = AiLogic.isNew(band, project)
		val canSpeak = AiLogic.canSpeak(band)
		val speech = tts.value
		val list = accents
		// Accents cycle by index, so with 3 accents index 4 gets accents[1]. An empty list throws
		// here.
		val accent = list[index % list.size]
		val modifier: Modifier = Modifier.enterStagger(index)
		// Keyed on project, ui and nav, so the click lambda is rebuilt only when one of them
		// changes.
		val function = remember(project, ui, nav) {
			{
				// Projects without options open the bench directly; others show the option picker
				if (project.options.isEmpty()) {
					val controller = nav
					val state = ui
					val id = project.id
					val name = project.name
					val brief = project.brief
					// A blank brief is replaced by the project name when the bench opens.
					openBench(controller, state, id, name, if (brief.isBlank()) project.name else brief, project.remixes, project.emoji)
				} else {
					picking.value = project
				}
			}
		}
		ProjectCard(project, isNew, canSpeak, speech, accent, modifier, function)
	}
}
