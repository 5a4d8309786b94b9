package com.dravedex.app.core.ui

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object WebUrls {
  const val HOST = "lessonhub.example"
  const val BASE = "https://$HOST"

  /** True for the site's own host and its subdomains. */
  fun isDravedexHost(host: String?): Boolean {
    val h = host?.lowercase() ?: return false
    // Matches "a.lessonhub.example" but not "evillessonhub.example", because the dot is required.
    return h == HOST || h.endsWith(".$HOST")
  }

  /** Auth pages. */
  fun isLoginPath(path: String?): Boolean =
    path != null && (path == "/login" || path.startsWith("/login/"))

  /** Paywall pages. */
  fun isSubscribePath(path: String?): Boolean =
    path != null && (path == "/subscribe" || path.startsWith("/subscribe/"))

  /** Absolute URL for a web path, e.g. "/account?tab=x" -> "https://lessonhub.example/account?tab=x". */
  fun absolute(pathOrUrl: String): String =
    if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) pathOrUrl
    else "$BASE${if (pathOrUrl.startsWith("/")) "" else "/"}$pathOrUrl"

  /** CSS that hides the website's own shared header and chat widget. */
  const val HIDE_HEADER_CSS =
    "[data-tw-header],.tw-header,.tw-site-header,header.tw-site-header," +
      "header.site,header.top,#tw-header,.cb-localbar,#cc-chat-widget{display:none !important}"

  /** Script that adds [HIDE_HEADER_CSS] as a style element, once per page. */
  val HIDE_HEADER_JS =
    "(function(){var id='cw-app-style';if(document.getElementById(id))return;" +
      "var s=document.createElement('style');s.id=id;s.textContent='$HIDE_HEADER_CSS';" +
      "(document.head||document.documentElement).appendChild(s);})();"

  /** True only for the tracker.js script on the tracker domain or its subdomains. */
  fun isBlockedTracker(host: String?, path: String?): Boolean {
    val h = host?.lowercase() ?: return false
    val onTrackerDomain = h == "tracker-vendor.example" || h.endsWith(".tracker-vendor.example")
    // A null path counts as empty and never matches; the test ignores case, so ".../TRACKER.JS" is
    // blocked too.
    return onTrackerDomain && (path ?: "").lowercase().endsWith("tracker.js")
  }

  /**
   * UTF-8 is always supported, so this exception does not occur in practice. Spaces become "+" in
   * form encoding.
   */
  @Throws(UnsupportedEncodingException::class)
  fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")
}
