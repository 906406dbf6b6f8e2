/*
 * Waits, after launchApp, until the composed screen holds more than eight texts, prints them in
 * tree order, then draws the window's root view into a PNG through the scenario that launchApp
 * returned; closeApp runs after the test, whether it passes or fails.
 */
package com.cyrerio.manhuagui4a

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): MainActivity under Robolectric against the local stand-ins, on
 * the site given by -Dsite (漫画柜 by default). Prints the screen's text and saves a screenshot to
 * target/screen.png. Not a test: run it by name.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun close() = closeApp()

    @Test
    fun start() {
        val scenario = launchApp(System.getProperty("site") ?: "漫画柜")
        // More than eight texts counts as a filled first screen; if that takes over 15 seconds,
        // waitUntil throws and the run fails before anything is printed.
        compose.waitUntil(15_000) { texts(compose.onRoot().fetchSemanticsNode()).size > 8 }
        // The threshold can be met while content is still arriving, so a fixed pause and then an
        // idle wait come before the text is read and the screen is captured.
        Thread.sleep(1500)
        compose.waitForIdle()
        println("== Screen text:\n" + texts(compose.onRoot().fetchSemanticsNode()).joinToString("\n"))
        val file = File("target/screen.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's current size, and onActivity runs this on the main
            // thread, where drawing the view is allowed.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== Screenshot: ${file.absolutePath}")
    }

    /**
     * Depth first, with a node's own texts before its children's; a node without the Text property
     * adds nothing, but its children are still searched.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }
}
