package com.ixvonex.expensemanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** The nightly Drive backup that Drive.schedule enqueues. */
class NightlyBackup(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result =
        if (Drive.backUp(applicationContext, Store.get(applicationContext)) is Drive.Token.Ok) Result.success()
        else Result.retry()
}
