package com.dravedex.app.core.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens [url] outside the app: http(s) in a Custom Tab, anything else (such as `mailto:`) with a
 * plain ACTION_VIEW intent. Nothing happens when no app can open it.
 */
fun openInCustomTab(context: Context, url: String) {
    val uri = Uri.parse(url)
    try {
        if (uri.scheme == "http" || uri.scheme == "https") CustomTabsIntent.Builder().build().launchUrl(context, uri)
        else context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (_: ActivityNotFoundException) { }
}
