/*
 * Pairs a program's name and source code with its savedAt value.
 */
package com.dravedex.app.feature.lab

internal data class SavedProgram(val name: String, val code: String, val savedAt: Long)
