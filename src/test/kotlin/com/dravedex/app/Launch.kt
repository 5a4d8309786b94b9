package com.dravedex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the stubs server on 127.0.0.1, MainActivity as a phone launches it; prints the
 * texts of the first screen and writes target/launch.png. Left out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch : AppTest() {
    @Test
    fun start() {
        waitForText("Continue")
        // This waits for the screen to settle before its texts are printed and its pixels drawn.
        rule.waitForIdle()
        println("Dravedex is running against ${server.baseUrl}; the first screen shows:")
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
                n.children.forEach(::walk)
            }
            walk(root)
        }
        val view = rule.activity.window.decorView
        // Under NATIVE graphics mode the draw below puts real pixels into this bitmap.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Views must be drawn on the UI thread.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // This relative path resolves against the test's working directory.
        val out = File("target/launch.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }
}
