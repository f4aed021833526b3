package com.ixvonex.expensemanager

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Device

@RunWith(RobolectricTestRunner::class)
class DriveTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Adds one entry and sets an account only when an email is given.
     */
    private fun store(email: String?): Store {
        val s = Store.get(app)
        s.add("2026-03-02", "milk", 60.0, "Cash", "")
        if (email != null) s.setAccount(Account(email, ""), false)
        return s
    }

    @Test fun aFailedUploadLeavesTheBackupMarksAlone() = runBlocking {
        // The server is prepared and then stopped, so the upload fails.
        Device.prepare("asha@gmail.com").stop()
        val s = store("asha@gmail.com")
        assertEquals(Drive.Token.Failed, Drive.backUp(app, s))
        // Both times stay null and the data is still marked dirty.
        assertEquals(listOf(null, null, true), listOf(s.data.driveLast, s.data.lastBackup, s.data.driveDirty))
    }

    @Test fun aBackupRecordsItsTime() = runBlocking {
        val server = Device.prepare("asha@gmail.com")
        val s = store("asha@gmail.com")
        assertTrue(Drive.backUp(app, s) is Drive.Token.Ok)
        assertEquals(s.data.driveLast, s.data.lastBackup)
        assertEquals(s.data.entries, Backup.clean(server.files.values.single().single().content).entries)
        assertEquals(false, s.data.driveDirty)
    }

    @Test fun theNightlyWorkerRetriesWhenItCannotBackUp() {
        Device.prepare("asha@gmail.com")
        store(null)
        val worker = TestListenableWorkerBuilder<NightlyBackup>(app).build()
        // No account is set, so no backup can run and the worker returns retry.
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker.doWork() })
        assertNull(Store.get(app).data.driveLast)
    }
}
