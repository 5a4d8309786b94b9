package com.dravedex.app.core.data

import com.dravedex.app.core.net.models.MeResponse
import com.dravedex.app.core.net.models.Role

/**
 * The free trial's locks: an independent student whose plan is the trial sees week 1 of each grade
 * and the first CoderLand chapter; the rest opens with a paid plan.
 */
object TrialGate {
    fun isTrialStudent(me: MeResponse?): Boolean {
        val billing = me?.billing ?: return false
        return me.user?.role == Role.STUDENT && billing.independent && billing.isTrial
    }

    fun weekLocked(trial: Boolean, week: Int): Boolean = trial && week > 1

    fun chapterLocked(trial: Boolean, index: Int): Boolean = trial && index > 0

    /** A lesson page past week 1 ([com.dravedex.app.feature.learn.lessonPath], e.g. `/learn/g03/w02/`). */
    fun isLockedLessonPath(trialStudent: Boolean, path: String?): Boolean {
        if (!trialStudent || path == null) return false
        val week = Regex("^/learn/g\\d+/w(\\d+)").find(path)?.groupValues?.get(1)?.toIntOrNull() ?: return false
        return weekLocked(true, week)
    }
}
