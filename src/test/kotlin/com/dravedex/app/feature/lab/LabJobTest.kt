/*
 * Drives the Python Lab as a teacher. The helpers scroll the lazy list to a node before acting on
 * it. The test loads an example, starts it, replaces the code and saves it, switches examples and
 * reopens the saved program. It checks that a fresh BuildViewModel on the same activity reads the
 * same code and saved list, then deletes the program.
 */
package com.dravedex.app.feature.lab

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.dravedex.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** J17: a teacher loads an example, runs it, saves, opens and deletes a program in the Python Lab. */
class LabJobTest : AppTest() {
    /**
     * The lazy list is the node with a scroll-to-index action; performScrollToNode brings the
     * first match into composition.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = rule.onNode(hasScrollToIndexAction()).performScrollToNode(matcher)
    private fun scrollTap(text: String) { scrollTo(hasText(text)); tap(text) }
    private fun editor() = hasContentDescription("Python code editor").let { scrollTo(it); rule.onNode(it) }

    @Test
    fun loadRunSaveOpenAndDelete() {
        signInWithEmail("teacher@sunrise.example", "teacher-pass")
        waitForText("Build")
        tap("Build")

        scrollTap("Times table")
        editor().assertTextContains("n = 7", substring = true)
        scrollTap("Run")
        rule.onNodeWithText("Starting Python…").assertExists()
        // Run is checked only as far as the starting message; no times-table output is there at
        // that point.
        rule.onAllNodesWithText("7 x 1 = 7").assertCountEquals(0)

        editor().performTextReplacement("print(\"hi\")\n")
        rule.onNodeWithContentDescription("Save program").performClick()
        type("Program name", "Greeting")
        tap("Save")
        scrollTap("Fizz Buzz")
        scrollTap("Greeting")
        editor().assertTextContains("print(\"hi\")", substring = true)
        // A second view model built from the activity sees the edited code and the saved list, so
        // both are kept outside the first instance.
        val again = BuildViewModel(rule.activity)
        assertEquals("print(\"hi\")\n", again.code.value)
        assertEquals(listOf("Greeting"), again.saved.value.map { it.name })

        scrollTo(hasContentDescription("Delete Greeting"))
        rule.onNodeWithContentDescription("Delete Greeting").performClick()
        rule.onAllNodesWithText("Greeting").assertCountEquals(0)
        // Deleting also empties the on-device store that savedOnDevice reads.
        assertEquals(emptyList<SavedProgram>(), BuildViewModel.savedOnDevice(rule.activity))
    }
}
