/*
 * Holds one line of program output; error is true for stderr text and for the runner's failure,
 * stop and timeout messages.
 */
package com.dravedex.app.feature.lab

internal data class OutLine(val text: String, val error: Boolean)
