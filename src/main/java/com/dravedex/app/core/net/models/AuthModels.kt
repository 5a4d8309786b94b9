/*
 * Declares a shared string constant that names the pending parent consent code.
 */
package com.dravedex.app.core.net.models

const val CODE_PENDING_PARENT_CONSENT = "pending_parent_consent"
