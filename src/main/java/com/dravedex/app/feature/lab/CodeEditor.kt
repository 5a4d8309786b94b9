/*
 * A Python code editor for Compose. The caller holds the TextFieldValue; keyboard edits pass
 * through autoIndent and symbol-bar taps pass through insertAtCursor, and each returns the next
 * value to the caller through onChange. On display, PythonHighlight colours the text by running
 * highlightPython over it. The gutter sits outside the horizontal scroll area, so its line numbers
 * stay in place while long lines scroll.
 */
package com.dravedex.app.feature.lab

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dravedex.app.core.ui.motion.bouncyClickable
import com.dravedex.app.core.ui.theme.CodeFont

/**
 * A code editor with Python syntax highlighting, line numbers, horizontal scrolling
 * and auto-indent. A BasicTextField where we set `visualTransformation`.
 * The caller owns the [value].
 *
 * NOTE: we supply our OWN `textStyle` (fixed size + monospace + fixed line height).
 */
@Composable
fun CodeEditor(
    value: TextFieldValue,
    onChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    minHeightDp: Int = 260,
) {
    // Counts newlines plus one, so empty text gives 1 and "a\nb\n" gives 3, because the empty line
    // after a trailing newline gets its own number.
    val lineCount = 1 + value.text.count { it == '\n' }

    // Fixed, known layout: every line is exactly lineHeight tall, so the gutter
    // numbers align 1:1 with the code.
    val codeStyle = TextStyle(
        color = EditorColors.Text,
        fontSize = 14.sp,
        fontFamily = CodeFont,
        lineHeight = 21.sp,
    )

    Box(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(EditorColors.Bg)
            .heightIn(min = minHeightDp.dp),
    ) {
        // The 14dp top and bottom padding add up to the 28dp that editorMinH subtracts, so a
        // minHeightDp of 260 gives the field at least 232dp.
        Row(Modifier.padding(vertical = 14.dp)) {
            // ── Gutter ───────────────────────────────────────────────
            Column(Modifier.widthIn(min = 40.dp).padding(start = 10.dp, end = 8.dp)) {
                // Each number uses codeStyle with its fixed 21sp line height, so the gutter rows
                // line up with the code rows.
                for (i in 1..lineCount) {
                    Text(
                        text = "$i",
                        modifier = Modifier.width(26.dp),
                        style = codeStyle.copy(color = EditorColors.Gutter, textAlign = TextAlign.End),
                    )
                }
            }

            // ── Code area: scrolls horizontally (long lines scroll right) ──
            val editorMinH = (minHeightDp - 28).dp
            // weight(1f) gives the code area whatever width the gutter leaves, and
            // horizontalScroll lets the field grow past that width instead of wrapping long lines.
            Box(
                Modifier
                    .weight(1f)
                    .horizontalScroll(rememberScrollState()),
            ) {
                // Edits only show up if the caller passes the value from onChange back in as
                // value, because autoIndent compares against the value this call received.
                BasicTextField(
                    value = value,
                    onValueChange = { onChange(autoIndent(value, it)) },
                    modifier = Modifier
                        .widthIn(min = 260.dp)
                        .heightIn(min = editorMinH)
                        .padding(end = 16.dp)
                        .semantics { contentDescription = "Python code editor" },
                    textStyle = codeStyle,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Ascii,
                    ),
                    visualTransformation = PythonHighlight,
                    cursorBrush = SolidColor(EditorColors.Cursor),
                )
            }
        }
    }
}

// ── Python highlighter ─────────────
private val Keywords = setOf(
    "False", "None", "True", "and", "as", "assert", "break", "class", "continue", "def",
    "del", "elif", "else", "except", "finally", "for", "from", "global", "if", "import",
    "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return", "try",
    "while", "with", "yield",
)
/**
 * Besides functions and types, this set also colours the names random and math like builtins.
 */
private val Builtins = setOf(
    "print", "input", "range", "len", "int", "str", "float", "list", "dict", "set", "tuple",
    "sum", "min", "max", "abs", "round", "sorted", "enumerate", "zip", "type", "bool", "open",
    "map", "filter", "random", "math",
)
/**
 * The alternatives are tried in order at each position: a comment to the end of the line, a
 * double-quoted or single-quoted string with backslash escapes, a number with an optional decimal
 * part, and an identifier. The closing quote is optional, so an unterminated string is still
 * coloured up to the end of its line. Because matching runs left to right, a # inside a string
 * stays part of the string.
 */
private val TokenRe = Regex(
    "#[^\\n]*|\"(?:\\\\.|[^\"\\\\\\n])*\"?|'(?:\\\\.|[^'\\\\\\n])*'?|\\b\\d+(?:\\.\\d+)?\\b|\\b[A-Za-z_][A-Za-z0-9_]*\\b",
)

/**
 * The text is appended unchanged and only coloured spans are added, so the output has the same
 * length as src.
 */
fun highlightPython(src: String): AnnotatedString = buildAnnotatedString {
    append(src)
    for (m in TokenRe.findAll(src)) {
        val t = m.value
        val color = when {
            t.startsWith("#") -> EditorColors.Comment
            t.startsWith("\"") || t.startsWith("'") -> EditorColors.String
            // Every alternative matches at least one character, and identifiers cannot start with
            // a digit, so a match starting with a digit is always a number.
            t[0].isDigit() -> EditorColors.Number
            t in Keywords -> EditorColors.Keyword
            t in Builtins -> EditorColors.Builtin
            else -> null
        }
        // range.last is inclusive, so adding 1 gives the exclusive end that addStyle needs; for a
        // match at 0..2, the span is [0, 3).
        if (color != null) addStyle(SpanStyle(color = color), m.range.first, m.range.last + 1)
    }
}

/** Python syntax highlighting for the edit field: the text is coloured by
 *  [highlightPython] and offsets map one-to-one. */
private object PythonHighlight : VisualTransformation {
    /**
     * The identity mapping is correct only because highlightPython keeps every character in its
     * place.
     */
    override fun filter(text: AnnotatedString) =
        TransformedText(highlightPython(text.text), OffsetMapping.Identity)
}

// ── Auto-indent ──────────────────────────────────────────────
fun autoIndent(old: TextFieldValue, new: TextFieldValue): TextFieldValue {
    // Only a single inserted character whose caret is right after a newline counts as a typed
    // Enter. Deletions, longer pastes and selections fall through to return the edit unchanged.
    val delta = new.text.length - old.text.length
    val cursor = new.selection.start
    // The cursor != 0 check keeps the cursor - 1 index from going below zero.
    val justAppendedNewline = delta == 1 && new.selection.collapsed &&
        cursor != 0 && new.text[cursor - 1] == '\n'
    if (!justAppendedNewline) return new

    // This is the text before the newline that was just typed, so the last line in it is the line
    // the user left.
    val previousCode = new.text.substring(0, cursor - 1)
    val previousLine = previousCode.substringAfterLast('\n')
    // Only leading spaces are copied; a tab ends the indent.
    val baseIndent = previousLine.takeWhile { it == ' ' }
    // For the line "    if x:" the base is 4 spaces and the colon adds 4 more, so the new line
    // starts with 8 spaces.
    val extra = if (previousLine.trimEnd().endsWith(":")) "    " else ""
    val indent = baseIndent + extra
    if (indent.isEmpty()) return new

    val inserted = new.text.substring(0, cursor) + indent + new.text.substring(cursor)
    // The caret goes after the inserted indent, so typing continues at the indented column.
    return TextFieldValue(inserted, TextRange(cursor + indent.length))
}

// ── Cursor-position insertion (cursorBack = caret steps back into brackets) ──
fun insertAtCursor(v: TextFieldValue, token: String, cursorBack: Int = 0): TextFieldValue {
    // min and max keep the order right for a selection dragged backwards, and any selected text is
    // replaced by token.
    val start = v.selection.min
    val end = v.selection.max
    val next = v.text.substring(0, start) + token + v.text.substring(end)
    // With "()" and cursorBack 1 inserted at 5, the caret lands at 6, between the brackets. With
    // "for i in range():" (17 characters) and cursorBack 2, it lands inside the range parentheses.
    return TextFieldValue(next, TextRange(start + token.length - cursorBack))
}

// ── Mobile symbol bar: inserts at cursor + auto-closing brackets ──
@Composable
fun SymbolBar(value: TextFieldValue, onChange: (TextFieldValue) -> Unit, modifier: Modifier = Modifier) {
    // Each entry holds the label shown, the text inserted, and how many steps the caret moves back
    // from the end of that text.
    val keys = listOf(
        Triple("⇥", "    ", 0),
        Triple(":", ":", 0),
        Triple("( )", "()", 1),
        Triple("\" \"", "\"\"", 1),
        Triple("[ ]", "[]", 1),
        Triple("=", " = ", 0),
        Triple("+", " + ", 0),
        Triple("'", "'", 0),
        Triple("#", "# ", 0),
        Triple("{ }", "{}", 1),
        Triple("print()", "print()", 1),
        Triple("for", "for i in range():", 2),
        Triple("if", "if :", 1),
    )
    Row(
        modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each tap builds on the value this composable was given, so taps only stack up if the
        // caller feeds the result back in as value.
        keys.forEach { (label, token, back) ->
            Text(
                text = label,
                style = TextStyle(
                    color = EditorColors.Text,
                    fontSize = 14.sp,
                    fontFamily = CodeFont,
                ),
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(EditorColors.KeyBg)
                    .bouncyClickable(
                        role = Role.Button,
                        onClickLabel = "Insert $label",
                    ) { onChange(insertAtCursor(value, token, back)) }
                    .heightIn(min = 40.dp)
                    .padding(horizontal = 12.dp, vertical = 9.dp),
            )
        }
        // Adds a little extra room after the last key at the end of the scroll, on top of the 6dp
        // spacing between keys.
        Spacer(Modifier.width(4.dp))
    }
}
