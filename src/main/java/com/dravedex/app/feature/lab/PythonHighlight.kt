package com.dravedex.app.feature.lab

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** Python syntax highlighting for the edit field: the text is coloured by
 *  [highlightPython] and offsets map one-to-one. */
private object PythonHighlight : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText =
        TransformedText(highlightPython(text.text), OffsetMapping.Identity)
}
