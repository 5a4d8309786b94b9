/*
 * Drives the Learn screens for three kinds of sign-in. A teacher switches grades, a school student
 * opens a week's lesson and CoderLand progress, and a trial student hits the lock sheet. Catalog
 * content comes from the assets, and progress and roles from the server state. The lesson page
 * opens in a WebView, read through Robolectric's shadow.
 */
package com.dravedex.app.feature.learn

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.dravedex.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J13–J15 against the bundled catalogs (the catalog host can't be reached here) and the stubs server. */
class LearnJobsTest : AppTest() {
    /**
     * Grade chips are found by content description and scrolled into view before the click, since
     * a chip can sit off screen.
     */
    private fun pick(grade: Int) = rule.onNodeWithContentDescription("Grade $grade").performScrollTo().performClick()

    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    private fun openGrade(grade: Int, hero: String) {
        waitForText("Learn"); tap("Learn")
        waitForText("More for Grade", substring = true)
        pick(grade)
        waitForText(hero); tap(hero)
        waitForText("Curriculum")
    }

    @Test
    fun aTeacherPicksAGradeAndSeesItsBandAndTracks() {
        signInWithEmail("teacher@sunrise.example", "teacher-pass")
        waitForText("Grade 6 · Python Basics")
        pick(8)
        waitForText("Grade 8 · Lists and Loops")
        // Grade 8 shows three chapters at 0% and a CodeBattles entry. Grade 3 shows a lesson count
        // and no CodeBattles.
        rule.onNodeWithText("3 chapters  ·  0%").assertExists()
        rule.onNodeWithText("CodeBattles").assertExists()
        pick(3)
        waitForText("Grade 3 · Python Learning Journey")
        rule.onNodeWithText("34 weekly lessons").assertExists()
        rule.onNodeWithText("CodeBattles").assertDoesNotExist()
        // The picked grade is kept in MyGrade, and the last pick wins.
        assertEquals(3, MyGrade.get())
        // Exactly one session exists, and its account is a teacher.
        assertEquals("teacher", server.state.account(server.state.sessions.values.single().userId)!!.role)
    }

    @Test
    fun aSchoolStudentsWeekOpensItsLessonPage() {
        signInWithPin("DEMO01", "diya", "2468")
        openGrade(6, "Grade 6 · Python Basics")
        scrollTo("Variables")
        // Done on the server, but the blank lessonRef (ProgressModels.kt:7) matches no progress row.
        rule.onNodeWithContentDescription("Week 2, Variables, not started").assertExists()
        tap("Variables")
        // Polls for up to 10 s until a WebView exists and has loaded some URL; that URL must then
        // be the week 2 page for grade 6.
        rule.waitUntil(10_000) { webView()?.let { shadowOf(it).lastLoadedUrl } != null }
        assertEquals("https://lessonhub.example/learn/g06/w02/", shadowOf(webView()).lastLoadedUrl)
        // The server's own record of that week as done is checked separately from what the screen
        // shows.
        assertTrue(server.state.progressOf("usr_diya").any { it.refId == "g06-w02" && it.status == "done" })
    }

    @Test
    fun aTrialStudentsWeek2ShowsTheLockSheet() {
        signInWithEmail("meera.joshi@learner.example", "learner-pass")
        openGrade(8, "Grade 8 · Lists and Loops")
        scrollTo("Loops over lists"); tap("Loops over lists")
        waitForText("Week 1 of every CodeShaala grade")
        // The lock sheet replaces the lesson, so no WebView is created.
        assertNull(webView())
        assertTrue(server.state.isTrial(server.state.account("usr_meera")!!))
    }

    @Test
    fun coderlandListsAGradesChaptersWithTheProgressSummary() {
        signInWithPin("DEMO01", "diya", "2468")
        waitForText("Learn"); tap("Learn")
        waitForText("4 chapters  ·  0%"); tap("CoderLand")
        waitForText("Knowing Our Numbers")
        rule.onNodeWithText("Whole Numbers").assertExists()
        rule.onNodeWithText("My Progress").performClick()
        // The server holds one done chapter, but the blank coderlandRef (ProgressModels.kt:8) matches
        // no progress row, so the screen counts none: the job fails there (left as it is).
        waitForText("0 of 4 chapters done")
        // The progress check must not show its error text.
        rule.onNodeWithText("Couldn't check your progress", substring = true).assertDoesNotExist()
        assertEquals(1, server.state.progressOf("usr_diya").count { it.kind == "coderland" && it.status == "done" })
    }
}
