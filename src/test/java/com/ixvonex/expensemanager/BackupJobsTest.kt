/*
 * Drives the Backup tab through the Compose UI on a Phone setup. Each test seeds the store, opens
 * a tab by its label, taps controls, and then checks the text shown, the intent that was shared or
 * the stored JSON. Local backup files and restore, foreign files, CSV and PDF export, the
 * stored-data summary, the PIN, Drive copies and the nightly WorkManager job are each covered.
 * Jobs that run in coroutines are awaited with waitFor rather than checked at once.
 */
package com.ixvonex.expensemanager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.time.LocalDate
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Backup tab: files, exports, PDF, PIN, Drive; the nightly worker and sharing the app. */
class BackupJobsTest : Phone() {
    private val today = LocalDate.now()
    private val signedIn: Store.() -> Unit = { setAccount(Account("asha@gmail.com", "Asha"), false) }

    @Test fun backupFileIsSharedAndRestored() {
        guest { entry(today.toString(), "milk", 60.0) }
        tab(EN.navBackup)
        tap(EN.bkSave)
        assertTrue(sharedText().contains(Backup.APP))
        assertTrue(sees(EN.bkLast(localTimeOf(store.data.lastBackup!!))))
        val file = File(app.cacheDir, "in.json").apply {
            // The second entry has month 13, so cleaning drops it and only one entry is restored.
            writeText(Backup.make(listOf(Entry(7, "2026-03-02", "rent", 15000.0, "UPI", "", 0), Entry(8, "2026-13-02", "milk", 5.0, "UPI", "", 0)), DEFAULT_CATS, 0.0, "en", "2026-03-05T10:00:00Z"))
        }
        pick(file)
        confirm(EN.restoreIt)
        assertTrue(sees(EN.restored(1)))
        // The first stored entry after the restore carries the restored amount.
        assertEquals(15000.0, json().getJSONArray("entries").getJSONObject(0).getDouble("amt"), 0.0)
    }

    @Test fun aForeignFileIsRefused() {
        guest { entry(today.toString(), "milk", 60.0) }
        tab(EN.navBackup)
        pick(File(app.cacheDir, "other.json").apply { writeText("""{"app":"Other","entries":[]}""") })
        assertTrue(sees(EN.notBackup))
        // The refused file leaves the one existing entry untouched.
        assertEquals(1, store.data.entries.size)
    }

    @Test fun csvExportsAndNothingToExport() {
        guest()
        tab(EN.navBackup)
        tap(EN.expMonth)
        assertTrue(sees(EN.nothingExport))
        entry(today.toString(), "milk", 60.0, note = "=1+1")
        tap(EN.expAll)
        assertTrue(sees(EN.exported(1)))
        // The exported row ends with date, category name, group, amount, mode and note. The note
        // starting with = is written with a leading apostrophe, so a spreadsheet reads it as text.
        assertTrue(sharedText().endsWith("${today},Milk,Daily needs,60,Cash,'=1+1"))
    }

    @Test fun pdfReportIsSharedWithItsPages() {
        guest { repeat(3) { entry(today.toString(), "milk", 60.0 + it) } }
        tab(EN.navBackup)
        tap(EN.pdfBtn)
        // The PDF is built in a launched coroutine, so the test waits for its toast before reading
        // the shared intent.
        waitFor(EN.pdfDone(1))
        val pdf = shared()
        assertEquals("application/pdf", pdf.type)
        val bytes = app.contentResolver.openInputStream(pdf.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.readBytes()
        // The shared stream is read through the content resolver and parsed with PDFBox; three
        // entries fit on one page.
        assertEquals(1, Loader.loadPDF(bytes).use { it.numberOfPages })
    }

    @Test fun pdfEmptyPeriodAndBadRange() {
        guest { entry(today.toString(), "milk", 60.0) }
        tab(EN.navBackup)
        tap(EN.pLastMonth)
        tap(EN.pdfBtn)
        // The only entry is dated today, so last month has nothing to report.
        waitFor(EN.pdfNothing)
        tap(EN.pRange)
        tap(EN.pdfBtn)
        // A range with no ends chosen gives no range, so the error appears at once and no job is
        // launched.
        assertTrue(sees(EN.pdfBadRange))
    }

    @Test fun whatIsStored() {
        guest { entry("2026-01-05", "milk", 60.0); entry("2026-03-05", "milk", 60.0) }
        tab(EN.navBackup)
        assertTrue(sees(EN.stored(2, 2, "January 2026")))
    }

    @Test fun pinIsSetAndUnlocksAfterARestart() {
        guest()
        tab(EN.navBackup)
        tap(EN.pinSetBtn)
        pin("1234")
        // PIN handling waits 120 ms before acting on a full entry, so each step waits for the next
        // prompt.
        waitFor(EN.pinAgain)
        pin("1234")
        waitFor(EN.pinSaved)
        // The stored hash is Pin.sha of the salt followed by the digits.
        assertTrue(json().getString("pinHash") == Pin.sha(json().getString("pinSalt") + "1234"))
        restart()
        assertTrue(sees(EN.pinEnter))
        pin("1234")
        waitFor(EN.thisWeek)
    }

    @Test fun backUpNowKeepsTheThreeNewestCopies() {
        start { signedIn(); entry(today.toString(), "milk", 60.0) }
        tab(EN.navBackup)
        repeat(4) {
            tap(EN.backUpNow)
            waitFor(EN.backUpNow) // the button says … while it backs up
        }
        assertTrue(sees(EN.driveDone))
        // One folder holds the copies; after four uploads only the newest three remain, so file1
        // is gone.
        assertEquals(listOf("file4", "file3", "file2"), drive.files.values.single().sortedByDescending { it.modifiedTime }.map { it.id })
        assertTrue(sees(EN.driveLast(localTimeOf(store.data.driveLast!!))))
    }

    @Test fun nightlyWorkerBacksUpOnlyWhatChanged() {
        start { entry(today.toString(), "milk", 60.0) }
        tap(EN.signInBtn)
        // Signing in starts the first upload and schedules the unique work "drive-backup".
        compose.waitUntil(10_000) { drive.files.values.sumOf { it.size } == 1 }
        driveIdle()
        val id = WorkManager.getInstance(app).getWorkInfosForUniqueWork("drive-backup").get().single().id
        fun nextRun() = WorkManager.getInstance(app).getWorkInfoById(id).get()!!.nextScheduleTimeMillis
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val first = nextRun()
        driver.setAllConstraintsMet(id); driver.setInitialDelayMet(id)
        compose.waitUntil(10_000) { nextRun() > first } // the night's run is over: the next is a day away
        // Nothing changed since the first upload, so the worker's run adds no copy.
        assertEquals(1, drive.files.values.sumOf { it.size })
        entry(today.toString(), "milk", 40.0)
        driver.setAllConstraintsMet(id); driver.setPeriodDelayMet(id)
        // driveDirty turns false once the worker has uploaded the new entry.
        compose.waitUntil(10_000) { !store.data.driveDirty }
        assertEquals(2, drive.files.values.sumOf { it.size })
    }

    @Test fun shareTheApp() {
        guest()
        tap("📤 ${EN.shareApp}")
        // The sheet items carry two spaces after the icon, and the button one, so the labels must
        // match exactly.
        tap("📤  ${EN.shareSend}")
        assertEquals(EN.shareMsg, shared().getStringExtra(Intent.EXTRA_TEXT))
        tap("📤 ${EN.shareApp}")
        tap("▦  ${EN.shareQr}")
        compose.onNodeWithContentDescription("QR code", substring = true).assertExists()
    }

    private fun pin(digits: String) = digits.forEach { tap(it.toString()) }

    /**
     * Uses the app's own formatter, so the expected text matches what the screen shows.
     */
    private fun localTimeOf(iso: String) = com.ixvonex.expensemanager.ui.localTime(iso)

    // Answers the file picker that "Restore from backup file" opens with [file].
    private fun pick(file: File) {
        tap(EN.bkRestore, index = -1)
        onActivity {
            // Robolectric records the picker launch, and the test answers it with RESULT_OK and
            // the file's Uri.
            val asked = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForIdle()
    }
}
