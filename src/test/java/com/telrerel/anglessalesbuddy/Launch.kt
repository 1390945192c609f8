/*
 * Renders MainActivity once against a local SalesServer and saves the first frame as a PNG under
 * target. The server url is put in the salesbuddy.url property before setupActivity runs, and
 * NATIVE graphics mode makes drawing produce real pixels.
 */
package com.telrerel.anglessalesbuddy

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.SalesServer

/** Starts MainActivity under Robolectric against the stubs/ server; saves target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start(): Unit = SalesServer().use { server ->
        System.setProperty("salesbuddy.url", server.url)
        val view = Robolectric.setupActivity(MainActivity::class.java).window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
