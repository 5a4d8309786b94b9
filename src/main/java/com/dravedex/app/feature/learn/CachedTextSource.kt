package com.dravedex.app.feature.learn

import java.io.File
import java.io.IOException

/**
 * Offline-first load of one remote text artifact.
 *
 * Order: fresh cache → network (with ETag) → stale cache → bundled asset.
 * The cached body is treated as "fresh" for [maxAgeMs]; after that we revalidate with the network
 * using the cached ETag (so an unchanged resource costs a 304, not a full download).
 *
 * An I/O or runtime failure during the network step silently falls back to the cached copy if there is
 * one, otherwise to the bundled asset.
 */
class CachedTextSource(
    private val cacheDir: File,
    private val name: String,
    private val url: String,
    private val fetch: (url: String, etag: String?) -> FetchResult,
    private val readAsset: () -> String,
    private val now: () -> Long = System::currentTimeMillis,
    private val maxAgeMs: Long = 24 * 60 * 60 * 1000L, // re-check daily
) {
    /**
     * Both paths are recomputed on each access, so they always track the current cacheDir and
     * name.
     */
    private val bodyFile: File get() = File(cacheDir, name)
    private val etagFile: File get() = File(cacheDir, "$name.etag")

    fun load(forceRefresh: Boolean = false): String {
        val cached = runCatching { if (bodyFile.exists()) bodyFile.readText() else null }.getOrNull()
        // Freshness comes from the body file's modification time, which both the 200 and 304 paths
        // reset.
        val fresh = cached != null && (now() - bodyFile.lastModified() < maxAgeMs)

        if (fresh && !forceRefresh) return cached

        // Network revalidation (or first fetch).
        try {
            // An ETag is only sent when a cached body exists; without one a 304 could not be
            // answered.
            val etag = if (cached != null && etagFile.exists()) runCatching { etagFile.readText() }.getOrNull() else null
            when (val r = fetch(url, etag)) {
                is FetchResult.Body -> {
                    cacheDir.mkdirs()
                    bodyFile.writeText(r.text); bodyFile.setLastModified(now())
                    // A response without an ETag deletes the old one so a stale tag never
                    // revalidates a new body.
                    if (r.etag != null) etagFile.writeText(r.etag) else etagFile.delete()
                    return r.text
                }
                is FetchResult.NotModified -> if (cached != null) {
                    bodyFile.setLastModified(now()) // restart the freshness window
                    return cached
                }
            }
        } catch (e: IOException) {
        } catch (e: RuntimeException) {
        }

        // Network unavailable: prefer an older cached copy, else the version that shipped with the APK.
        return cached ?: readAsset()
    }
}
