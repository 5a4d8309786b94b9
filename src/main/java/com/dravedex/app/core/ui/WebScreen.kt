package com.dravedex.app.core.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController

import com.dravedex.app.AppContainer
import com.dravedex.app.core.data.TrialGate
import com.dravedex.app.core.net.SessionEvents
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.LockedContentSheet
import com.dravedex.app.feature.chat.ChatProtocol
import com.dravedex.app.feature.chat.HelpButtonAsync

import java.io.ByteArrayInputStream

/**
 * Embedded WebView for Dravedex pages. Other hosts open in a Custom Tab
 * and the screen pops; login redirects and 401s report an expired session;
 * locked lessons and subscribe pages show the locked overlay.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebScreen(nav: NavController, url: String, title: String) {
    val context = LocalContext.current
    val startUrl = remember(url) { WebUrls.absolute(url) }
    val startHost = remember(startUrl) {
        WebUrls.isDravedexHost(Uri.parse(startUrl).host)
    }
    var progress by remember { mutableIntStateOf(0) }
    var webError by remember { mutableStateOf<String?>(null) }
    val trialStudent = TrialGate.isTrialStudent(
        AppContainer.session.me.collectAsStateWithLifecycle().value,
    )
    // The lock is seeded from the start path, and routeNavigation can also set it when it hits a
    // subscribe page. It is cleared only by the overlay's own actions.
    var locked by remember {
        mutableStateOf(TrialGate.isLockedLessonPath(
            trialStudent, Uri.parse(startUrl).path,
        ))
    }
    var canBack by remember { mutableStateOf(false) }

    // A non-Dravedex host never loads inside the app: open it in a
    // Custom Tab and step back. No WebView is created for it.
    if (!startHost) {
        // Keyed on startUrl, this opens the tab and pops the screen once per target. The early
        // return means no WebView is created for the foreign host.
        LaunchedEffect(startUrl) {
            openInCustomTab(context, startUrl)
            nav.popBackStack()
        }
        return
    }

    // The WebView is remembered with no key, so one instance lives for the whole composition. Its
    // clients capture the state setters declared above.
    val webView = remember {
        WebView(context).apply {
            configureAppWebView(this)
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    progress = newProgress
                }

                // JS alert/confirm become native dialogs; without an
                // Activity context the WebView handles them itself.
                override fun onJsAlert(
                    view: WebView?, url: String?, message: String?,
                    result: JsResult,
                ): Boolean {
                    // Returning false without an Activity leaves the dialog to the WebView. A
                    // dialog built on a non-Activity context cannot be shown.
                    val activity = context as? Activity ?: return false
                    AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            result.confirm()
                        }
                        .setOnCancelListener { result.cancel() }
                        .show()
                    // Returning true means this code owns the JsResult. Every path must call
                    // confirm or cancel, or the page's script stays blocked.
                    return true
                }

                override fun onJsConfirm(
                    view: WebView?, url: String?, message: String?,
                    result: JsResult,
                ): Boolean {
                    val activity = context as? Activity ?: return false
                    AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            result.confirm()
                        }
                        .setNegativeButton(android.R.string.cancel) { _, _ ->
                            result.cancel()
                        }
                        .setOnCancelListener { result.cancel() }
                        .show()
                    return true
                }

                // No popup windows, ever.
                override fun onCreateWindow(
                    view: WebView?, isDialog: Boolean, isUserGesture: Boolean,
                    resultMsg: Message?,
                ) = false
            }
            // Downloads go through DownloadManager (Dravedex hosts only).
            setDownloadListener {
                    downloadUrl, userAgent, contentDisposition, mimeType, _ ->
                handleDownload(context, downloadUrl, userAgent, contentDisposition, mimeType)
            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest,
                ): Boolean {
                    // Subframe and iframe navigations are never routed. Only top-level navigations
                    // can pop to a Custom Tab, report expiry or raise the lock.
                    if (!request.isForMainFrame) return false
                    return routeNavigation(
                        context = context, view = view, uri = request.url,
                        onExpired = { SessionEvents.notifyExpired() },
                        onLocked = { locked = true },
                    )
                }

                override fun shouldInterceptRequest(
                    view: WebView, request: WebResourceRequest,
                ): WebResourceResponse? {
                    val uri = request.url
                    // A blocked tracker gets an empty 204 labelled as JavaScript, so the page's
                    // script tag resolves without loading anything. Returning null lets every
                    // other request go to the network as normal.
                    return if (WebUrls.isBlockedTracker(uri.host, uri.path)) {
                        WebResourceResponse(
                            "text/javascript", "utf-8", 204, "Blocked",
                            emptyMap(), ByteArrayInputStream(ByteArray(0)),
                        )
                    } else null
                }

                // The login check runs here as well as in routeNavigation. Server-side redirects
                // do not always reach shouldOverrideUrlLoading, but they do start a page.
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    // A new page start clears any earlier error card. That way a successful
                    // navigation after a failure shows the page again.
                    webError = null
                    val uri = url?.let { Uri.parse(it) }
                    // A redirect to the login page on our own host means
                    // the session expired.
                    if (uri != null &&
                        WebUrls.isDravedexHost(uri.host) &&
                        WebUrls.isLoginPath(uri.path)
                    ) {
                        // Stopping before notifying keeps the login form from rendering under
                        // whatever the expiry handler shows.
                        view.stopLoading()
                        SessionEvents.notifyExpired()
                        return
                    }
                    // Hide the web header as early as possible.
                    view.evaluateJavascript(WebUrls.HIDE_HEADER_JS, null)
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    // Re-apply once the page has finished loading.
                    view.evaluateJavascript(WebUrls.HIDE_HEADER_JS, null)
                    // canBack is refreshed on both finish and history updates. In-page history
                    // changes (pushState) fire doUpdateVisitedHistory without a page finish.
                    canBack = view.canGoBack()
                }

                override fun doUpdateVisitedHistory(
                    view: WebView, url: String?, isReload: Boolean,
                ) {
                    canBack = view.canGoBack()
                }

                override fun onReceivedError(
                    view: WebView, request: WebResourceRequest,
                    err: WebResourceError,
                ) {
                    if (request.isForMainFrame) {
                        // Generic copy only.
                        webError = "Couldn't load this page. Check your connection and try again."
                    }
                }

                override fun onReceivedHttpError(
                    view: WebView, request: WebResourceRequest,
                    resp: WebResourceResponse,
                ) {
                    if (!request.isForMainFrame) return
                    // A 401 on the main frame counts as expiry, not as a page error. So no error
                    // card is shown, and only codes 400 and up other than 401 get one. For
                    // example, 404 becomes "…(404)."
                    if (resp.statusCode == 401) {
                        SessionEvents.notifyExpired()
                    } else if (resp.statusCode >= 400) {
                        webError = "This page isn't available right now (${resp.statusCode})."
                    }
                }
            }
        }
    }

    LaunchedEffect(startUrl) {
        // Prime auth cookies before the first load; skip the load if the
        // page is already loaded or locked.
        AppContainer.webCookieSync.syncToWeb()
        // Loading only when the WebView has no URL keeps a recomposition or a re-run of this
        // effect from reloading a page that already left the start URL. While locked, nothing
        // loads, so the overlay never covers a live page.
        if (webView.url == null && !locked) webView.loadUrl(startUrl)
    }

    // Back steps through the WebView's history first, then pops the screen.
    fun goBackPlatform() {
        // The top bar's back button uses this in every state, even when canBack is stale.
        if (webView.canGoBack()) webView.goBack() else nav.popBackStack()
    }

    // System back goes back within the WebView while it has history.
    BackHandler(canBack) { webView.goBack() }

    // Pages under /coderland/ are games; the help button is told so.
    val isGame = remember(startUrl) {
        Uri.parse(startUrl).path?.startsWith("/coderland/") == true
    }

    Scaffold(
        topBar = {
            CwTopBar(
                title = title, onBack = ::goBackPlatform,
                actions = {
                    // Only when nothing covers the page (lock overlay or
                    // error card).
                    if (!locked && webError == null) {
                        // The top bar title is the fallback when the page has no title or a blank
                        // one.
                        val fallback = title
                        HelpButtonAsync(
                            lessonId = null, isGame = isGame,
                            pageContext = { done ->
                                done(ChatProtocol.pageIdentifier(
                                    title = webView.title.orEmpty().ifBlank { fallback },
                                    url = webView.url ?: startUrl,
                                ))
                            },
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // The bar is hidden at 0 (not started) and 100 (done), and also while the error card
            // covers the page. For example, a progress of 42 draws as 0.42.
            if (progress in 1..99 && webError == null) {
                LinearProgressIndicator(
                    progress = { progress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.primaryContainer,
                    drawStopIndicator = {},
                )
            }
            Box(Modifier.fillMaxSize()) {
                AndroidView(
                    factory = { webView },
                    modifier = Modifier.fillMaxSize(),
                    onRelease = {
                        it.stopLoading()
                        it.destroy()
                    },
                )

                webError?.let { message ->
                    Box(
                        Modifier.fillMaxSize()
                            .background(MaterialTheme.colorScheme.background),
                    ) {
                        ErrorState(
                            message = message,
                            onRetry = {
                                webError = null
                                AppContainer.webCookieSync.syncToWeb()
                                webView.loadUrl(startUrl)
                            },
                        )
                    }
                }

                // Locked content: a cover with a way back plus the locked
                // sheet. Both clear the lock before going back.
                if (locked) {
                    Box(
                        Modifier.fillMaxSize()
                            .background(MaterialTheme.colorScheme.background),
                    ) {
                        EmptyState(
                            title = "This one is locked",
                            subtitle = "Ask a parent or teacher to help you unlock it.",
                            actionLabel = "Go back",
                            onAction = {
                                locked = false
                                goBackPlatform()
                            },
                        )
                    }
                    // Only paths under /battles/ turn on this sheet flag.
                    val showV2v3Tag =
                        Uri.parse(startUrl).path?.startsWith("/battles/") == true
                    LockedContentSheet(
                        onDismiss = {
                            locked = false
                            goBackPlatform()
                        },
                        forSubject = showV2v3Tag,
                    )
                }
            }
        }
    }
}

/** Settings applied to the app's WebViews. */
fun configureAppWebView(wv: WebView) {
    wv.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        allowFileAccess = false
        allowContentAccess = false
        // No window.open popups.
        javaScriptCanOpenWindowsAutomatically = false
        // With multiple windows unsupported, target=_blank links and window.open load in this same
        // WebView instead of asking onCreateWindow.
        setSupportMultipleWindows(false)
        // Mixed content never allowed.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        mediaPlaybackRequiresUserGesture = true
        // Append the app's suffix to the default user agent.
        userAgentString = "$userAgentString ${AppContainer.userAgentSuffix}"
    }
    // First-party cookies only.
    CookieManager.getInstance().apply {
        setAcceptCookie(true)
        // Third-party cookies are per-WebView, so this must be set on each WebView configured
        // here. Accepting cookies is process-wide.
        setAcceptThirdPartyCookies(wv, false)
    }
}

/**
 * Decide whether to keep a navigation in-app and, if not, hand it to
 * a Custom Tab (other hosts) or a system intent (other schemes).
 * Returns true = consumed as an override.
 */
fun routeNavigation(
    context: Context,
    view: WebView,
    uri: Uri,
    onExpired: () -> Unit,
    onLocked: () -> Unit,
): Boolean {
    val scheme = uri.scheme?.lowercase()

    // A null scheme also lands here, because null is neither "https" nor "http".
    if (scheme != "https" && scheme != "http") {
        // blob:/data:/about: stay inside the WebView.
        if (scheme == "blob" || scheme == "data" || scheme == "about") {
            // These schemes carry page-made content or blank pages, so they have nothing to hand
            // off.
            return false
        }
        // Any other scheme is handed to the system; failures are ignored.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uri).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK,
                ),
            )
        } catch (e: Exception) {
        }
        // An intent scheme is always consumed, even when no app handles it. The WebView never
        // tries to load it.
        return true
    }

    if (WebUrls.isDravedexHost(uri.host)) {
        return when {
            // Login on our own host means the session expired. The navigation is stopped and
            // reported, never shown.
            WebUrls.isLoginPath(uri.path) -> {
                view.stopLoading()
                onExpired()
                true
            }
            WebUrls.isSubscribePath(uri.path) -> {
                // Subscribe pages show the native locked sheet instead.
                view.stopLoading()
                onLocked()
                true
            }
            else -> false // our own pages load in-app
        }
    }

    // Other hosts open in a Custom Tab.
    openInCustomTab(context, uri.toString())
    // Any http or https host that is not Dravedex, including plain http, goes to a Custom Tab.
    return true
}

/**
 * Downloads files from Dravedex https hosts via DownloadManager, named
 * from the Content-Disposition and sent with the WebView's cookies.
 */
private fun handleDownload(
    context: Context,
    url: String,
    userAgent: String?,
    contentDisposition: String?,
    mimeType: String?,
) {
    val uri = Uri.parse(url)
    // Only https Dravedex URLs reach DownloadManager, which keeps the app's cookies from being
    // sent elsewhere. Foreign https URLs open in a tab, and any other scheme (http, blob, data)
    // gets a toast.
    if (uri.scheme != "https" || !WebUrls.isDravedexHost(uri.host)) {
        // Other https downloads open in a Custom Tab.
        if (uri.scheme == "https") openInCustomTab(context, url)
        else Toast.makeText(context, "This file can't be downloaded here.", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        // The file name comes from Content-Disposition when present, otherwise from the URL and
        // MIME type.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        val request = DownloadManager.Request(uri)
            .setMimeType(mimeType)
            .setTitle(fileName)
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
            )
            .setDestinationInExternalFilesDir(
                context, Environment.DIRECTORY_DOWNLOADS, fileName,
            )
        // Send the WebView's cookies and user agent along.
        CookieManager.getInstance().getCookie(url)?.let {
            // The cookie header is added only when the jar has cookies for this URL. The download
            // then runs with the page's session.
            request.addRequestHeader("Cookie", it)
        }
        userAgent?.let { request.addRequestHeader("User-Agent", it) }
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            .enqueue(request)
        Toast.makeText(context, "Downloading $fileName", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any failure, such as a bad destination or the download service being unavailable, ends
        // in one toast and no partial state.
        Toast.makeText(context, "Download failed.", Toast.LENGTH_SHORT).show()
    }
}
