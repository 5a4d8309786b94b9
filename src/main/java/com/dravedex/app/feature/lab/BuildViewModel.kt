/*
 * Holds the Python lab's editor state: the current code, the text for the Inputs box and a list of
 * named saved programs. Each is a read-only StateFlow mirrored into one private SharedPreferences
 * file, so it survives restarts. setCode and setInputs update the flow and write the preference in
 * the same call. save and delete change the saved list in memory, then persist rewrites it as one
 * JSON array. run passes the current code and inputs to the runner, and loading replaces the text
 * and then clears the runner; the companion parses the stored JSON, maps error text to hints and
 * holds the built-in examples.
 */
package com.dravedex.app.feature.lab

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes a Context only to open preferences and build the runner; this class keeps no Context field
 * of its own.
 */
internal class BuildViewModel(context: Context) : ViewModel() {

    /**
     * Opened through the application context under the same file name that savedOnDevice reads, so
     * both see one saved list.
     */
    private val sp: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Public so callers can use it directly; this class calls run, clear and destroy on it.
     */
    val runner = PythonRunner(context)

    /**
     * Kotlin runs property initializers in order, so sp must stay declared above these. Only a
     * missing key (null) falls back to the first example's code.
     */
    private val _code = MutableStateFlow(sp.getString(KEY_DRAFT, null) ?: EXAMPLES.first().code)
    val code = _code.asStateFlow()

    /**
     * Uses the same fallback as the draft, so on first run the code and inputs both come from the
     * first example.
     */
    private val _inputs = MutableStateFlow(sp.getString(KEY_INPUTS, null) ?: EXAMPLES.first().inputs)
    val inputs = _inputs.asStateFlow()

    /**
     * Read from preferences once at construction; after that, save and delete edit this flow and
     * persist writes it back.
     */
    private val _saved = MutableStateFlow(loadSaved())
    val saved = _saved.asStateFlow()

    // Each edit is written to preferences straight away.
    fun setCode(c: String) { _code.value = c; sp.edit().putString(KEY_DRAFT, c).apply() }

    /**
     * Writes through like setCode; apply() saves in the background, so the flow changes at once
     * while the disk write may finish later.
     */
    fun setInputs(i: String) { _inputs.value = i; sp.edit().putString(KEY_INPUTS, i).apply() }

    /**
     * Both texts are replaced and stored before the runner is cleared.
     */
    fun load(example: Example) {
        setCode(example.code)
        setInputs(example.inputs)
        runner.clear()
    }

    /**
     * A saved program holds no inputs, so loading one keeps whatever the Inputs box already
     * contains.
     */
    fun load(p: SavedProgram) { setCode(p.code); runner.clear() }

    /**
     * Reads the flows' current values, so the run uses exactly what the editor and the Inputs box
     * hold at this moment.
     */
    fun run() { runner.run(_code.value, _inputs.value) }

    fun save(name: String) {
        // Trims the name, uses "My program" when it is blank and cuts it to 40 characters; for
        // example, "  Quiz  " becomes "Quiz".
        val clean = name.trim().ifBlank { "My program" }.take(40)
        // The new entry goes first, and any entry with the same cleaned name is dropped, so saving
        // under an existing name replaces it and moves it to the top. take(MAX_SAVED) then drops
        // whatever lies past 30: with 30 saved and a new name, the last entry falls off.
        val updated = (listOf(SavedProgram(clean, _code.value, System.currentTimeMillis())) +
            _saved.value.filter { it.name != clean }).take(MAX_SAVED)
        // The flow must change before persist, because persist serializes _saved.value.
        _saved.value = updated
        persist()
    }

    fun delete(p: SavedProgram) {
        // List minus removes only the first element equal to p; if none matches, the unchanged
        // list is still written back.
        _saved.value = _saved.value - p
        persist()
    }

    private fun persist() {
        // Rewrites the whole list, one object per program, under the keys n, c and t that
        // parseSaved reads back.
        val arr = JSONArray()
        _saved.value.forEach {
            arr.put(JSONObject().put("n", it.name).put("c", it.code).put("t", it.savedAt))
        }
        sp.edit().putString(KEY_SAVED, arr.toString()).apply()
    }

    /**
     * A missing key gives "[]", so a fresh install starts with an empty list.
     */
    private fun loadSaved(): List<SavedProgram> = parseSaved(sp.getString(KEY_SAVED, "[]"))

    /**
     * The runner is destroyed here and nowhere else in this class.
     */
    override fun onCleared() = runner.destroy()

    companion object {
        private const val PREFS = "python_lab"
        private const val KEY_DRAFT = "draft"
        private const val KEY_SAVED = "saved"
        private const val KEY_INPUTS = "inputs"
        // Public cap on how many programs save keeps.
        const val MAX_SAVED = 30

        // Any malformed JSON, any item that is not an object or any missing "n" or "c" throws
        // inside runCatching, and then the whole result is an empty list rather than a partial
        // one. A missing "t" becomes 0 through optLong.
        fun parseSaved(json: String?): List<SavedProgram> = runCatching {
            val arr = JSONArray(json ?: "[]")
            (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                SavedProgram(o.getString("n"), o.getString("c"), o.optLong("t"))
            }
        }.getOrDefault(emptyList())

        /** Saved programs, read straight from preferences. */
        fun savedOnDevice(context: Context): List<SavedProgram> =
            parseSaved(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SAVED, "[]"))

        /** Simple hints for common Python errors. */
        fun hintFor(errorText: String?): String {
            // With no error text, a general tip is returned instead of a hint for a specific
            // error.
            if (errorText == null) {
                return "Tip: use print() to see what your variables hold while the program runs."
            }
            // Branches are tested top to bottom and the first match wins, using plain substring
            // search. So a SyntaxError that mentions ':' gets the colon hint, and the general
            // SyntaxError hint catches every other SyntaxError before the later checks.
            return when {
                errorText.contains("SyntaxError") && errorText.contains("':'") ->
                    "Python wants a colon (:) at the end of lines that start a block, like if, for, while and def."
                errorText.contains("SyntaxError") ->
                    "Something is typed in a way Python doesn't understand. Check brackets ( ), quotes \" \" and colons : on the line shown."
                errorText.contains("IndentationError") ->
                    "Lines inside if, for, while and def must be moved right by 4 spaces. Use the ⇥ key on the bar."
                errorText.contains("NameError") ->
                    "Python doesn't know that name. Check the spelling, and make sure the variable is created before you use it."
                // Needs all three substrings, so any other TypeError falls through to the later
                // branches.
                errorText.contains("TypeError") &&
                        errorText.contains("str") && errorText.contains("int") ->
                    "You are mixing text and numbers. Use int() to turn text into a number, or str() to turn a number into text."
                errorText.contains("ZeroDivisionError") ->
                    "A number was divided by zero. Check the value you divide by."
                errorText.contains("ValueError") ->
                    "A value has the wrong form, for example int(\"abc\"). Check what you typed in Inputs."
                // Also matches any error text that mentions input(), whatever the error type.
                errorText.contains("EOFError") || errorText.contains("input()") ->
                    "Your program asks for input(). Type each answer on its own line in the Inputs box."
                errorText.contains("IndexError") ->
                    "You asked for a list position that doesn't exist. Lists start at 0, and the last index is len(list) - 1."
                errorText.contains("KeyError") ->
                    "That key isn't in the dictionary. Check the spelling, or use .get()."
                // Matches any remaining text that contains "seconds"; it comes after the named
                // errors so they win when both appear.
                errorText.contains("seconds") ->
                    "A loop never ended. Make sure the loop's condition becomes False at some point."
                else -> "Read the last line of the error: it says what went wrong. The line number tells you where."
            }
        }

        // The first entry supplies the default draft and inputs. Each code block is trimmed with
        // trimIndent and given a trailing newline; entries without an inputs argument use
        // Example's default.
        val EXAMPLES = listOf(
            Example(
                "Say hello", "input() and print()",
                """
                name = input("What is your name? ")
                print("Hello, " + name + "!")

                for i in range(3):
                    print("You can do it!")
                """.trimIndent() + "\n",
                inputs = "Aarav",
            ),
            Example(
                "Times table", "for loops and f-strings",
                """
                n = 7
                for i in range(1, 11):
                    print(f"{n} x {i} = {n * i}")
                """.trimIndent() + "\n",
            ),
            Example(
                "Star pyramid", "Patterns with strings",
                """
                rows = 5
                for i in range(1, rows + 1):
                    print(" " * (rows - i) + "*" * (2 * i - 1))
                """.trimIndent() + "\n",
            ),
            Example(
                "Even or odd", "if / else",
                """
                number = int(input("Enter a number: "))
                if number % 2 == 0:
                    print(number, "is even")
                else:
                    print(number, "is odd")
                """.trimIndent() + "\n",
                inputs = "42",
            ),
            Example(
                "Fizz Buzz", "The classic challenge",
                """
                for i in range(1, 21):
                    if i % 15 == 0:
                        print("FizzBuzz")
                    elif i % 3 == 0:
                        print("Fizz")
                    elif i % 5 == 0:
                        print("Buzz")
                    else:
                        print(i)
                """.trimIndent() + "\n",
            ),
            Example(
                "Shopping bill", "Lists and sum()",
                """
                prices = [40, 25, 60, 15]
                items = ["Pen", "Notebook", "Geometry box", "Eraser"]

                for item, price in zip(items, prices):
                    print(f"{item:<14} Rs {price}")
                print("-" * 22)
                print(f"{'Total':<14} Rs {sum(prices)}")
                """.trimIndent() + "\n",
            ),
            Example(
                "Guess the number", "random and while",
                """
                import random

                secret = random.randint(1, 10)
                guesses = [3, 7, 5, 1, 9, 2, 8, 4, 6, 10]

                for g in guesses:
                    if g == secret:
                        print("Guess", g, "is right!")
                        break
                    print("Guess", g, "is too", "low" if g < secret else "high")
                """.trimIndent() + "\n",
            ),
            Example(
                "Dictionary of marks", "dict and max()",
                """
                marks = {"Maths": 92, "Science": 88, "English": 79, "Hindi": 85}

                for subject, m in marks.items():
                    print(subject.ljust(8), "█" * (m // 10), m)

                best = max(marks, key=marks.get)
                print("Best subject:", best)
                print("Average:", sum(marks.values()) / len(marks))
                """.trimIndent() + "\n",
            ),
        )
    }
}
