// The start: runs the real MainActivity in Robolectric, prints the page it loaded and the options it
// offers, and saves a picture of the screen as target/screen.png. Run: mvn -q test -Dtest=Start
package com.web.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import coders.hub.moto.line.R
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Page: " + shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val fab = activity.findViewById<ViewGroup>(R.id.fab_l)
        fab.getChildAt(fab.childCount - 1).performClick()
        // Runs the pending layout so the opened buttons are measured before drawing.
        ShadowLooper.idleMainLooper()
        // The last child is the main button, not an option.
        println("Options: " + (0 until fab.childCount - 1).map { (fab.getChildAt(it) as Button).text })
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory and fails if target/ is missing; PNG
        // ignores the quality value.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
