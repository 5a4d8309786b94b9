/*
 * Parses the catalog scripts in src/main/assets the way CatalogParser does, and checks that bad
 * input throws or comes out empty. It then walks CachedTextSource through each branch, using an
 * injected fetcher, a bundled fallback and a clock. The cache steps are chained, so each one
 * depends on the files and ETag the step before left in the temp directory.
 */
package com.dravedex.app.feature.learn

import java.io.File
import java.io.IOException
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bundled catalogs as CatalogParser reads them, and CachedTextSource's cache / ETag / fallback order. */
class CatalogRulesTest {
    /**
     * The relative path resolves against the working directory, so the test has to run from the
     * module root.
     */
    private fun asset(name: String) = File("src/main/assets/$name").readText()

    @Test
    fun parsesTheBundledCatalogs() {
        val learn = CatalogParser.parseLearnCatalog(asset("catalog.js"))
        assertEquals(listOf(5, 6, 8), learn.bands.map { it.grade })
        val g6 = learn.band(6)!!
        assertEquals("Python Basics", g6.title)
        assertEquals("#3B82F6", g6.colorHex)
        assertEquals(listOf(1, 2, 3, 4), g6.weeks.map { it.w })
        assertEquals(listOf("Getting started", "Talking to the user"), g6.weeksByUnit.map { it.first })
        // Grades without a band give null from band() but an empty list from chapters().
        assertNull(learn.band(7))

        val cl = CatalogParser.parseCoderlandCatalog(asset("coderland-catalog.js"))
        assertEquals(setOf(5, 6, 8), cl.grades.keys)
        // Index 2 is the third chapter of grade 6.
        assertEquals(CatalogChapter("integers", "Integers", "g06/integers/"), cl.chapters(6)[2])
        assertEquals(emptyList<CatalogChapter>(), cl.chapters(7))
    }

    @Test
    fun malformedCatalogsThrowOrComeOutEmpty() {
        // No object literal at all, or one that is never closed, throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { CatalogParser.parseLearnCatalog("// { nothing here") }
        assertThrows(IllegalArgumentException::class.java) { CatalogParser.parseLearnCatalog("x = {\"bands\": [") }
        // a week without an integer "w" and a band without a grade are skipped
        val c = CatalogParser.parseLearnCatalog("""x = {"bands": [{"band": "Grade 3 — Loops", "weeks": [{"w": "one"}, {"w": 2}]}, {"band": "Extra"}]}""")
        // The grade 3 is read from the band's title text; "Extra" has none, so it is skipped.
        assertEquals(listOf(3), c.bands.map { it.grade })
        assertEquals(listOf(2), c.bands[0].weeks.map { it.w })
        // Keys that are not grades give no grades.
        assertTrue(CatalogParser.parseCoderlandCatalog("""{"intro": [{"slug": "a"}]}""").grades.isEmpty())
    }

    @Test
    fun cachedTextSourceBranches() {
        val dir = Files.createTempDirectory("catalog").toFile()
        var clock = 0L
        val sent = mutableListOf<String?>()
        var answer: () -> FetchResult = { FetchResult.Body("v1", "e1") }
        // The fetcher receives the stored ETag and records it in sent. The clock lambda reads the
        // var clock, so changing clock ages the cache.
        val src = CachedTextSource(dir, "c.js", "https://h/c.js", { _, etag -> sent += etag; answer() }, { "bundled" }, { clock })

        assertEquals("v1", src.load()) // first fetch stores body and ETag
        assertEquals("e1", File(dir, "c.js.etag").readText())
        answer = { error("fresh cache must not fetch") }
        // A fetcher that throws shows that a fresh cache is served from disk.
        assertEquals("v1", src.load())

        clock = 25 * 3600 * 1000L // stale: revalidates with the ETag, 304 keeps the body
        answer = { FetchResult.NotModified }
        assertEquals("v1", src.load())
        // The first fetch sent no ETag; the revalidation sent the stored one.
        assertEquals(listOf(null, "e1"), sent)

        answer = { FetchResult.Body("v2", null) } // forced; a body without ETag drops the old one
        assertEquals("v2", src.load(forceRefresh = true))
        assertFalse(File(dir, "c.js.etag").exists())

        answer = { throw IOException("offline") } // offline: the cached copy, else the bundled one
        // When the fetch throws, even a forced refresh returns the cached body; the bundled text
        // comes back only after the cache file is deleted.
        assertEquals("v2", src.load(forceRefresh = true))
        File(dir, "c.js").delete()
        assertEquals("bundled", src.load())
    }
}
