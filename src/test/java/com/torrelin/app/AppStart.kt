/*
 * Launches the app on a 360×640 dp xhdpi screen with native graphics and lets it run six seconds.
 * It then prints every visible, non-blank text in tree order and saves the decor view as a PNG
 * under target.
 */
package com.torrelin.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README: mvn test -Pstart): runs the app under Robolectric for a few seconds,
 * prints the texts its screen shows and saves the screen as target/screen-<package>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val activity = launchApp()
        // waitFor polls until six seconds of wall time have passed, inside its 7000 ms limit.
        val end = System.currentTimeMillis() + 6000
        waitFor("the app to run", 7000) { System.currentTimeMillis() > end }
        val root = activity.window.decorView
        println("=== ${activity.packageName}: the screen shows ===")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen-${activity.packageName}.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screen saved: ${png.absolutePath} ===")
    }

    private fun printTexts(view: View) {
        // Skips a view and its whole subtree when the view is not shown or lies fully off screen,
        // so only what a user would see is printed.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
