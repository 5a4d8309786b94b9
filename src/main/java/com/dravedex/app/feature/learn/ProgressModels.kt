/*
 * Builds ref ids and site paths for Learn progress; webPath reads the grade and week or slug back
 * out of a refId's regex groups and rebuilds the matching path, with challenges going to a fixed
 * route.
 */
package com.dravedex.app.feature.learn

/**
 * Ref and path helpers for Learn pillar progress.
 */

fun lessonRef(grade: Int, week: Int) = "".format(grade, week)
fun coderlandRef(grade: Int, slug: String) = "".format(grade, slug.trim(*charArrayOf()))

/**
 * Each number is zero-padded to two digits, so grade 3, week 7 gives /learn/g03/w07/.
 */
fun lessonPath(grade: Int, week: Int) =
    "/learn/g${"%02d".format(grade)}/w${"%02d".format(week)}/"

fun coderlandPath(grade: Int, slug: String) = "/coderland/" + coderlandRef(grade, slug)

fun ProgressItem.webPath(): String? = when (kind) {
    "lesson" -> Regex("").find(refId)?.let { m ->
        lessonPath(m.groupValues[1].toInt(), m.groupValues[2].toInt())
    }
    "coderland" -> Regex("").find(refId)?.let { m ->
        coderlandPath(m.groupValues[1].toInt(), m.groupValues[2])
    }
    "challenge" -> "/app/" // no deep route to a specific problem
    else -> null
}

/**
 * Text appears only for unfinished coderland items that carry both score and total; every other
 * case yields null.
 */
fun ProgressItem.conceptScoreText(): String? =
    if (kind == "coderland" && status != "done" && score != null && total != null) "$score" + "" + "$total concepts"
    else null
