/*
 * Each test prepares the device, may seed the store, then taps through the first screens. It
 * checks the screen, data.json, and, around sign-in, the Drive server's files and WorkManager's
 * unique job named drive-backup. Tests that start Drive work call driveIdle before they end, so
 * that work does not run into the next test.
 */
package com.ixvonex.expensemanager

import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Language, sign-in, guest, sign-out and navigation. */
class StartJobsTest : Phone() {
    @Test fun languageSwitchesEveryTextAndIsKept() {
        start()
        tap("ಕನ್ನಡ")
        assertTrue(sees(KN.signInBtn) && sees(KN.skipGuest) && !sees(EN.signInBtn))
        // The language choice is written to data.json at once, and restart reads it back.
        assertEquals("kn", json().getString("language"))
        restart()
        assertTrue(sees(KN.signInBtn))
    }

    @Test fun signInStoresTheAccountSchedulesAndBacksUpLocalEntries() {
        start { entry(LocalDate.now().toString(), "milk", 60.0) }
        tap(EN.signInBtn)
        // Sign-in uploads the local data as a single file across all tokens. driveIdle then waits
        // on the Backup tab until that work is over.
        compose.waitUntil(10_000) { drive.files.values.sumOf { it.size } == 1 }
        driveIdle()
        assertEquals("asha@gmail.com", json().getJSONObject("account").getString("email"))
        // The single letter A on screen is the account's avatar.
        assertTrue(sees("A", substring = false))
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("drive-backup").get()
        // Sign-in leaves exactly one drive-backup job, queued and waiting to run.
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test fun signInWithoutEntriesOffersTheNewestDriveBackup() {
        start {
            // The entry and the account are set directly, so Back up now uploads without a
            // sign-in. restart does not call Device.prepare, so the server keeps that file after
            // data.json is deleted.
            entry("2026-01-05", "rent", 12000.0)
            setAccount(Account("asha@gmail.com", ""), false)
        }
        tab(EN.navBackup); tap(EN.backUpNow)
        driveIdle()
        restart(newPhone = true)
        tap(EN.signInBtn)
        waitFor(EN.restoreIt)
        tap(EN.restoreIt)
        // The restored entry carries the amount that was backed up.
        assertEquals(12000.0, json().getJSONArray("entries").getJSONObject(0).getDouble("amt"), 0.0)
    }

    @Test fun signInWithNoGoogleAccountSaysSo() {
        start(email = null)
        tap(EN.signInBtn)
        waitFor(EN.noGoogleAccount)
        // No account is stored when the device has no Google account.
        assertTrue(store.data.account == null)
    }

    @Test fun guestSeesTheGuestDriveCard() {
        start()
        tap(EN.skipGuest)
        // Skipping stores the guest flag in data.json.
        assertTrue(json().getBoolean("guest"))
        tab(EN.navBackup)
        assertTrue(sees(EN.guestDriveTitle) && sees(EN.signInBtn))
    }

    @Test fun signOutClearsTheAccountAndCancelsTheNightlyWork() {
        start { entry(LocalDate.now().toString(), "milk", 60.0) }
        tap(EN.signInBtn)
        compose.waitUntil(10_000) { drive.files.values.sumOf { it.size } == 1 }
        driveIdle()
        tap(EN.signOut)
        confirm(EN.signOut)
        waitFor(EN.signInBtn)
        assertFalse(json().has("account"))
        // Signing out removes the account key but keeps the entries.
        assertEquals(1, json().getJSONArray("entries").length())
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("drive-backup").get()
        // The same unique job is still listed, now marked CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, work.single().state)
    }

    @Test fun tabsBackAndAvatar() {
        start { setAccount(Account("asha@gmail.com", "Asha"), false) }
        tab(EN.navMonth)
        assertTrue(sees(EN.whereWent))
        // System back from the Month tab returns to the home tab.
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertTrue(sees(EN.thisWeek))
        // Tapping the avatar letter opens the backup screen.
        tap("A", substring = false)
        assertTrue(sees(EN.bkTitle))
    }
}
