package com.ixvonex.expensemanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** The nightly Drive backup that Drive.schedule enqueues; it uploads only when the store is marked dirty for Drive. */
class NightlyBackup(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = Store.get(applicationContext).let { store ->
        if (!store.data.driveDirty || Drive.backUp(applicationContext, store) is Drive.Token.Ok) Result.success()
        else Result.retry()
    }
}
