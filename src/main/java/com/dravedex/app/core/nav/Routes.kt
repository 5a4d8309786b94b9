package com.dravedex.app.core.nav

import android.content.Intent
import com.dravedex.app.core.net.models.Role
import android.net.Uri
import com.dravedex.app.core.ui.WebUrls
import com.dravedex.app.core.ui.components.CwIcon
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Route strings of the nav graph; each builder matches one destination pattern. */
object Routes {
    const val LOGIN = "login?pinGuide={pinGuide}&startTab={startTab}"
    const val PARENT_PENDING = "parent-pending?email={email}&parentEmail={parentEmail}&sendFailed={sendFailed}"
    const val WEB = "web?url={url}&title={title}"
    const val GRIEVANCE = "grievance/{topic}"
    const val LEARN_GRADE = "learn/grade/{grade}"
    const val CODERLAND_GRADE = "coderland/grade/{grade}"
    const val LMS_CLASS = "lms/class/{classId}"

    fun login(showPinGuide: Boolean = false, startTab: Int = -1) = "login?pinGuide=$showPinGuide&startTab=$startTab"

    fun parentPending(email: String, parentEmail: String? = null, sendFailed: Boolean = false) =
        "parent-pending?email=${Uri.encode(email)}&parentEmail=${Uri.encode(parentEmail.orEmpty())}&sendFailed=$sendFailed"

    fun web(path: String, title: String) = "web?url=${Uri.encode(path)}&title=${Uri.encode(title)}"

    fun grievance(topic: String) = "grievance/$topic"

    fun learnGrade(grade: Int) = "learn/grade/$grade"

    fun coderlandGrade(grade: Int) = "coderland/grade/$grade"

    fun lmsClass(classId: String) = "lms/class/$classId"

    /** The first tab of each role ([tabsFor]); null for an unknown role. */
    fun homeFor(role: String?): String? = when (role) {
        Role.PRINCIPAL -> "lms/overview"
        Role.TEACHER -> "learn"
        Role.STUDENT -> "home"
        else -> null
    }
}

/** One tab of the bottom bar. */
data class BottomTab(val route: String, val label: String, val icon: CwIcon)

/** Links into the site (https://[WebUrls.HOST]/...) that opened the app, kept until the graph opens them. */
object DeepLinks {
    private val _pending = MutableStateFlow<String?>(null)
    val pending: StateFlow<String?> = _pending

    fun offer(intent: Intent) {
        val uri = intent.data ?: return
        if (intent.action == Intent.ACTION_VIEW && WebUrls.isDravedexHost(uri.host)) _pending.value = uri.toString()
    }

    fun consume() { _pending.value = null }
}
