package com.example.pc_mouse

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith

/**
 * The README's start command: MainActivity under Robolectric, outside mvn test. With -Dscan=TEXT
 * the text is handed back as the scanned QR code. Prints the texts on the screen, and writes
 * target/start.png where native graphics loads (x86_64).
 */
fun main() {
    val native = System.getProperty("os.arch") in setOf("amd64", "x86_64")
    if (native) System.setProperty("robolectric.graphicsMode", "NATIVE")
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val scan = System.getProperty("scan").orEmpty()
        if (scan.isNotEmpty()) {
            rule.scanQr(scan)
            rule.await(10_000) { rule.activity.networkService.connectedMice.value.isNotEmpty() }
        }
        rule.waitForIdle()
        println("== On the screen ==")
        rule.screenTexts().forEach { println(it) }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Wrote target/start.png ==")
        }
    }
}
