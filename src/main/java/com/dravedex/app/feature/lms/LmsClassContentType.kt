package com.dravedex.app.feature.lms

/**
 * Content type for class rows, always null.
 */
internal class LmsClassContentType(private val items: List<*>) :
        @ParameterName(name = "index") (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reads the item so an out-of-range index still fails; no content type is used.
        items[index]
        return null
    }
}
