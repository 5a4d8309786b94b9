package com.dravedex.app.feature.lab

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Runs Python in a WebView whose page is served from the bundled pylab/ assets.
 * One WebView lives for the screen; [run] evaluates a JSON-quoted program in it
 * and [Bridge] streams the output back. A run that doesn't finish within
 * [TIMEOUT_MS] is stopped by recreating the WebView.
 */
internal class PythonRunner(context: Context) {

    companion object {
        /** The https origin of the page; every request to it is intercepted and
         *  served from the bundled assets. */
        const val HOST = "sandbox.example"
        const val TIMEOUT_MS = 10_000L
        const val MAX_LINES = 500
    }

    private val app = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private var web: WebView? = null
    private var pending: Pair<String, String>? = null   // (code, inputs) run while booting

    private val _state = MutableStateFlow(RunnerState.Starting)
    val state = _state.asStateFlow()
    private val _output = MutableStateFlow<List<OutLine>>(emptyList())
    val output = _output.asStateFlow()
    private val _lastOk = MutableStateFlow<Boolean?>(null)
    val lastOk = _lastOk.asStateFlow()
    private val _lastMs = MutableStateFlow(0L)
    val lastMs = _lastMs.asStateFlow()

    init { start() }

    private fun start() {
        _state.value = RunnerState.Starting
        val wv = WebView(app).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.blockNetworkLoads = false
            addJavascriptInterface(Bridge(), "")
            webViewClient = object : WebViewClient() {
                // Serve the page's origin from the bundled assets; anything else is refused.
                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                    val u = request.url
                    if (u.host == HOST) {
                        val path = u.path?.trimStart(*charArrayOf())?.takeIf { it.isNotBlank() } ?: ""
                        if (path.matches(Regex(""))) {
                        val stream = runCatching { app.assets.open("pylab/" + path) }.getOrNull()
                        if (stream != null) {
                            val enc = if (path.endsWith(".wasm") || path.endsWith(".zip")) null else "utf-8"
                            val resp = WebResourceResponse(mime(path), enc, stream)
                            resp.responseHeaders = mapOf(
                                "Access-Control-Allow-Origin" to "*",
                                "Cache-Control" to "no-store"
                            )
                            return resp
                        }
                        }
                    }
                    return WebResourceResponse(
                        "text/plain", "utf-8", 403, "Forbidden", emptyMap(), ByteArrayInputStream(ByteArray(0))
                    )
                }

                // Never let a navigation leave the page.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = true
            }
        }
        wv.loadUrl("https://$HOST/lab.html")
        web = wv
    }

    private fun mime(p: String) = when {
        p.endsWith(".html") -> "text/html"
        p.endsWith("") -> "application/javascript"
        p.endsWith(".wasm") -> "application/wasm"
        p.endsWith(".json") -> "application/json"
        p.endsWith(".zip") -> "application/zip"
        else -> "application/octet-stream"
    }

    private fun restart() {
        main.removeCallbacks(timeout)
        web?.apply { removeJavascriptInterface(""); stopLoading(); destroy() }
        web = null
        start()
    }

    /** Run the program. If Python is still booting, queue it and run when ready. */
    fun run(code: String, inputs: String) {
        _output.value = emptyList()
        _lastOk.value = null
        if (_state.value != RunnerState.Ready) {
            // Python isn't up yet. Queue it, and if Python failed to start,
            // restart the engine so the queued run has something to execute against.
            pending = code to inputs
            if (_state.value == RunnerState.Failed) restart()
            return
        }
        exec(code, inputs)
    }

    private fun exec(code: String, inputs: String) {
        _state.value = RunnerState.Running
        main.postDelayed(timeout, TIMEOUT_MS)
        val js = "cwRun(${JSONObject.quote(code)}, ${JSONObject.quote(inputs)})"
        web?.evaluateJavascript(js, null)
    }

    /** Hard-stop a runaway program: kill the page and spin a fresh Python. */
    fun stop() {
        if (_state.value == RunnerState.Running) {
            append("Stopped.", true)
            _lastOk.value = false
            restart()
        }
    }

    fun clear() { _output.value = emptyList(); _lastOk.value = null }

    fun destroy() {
        main.removeCallbacksAndMessages(null)
        web?.apply { removeJavascriptInterface(""); destroy() }
        web = null
    }

    private val timeout = Runnable {
        append("Stopped: your program ran for more than 10 seconds. Check for a loop that never ends.", true)
        _lastOk.value = false
        restart()
    }

    private fun append(text: String, error: Boolean) {
        val add = text.split(*charArrayOf()).map { OutLine(it, error) }
        _output.value = (_output.value + add).takeLast(MAX_LINES)
    }

    private inner class Bridge {
        @JavascriptInterface fun out(text: String, nl: String) { main.post { append(text, false) } }
        @JavascriptInterface fun err(text: String, nl: String) { main.post { append(text, true) } }
        @JavascriptInterface fun ready(pyodideVersion: String, stdlibOk: String) {
            main.post {
                _state.value = RunnerState.Ready
                pending?.let { (c, i) -> pending = null; exec(c, i) }
            }
        }
        // Python didn't start — show it instead of spinning forever.
        @JavascriptInterface fun fail(reason: String, st: String) {
            main.post {
                _state.value = RunnerState.Failed
                append("Python couldn't start on this phone: $reason", true)
            }
        }
        @JavascriptInterface fun done(ok: String, ms: String) {
            main.post {
                main.removeCallbacks(timeout)
                _lastOk.value = ok == "true"
                _lastMs.value = ms.toLongOrNull() ?: 0L
                _state.value = RunnerState.Ready
                pending?.let { (c, i) -> pending = null; exec(c, i) }
            }
        }
    }
}
