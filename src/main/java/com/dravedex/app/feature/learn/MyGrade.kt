package com.dravedex.app.feature.learn

import android.content.Context

import com.dravedex.app.AppContainer

/**
 * The learner's grade (1–12) — stored on the device.
 */
object MyGrade {
    private const val FILE = "learn_prefs"
    private const val KEY = "my_grade"

    private fun sp() = AppContainer.appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun get(): Int? = sp().getInt(KEY, 0).takeIf { it in 1..12 }

    fun set(grade: Int) {
        if (grade in 1..12) sp().edit().putInt(KEY, grade).apply()
    }

    /** A simple stable sort that puts items of your grade first. */
    fun <T> orderFirst(items: List<T>, mine: Int?, gradeOf: (T) -> Int): List<T> {
        if (mine == null) return items
        return items.sortedBy { if (gradeOf(it) == mine) 0 else 1 }
    }
}
