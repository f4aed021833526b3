/*
 * Each test drives the PIN pad through Phone's helpers: it starts the app with or without the
 * stored PIN from withPin, taps digits on the pad's keys, then waits for the resulting English or
 * Kannada text. The pass and away helpers move the main looper forward, so lockouts and time in
 * the background elapse without real waiting.
 */
package com.ixvonex.expensemanager

import android.os.Looper
import androidx.lifecycle.Lifecycle
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The PIN pad's rules. The app's classes read the device clock here, so that time away can pass in the test. */
@Config(instrumentedPackages = ["com.ixvonex.expensemanager"])
class PinJobsTest : Phone() {
    /**
     * This sets up a locked start: a signed-in Kannada user with one entry for today, and PIN 1234
     * saved as the SHA of the salt followed by the digits. Pin.matches has to rebuild the hash in
     * that same order.
     */
    private val withPin: Store.() -> Unit = {
        setAccount(Account("asha@gmail.com", "Asha"), false)
        setLang("kn")
        entry(LocalDate.now().toString(), "milk", 60.0)
        setPin(Pin.sha("salt" + "1234"), "salt")
    }

    @Test fun mismatchStartsAgainFromTheFirstEntry() {
        guest()
        tab(EN.navBackup)
        tap(EN.pinSetBtn)
        pin("1234"); waitFor(EN.pinAgain)
        pin("5678"); waitFor(EN.pinMismatch)
        assertTrue(sees(EN.pinNew))
        assertNull(store.data.pinHash)
    }

    @Test fun fiveWrongTriesMakeTheUserWait() {
        start(before = withPin)
        // Each of the first four wrong tries shows only the wrong-PIN text. take(8) looks for just
        // the start of the wait text, so a wait message with any number of seconds would fail the
        // check.
        repeat(4) { pin("0000"); waitFor(KN.pinWrong); assertFalse(sees(KN.pinWait(30).take(8))) }
        pin("0000")
        waitFor(KN.pinWait(30))
        // The right digits are typed half a second into the 30-second wait and change nothing.
        pin("1234"); pass(Duration.ofMillis(500))
        assertTrue(sees(KN.pinEnter)) // the keys are off while it waits
        pass(Duration.ofSeconds(30))
        // After the full 30 seconds, the same digits open the home screen.
        pin("1234"); waitFor(KN.thisWeek)
    }

    @Test fun locksAgainAfterMoreThanAMinuteAway() {
        start(before = withPin)
        pin("1234"); waitFor(KN.thisWeek)
        // Thirty seconds away keeps the app open; 61 seconds, just over a minute, brings the PIN
        // pad back.
        away(Duration.ofSeconds(30))
        assertTrue(sees(KN.thisWeek))
        away(Duration.ofSeconds(61))
        assertTrue(sees(KN.pinEnter))
    }

    @Test fun changeAndRemoveAskTheCurrentPin() {
        start(before = withPin)
        pin("1234"); waitFor(KN.thisWeek)
        tab(KN.navBackup)
        tap(KN.pinChangeBtn)
        assertTrue(sees(KN.pinCurrent))
        pin("1234"); waitFor(KN.pinNew)
        pin("4321"); waitFor(KN.pinAgain)
        pin("4321"); waitFor(KN.pinSaved)
        // The store now holds a hash of the new digits under its stored salt.
        assertTrue(Pin.matches("4321", store.data.pinSalt, store.data.pinHash))
        tap(KN.pinRemoveBtn)
        pin("4321"); waitFor(KN.pinRemoved)
        // Removing the PIN drops the pinHash key from data.json altogether.
        assertFalse(json().has("pinHash"))
    }

    @Test fun forgotPinErasesTheDataButKeepsAccountAndLanguage() {
        start(before = withPin)
        tap(KN.pinForgot)
        // The erase asks twice, and both answers are taken from the dialog on top.
        confirm(KN.yes)
        confirm(KN.yes)
        waitFor(KN.pinErased)
        val j = json()
        assertEquals(0, j.getJSONArray("entries").length())
        // The account email and the language survive the erase, while the PIN is gone.
        assertEquals(listOf("asha@gmail.com", "kn", false), listOf(j.getJSONObject("account").getString("email"), j.getString("language"), j.has("pinHash")))
    }

    /**
     * Each digit is tapped as the last node showing it, which Phone.node reads as the one on top,
     * so other text with the same digit is not hit.
     */
    private fun pin(digits: String) = digits.forEach { tap(it.toString(), index = -1) }

    /** Lets [time] pass on the device's clock and on Compose's. */
    private fun pass(time: Duration) {
        // Both clocks are moved. The looper runs the app's delayed work, and Compose's test clock
        // is advanced on its own.
        shadowOf(Looper.getMainLooper()).idleFor(time)
        compose.mainClock.advanceTimeBy(time.toMillis())
        compose.waitForIdle()
    }

    // The app goes to the background for [time], then comes back.
    private fun away(time: Duration) {
        // CREATED puts the activity in the background; the looper then passes the time before
        // RESUMED brings it back.
        scenario!!.moveToState(Lifecycle.State.CREATED)
        shadowOf(Looper.getMainLooper()).idleFor(time)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
    }
}
