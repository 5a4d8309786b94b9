package com.dravedex.app.feature.learn

import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Loads lesson catalogs with offline support:
 *
 *  - **in-memory first**: a catalog parsed earlier is served instantly;
 *  - **refresh**: the catalog JS file is loaded through [CachedTextSource], which
 *    fetches it with an ETag, so a 304 reports "unchanged" and a new file
 *    replaces the cache;
 *  - **bundled fallback**: a snapshot shipped in assets/ is used when the
 *    cached/fetched copy is missing, unparsable or empty.
 */
object CatalogRepository {

    private const val LEARN_URL = "learn/catalog.js"
    private const val CL_URL = "app/coderland-catalog.js"

    /**
     * One lock guards both catalogs, so a caller waiting behind a load finds the stored result
     * instead of fetching again, and the two catalogs never load at once.
     */
    private val mutex = Mutex()
    /**
     * Set only after a non-empty parse, so a failed load is not remembered and the next call tries
     * again.
     */
    private var learn: LearnCatalog? = null
    private var coderland: CoderlandCatalog? = null

    private fun source(name: String, path: String, asset: String): CachedTextSource {
        val appContext = AppContainer.appContext
        return CachedTextSource(
            cacheDir = File(appContext.filesDir, "catalog"),
            name = name,
            url = "https://catalog-host.example/".trimEnd('/') + "/" + path,
            fetch = ::httpFetch,
            readAsset = { bundledAsset(asset).orEmpty() },
        )
    }

    /** Record-Learn catalog. Cached-first; pass [forceRefresh] to re-check now. */
    suspend fun learnCatalog(forceRefresh: Boolean = false): ApiResult<LearnCatalog> =
        mutex.withLock {
            // withLock is inline, so this return leaves the whole function and the lock is
            // released on the way out.
            learn?.takeIf { !forceRefresh }?.let { return ApiResult.Success(it) }
            withContext(Dispatchers.IO) {
                val text = source("catalog.js", LEARN_URL, "catalog.js").load(forceRefresh)
                // A parse exception becomes null, like an empty list, so both fall through to the
                // bundled snapshot.
                val parsed = text?.let { runCatching { CatalogParser.parseLearnCatalog(it) }.getOrNull() }
                    // If the cached/refreshed copy is empty, fall back to the bundled snapshot.
                    ?.takeIf { it.bands.isNotEmpty() }
                    ?: bundledAsset("catalog.js")?.let { runCatching { CatalogParser.parseLearnCatalog(it) }.getOrNull() }
                when {
                    // The bundled snapshot can also be missing or empty, which ends in this
                    // failure.
                    parsed == null || parsed.bands.isEmpty() ->
                        ApiResult.Failure(ApiResult.Kind.Parse, "Couldn't load the lessons list. Please try again.")
                    else -> { learn = parsed; ApiResult.Success(parsed) }
                }
            }
        }

    /** Coderland chapter catalog. Cached-first; pass [forceRefresh] to re-check now. */
    suspend fun coderlandCatalog(forceRefresh: Boolean = false): ApiResult<CoderlandCatalog> =
        mutex.withLock {
            coderland?.takeIf { !forceRefresh }?.let { return ApiResult.Success(it) }
            withContext(Dispatchers.IO) {
                val text = source("coderland-catalog.js", CL_URL, "coderland-catalog.js").load(forceRefresh)
                val parsed = text?.let { runCatching { CatalogParser.parseCoderlandCatalog(it) }.getOrNull() }
                    ?.takeIf { it.grades.isNotEmpty() }
                    ?: bundledAsset("coderland-catalog.js")?.let { runCatching { CatalogParser.parseCoderlandCatalog(it) }.getOrNull() }
                when {
                    parsed == null || parsed.grades.isEmpty() ->
                        ApiResult.Failure(ApiResult.Kind.Parse, "Couldn't load the chapters list. Please try again.")
                    else -> { coderland = parsed; ApiResult.Success(parsed) }
                }
            }
        }

    /** Conditional GET → 304 means "unchanged" (serve cache), any other success means a new body. */
    private fun httpFetch(url: String, etag: String?): FetchResult {
        val request = Request.Builder()
            .url(url)
            .apply { if (etag != null) header("If-None-Match", etag) }
            .build()
        // execute() blocks, which is why callers switch to Dispatchers.IO; use closes the
        // response.
        AppContainer.okHttpClient.newCall(request).execute().use { response ->
            if (response.code == 304) return FetchResult.NotModified
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // With no ETag header this stores null, so the next fetch is unconditional.
            return FetchResult.Body(response.body!!.string(), response.header("ETag"))
        }
    }

    /**
     * A missing asset gives null instead of throwing.
     */
    private fun bundledAsset(fileName: String): String? = runCatching {
        AppContainer.appContext.assets.open(fileName).bufferedReader().use { it.readText() }
    }.getOrNull()
}
