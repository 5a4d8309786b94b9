/*
 * Shows an HTML string in a WebView that is built once by a remembered factory and reloaded only
 * when the string changes. The view's tag holds the HTML last loaded: update compares against it,
 * and onPageFinished captures it so a delayed blank check is dropped if a newer page has replaced
 * it. Page scripts send messages back through console lines that start with SANDBOX_CHANNEL, and
 * the chrome client turns them into SandboxEvent callbacks. Renderer crashes and pages that stay
 * empty are reported the same way, and release stops and destroys the view.
 */
package com.dravedex.app.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import java.io.ByteArrayInputStream

/**
 * Scores the page as trimmed body text length, plus 10 for each media or control element, plus 1
 * if the body has more than four descendants. It is 0 only when there is no body or all three
 * parts are empty, for example a body holding only whitespace and two empty divs.
 */
private const val BLANK_CHECK =
  "(function(){var b=document.body;if(!b)return 0;return (b.innerText||'').trim().length" +
    "+document.querySelectorAll('canvas,svg,img,button,input,video').length*10" +
    "+(b.querySelectorAll('*').length>4?1:0);})()"

/**
 * Renders untrusted HTML in a locked-down WebView: its own origin (`sandbox.invalid`), no
 * file/content access, popups and third-party cookies blocked, and every request outside that
 * origin (other than data:, blob: and about:) answered with a 403.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SandboxPreview(
  html: String,
  modifier: Modifier = Modifier,
  onEvent: (SandboxEvent) -> Unit = {},
) {
  // Keep the latest callback without recreating the factory.
  val cb by rememberUpdatedState(onEvent)

  val factory: (Context) -> WebView = remember {
    { ctx ->
      WebView(ctx).apply {
        settings.apply {
          javaScriptEnabled = true
          domStorageEnabled = false
          databaseEnabled = false
          allowFileAccess = false
          allowContentAccess = false
          javaScriptCanOpenWindowsAutomatically = false
          setSupportMultipleWindows(false)
          mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
          setGeolocationEnabled(false)
          cacheMode = WebSettings.LOAD_NO_CACHE
          useWideViewPort = true
          loadWithOverviewMode = true
          setSupportZoom(false)
          builtInZoomControls = false
          displayZoomControls = false
          textZoom = 100 // ignore system font size so the webview can't inflate/clip the layout
          mediaPlaybackRequiresUserGesture = false
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, false)

        val main = Handler(Looper.getMainLooper())
        webChromeClient = object : WebChromeClient() {
          // Confirming at once lets alert() return right away.
          override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult,
          ): Boolean { result.confirm(); return true } // never a blocking modal

          // Cancelling makes confirm() return false, and prompt() below return null.
          override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult,
          ): Boolean { result.cancel(); return true }

          override fun onJsPrompt(
            view: WebView?,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult,
          ): Boolean { result.cancel(); return true }

          override fun onConsoleMessage(msg: ConsoleMessage): Boolean {
            val m = msg.message() ?: return true
            when {
              // Payloads are cut to 300 characters, and console lines without either prefix are
              // ignored.
              m.startsWith(SANDBOX_CHANNEL + "speak:") ->
                cb(SandboxEvent.Speak(m.removePrefix(SANDBOX_CHANNEL + "speak:").take(300)))
              m.startsWith(SANDBOX_CHANNEL + "error:") ->
                cb(SandboxEvent.Error(m.removePrefix(SANDBOX_CHANNEL + "error:").take(300)))
            }
            return true // swallow; never write to the device console
          }
        }

        webViewClient = object : WebViewClient() {
          override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest,
          ): WebResourceResponse? {
            val s = request.url.scheme?.lowercase()
            // Returning null lets the WebView load these normally. Anything else gets an empty 403
            // body, and an uppercase scheme still matches because it is lowercased first.
            if (s == "data" || s == "blob" || s == "about" || request.url.host == SANDBOX_HOST) {
              return null
            }
            return WebResourceResponse(
              "text/plain", "utf-8", 403, "Blocked", emptyMap(), ByteArrayInputStream(ByteArray(0)),
            )
          }

          override fun onPageFinished(view: WebView, url: String?) {
            // Remembers which HTML this finish belongs to. The check below compares by reference,
            // so a load of a newer string cancels the pending check.
            val expected = view.tag
            // The 1800 ms delay gives scripts time to draw before the page is judged blank.
            main.postDelayed({
              if (view.tag !== expected) return@postDelayed
              // The result arrives as a string, and the quotes are trimmed before comparing, so a
              // score of 0 in either form counts as blank.
              view.evaluateJavascript(BLANK_CHECK) { r ->
                if (r?.trim('"') == "0") cb(SandboxEvent.Blank)
              }
            }, 1800)
          }

          // Returning true marks the lost renderer as handled, and the host only hears Crashed.
          override fun onRenderProcessGone(
            view: WebView,
            detail: RenderProcessGoneDetail?,
          ): Boolean { cb(SandboxEvent.Crashed); return true }

          // Link clicks and script navigations are cancelled, so the loaded data page stays in
          // place.
          override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest,
          ): Boolean = true // main frame never navigates (data html only)
        }

        // A null tag makes the first update always load, because null never equals the html
        // string.
        tag = null
      }
    }
  }

  // Tear down so a freed page stops its media / timers / scripts.
  val release: (WebView) -> Unit = remember { { wv -> wv.stopLoading(); wv.destroy() } }

  // Keyed on html, so a new lambda is made for each string. An equal string already in the tag
  // causes no reload.
  val update: (WebView) -> Unit = remember(html) {
    { wv ->
      if (wv.tag != html) {
        wv.tag = html
        // This base URL gives the page the SANDBOX_HOST origin, so relative URLs resolve to it and
        // pass the interceptor.
        wv.loadDataWithBaseURL("https://sandbox.invalid/", html, "text/html", "utf-8", null)
      }
    }
  }

  AndroidView(factory = factory, modifier = modifier, onRelease = release, update = update)
}

/** Console-message prefix the sandboxed page uses to send events (see SandboxEvent). */
const val SANDBOX_CHANNEL = "\u0001cw:"

private const val SANDBOX_HOST = "sandbox.invalid"
