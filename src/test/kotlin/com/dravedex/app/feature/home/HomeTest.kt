package com.dravedex.app.feature.home

import com.dravedex.app.AppTest
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun homeGreetsTheStudentWithTheServersStarsAndPoints() {
        signInWithPin("DEMO01", "ananya", "4821")
        val st = server.state
        val done = st.progressOf("usr_ananya").filter { it.status == "done" }
        val solved = st.problems.filter { it.id in st.account("usr_ananya")!!.solved }
        waitForText(", Ananya 👋", substring = true)
        waitForText("${solved.sumOf { st.pointsOf(it) }}")
        waitForText("${done.size}")
        waitForText("${done.count { it.kind == "lesson" }} lessons")
        waitForText("${solved.size} solved")
    }
}
