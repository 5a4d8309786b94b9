package com.dravedex.app.feature.lms

/** Content type for a teacher list item; teachers have no distinct content type. */
class TeacherItemContentType(
    private val items: List<Teacher>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, as the other item lambdas do.
        items[index]
        // Null puts every teacher row in one shared content type.
        return null
    }
}
