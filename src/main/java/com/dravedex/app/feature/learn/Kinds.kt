package com.dravedex.app.feature.learn

/** Item kinds. */
object Kinds {
    /** Coderland chapter. */
    const val CODERLAND = "coderland"

    /** Lesson. */
    const val LESSON = "lesson"

    /** Battle. */
    const val BATTLE = "battle"

    /** Challenge. */
    const val CHALLENGE = "challenge"
}
