/*
 * One test boots the app through AppHost.launch, prints the class of the activity it reached, and
 * renders that activity's decor view into a PNG. NATIVE graphics mode makes Canvas drawing produce
 * real pixels. The qualifiers fix a 411x891dp screen, and the decor view's laid-out size then sets
 * the bitmap's size.
 */
package com.renvanix

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app (README: `mvn test -Dtest=Start`): the stand-in server, the Application from the
 * manifest, the launcher activity; the app routes itself. Prints the screen it reached and saves a
 * screenshot of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start : AppTest() {
    @Test
    fun start() {
        val screen = AppHost.launch()
        println("Start reached ${screen.javaClass.simpleName}")
        val root = screen.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so this needs the launched window to
        // be laid out already.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates the output folder when it is absent; each run overwrites the same file.
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
