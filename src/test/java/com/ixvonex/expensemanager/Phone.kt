package com.ixvonex.expensemanager

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.Device
import standin.DriveServer

/** The app on the stand-in device, driven as a user drives it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
abstract class Phone {
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var drive: DriveServer
    var scenario: ActivityScenario<MainActivity>? = null
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val store get() = Store.get(app)

    /** Prepares the device, lets [before] set the stored data up, then launches the app. */
    fun start(email: String? = "asha@gmail.com", before: Store.() -> Unit = {}) {
        drive = Device.prepare(email)
        store.before()
        launch()
    }

    fun guest(before: Store.() -> Unit = {}) = start { setAccount(null, true); before() }

    /** Starts the app again; on a new phone its data folder starts empty. */
    fun restart(newPhone: Boolean = false) {
        scenario?.close()
        Device.freshProcess()
        if (newPhone) File(app.filesDir, "data.json").delete()
        launch()
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    @After fun close() { scenario?.close() }

    /** The [index]th node showing [text]; -1 is the last, as in a dialog on top. */
    fun node(text: String, substring: Boolean = false, index: Int = 0): SemanticsNodeInteraction =
        compose.onAllNodesWithText(text, substring).let { it[if (index < 0) it.fetchSemanticsNodes().size + index else index] }

    fun tap(text: String, substring: Boolean = false, index: Int = 0) {
        val n = node(text, substring, index)
        runCatching { n.performScrollTo() } // the tab bar and dialogs do not scroll
        n.performClick()
        compose.waitForIdle()
    }

    /** Answers the confirm dialog on top with its button [text]. */
    fun confirm(text: String) = tap(text, index = -1)

    fun sees(text: String, substring: Boolean = true) = compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String) = compose.waitUntil(10_000) { sees(text) }

    /** Waits on the Backup tab until the Drive work under way is over (its button shows … meanwhile): work that outlives a test can stall the next one. */
    fun driveIdle() { tab(EN.navBackup); compose.waitUntil(10_000) { sees(EN.backUpNow, substring = false) } }

    /** Types into the [index]th text field on screen. */
    fun type(index: Int, text: String) {
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
        compose.waitForIdle()
    }

    fun tab(label: String) = tap(label)

    fun json(): JSONObject = JSONObject(File(app.filesDir, "data.json").readText())

    fun onActivity(block: (MainActivity) -> Unit) = scenario!!.onActivity(block)

    /** The intent inside the share sheet that the app opened last. */
    fun shared(): Intent {
        var sent: Intent? = null
        onActivity { sent = shadowOf(it).nextStartedActivity }
        return sent!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    fun sharedText(i: Intent = shared()): String =
        app.contentResolver.openInputStream(i.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.use { String(it.readBytes()) }

    fun entry(date: String, cat: String, amt: Double, mode: String = "Cash", note: String = "") =
        store.add(date, cat, amt, mode, note)
}
