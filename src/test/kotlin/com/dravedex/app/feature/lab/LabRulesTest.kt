/*
 * Calls BuildViewModel directly to check its save rules and hintFor's choice of message. The save
 * test chains its calls, so each rule's result feeds the next assertion.
 */
package com.dravedex.app.feature.lab

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lab's save rules: blank name, 40 characters, same name replaced, 30 programs at most. */
@RunWith(RobolectricTestRunner::class)
class LabRulesTest {
    @Test
    fun saveRules() {
        val vm = BuildViewModel(ApplicationProvider.getApplicationContext())
        vm.setCode("print(1)")
        // A blank name saves nothing. The 45-x name, with its leading spaces, is trimmed and cut
        // to 40 characters.
        vm.save("   ")
        vm.save("  " + "x".repeat(45))
        vm.setCode("print(2)")
        vm.save("My program")
        // Saves are listed newest first, and "My program" holds the code set just before it was
        // saved.
        assertEquals(listOf("My program", "x".repeat(40)), vm.saved.value.map { it.name })
        assertEquals("print(2)", vm.saved.value.first().code)
        // 35 more saves go past MAX_SAVED. The list stays at the cap, still newest first, with p34
        // on top.
        repeat(35) { vm.save("p$it") }
        assertEquals(BuildViewModel.MAX_SAVED, vm.saved.value.size)
        assertEquals("p34", vm.saved.value.first().name)
    }
}

/** Each branch of the error hints, in the order hintFor tests them. */
class LabHintTest {
    @Test
    fun hintForEachError() {
        // Each error text must produce a hint containing the given fragment. No error (null) gives
        // the general tip, and a TypeError not about joining text and numbers gets the
        // read-the-last-line hint.
        mapOf(
            null to "Tip:",
            "SyntaxError: expected ':'" to "colon (:)",
            "SyntaxError: invalid syntax" to "Check brackets",
            "IndentationError: expected an indented block" to "4 spaces",
            "NameError: name 'x' is not defined" to "doesn't know that name",
            "TypeError: can only concatenate str (not \"int\") to str" to "mixing text and numbers",
            "TypeError: 'NoneType' object is not callable" to "Read the last line",
            "ZeroDivisionError: division by zero" to "divided by zero",
            "ValueError: invalid literal for int()" to "wrong form",
            "EOFError: EOF when reading a line" to "Inputs box",
            "IndexError: list index out of range" to "Lists start at 0",
            "KeyError: 'Art'" to ".get()",
            "Stopped: your program ran for more than 10 seconds." to "loop never ended",
        ).forEach { (error, hint) -> assertTrue("$error", BuildViewModel.hintFor(error).contains(hint)) }
    }
}
