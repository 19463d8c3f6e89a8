package com.torleria.nativeapp.notify

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.reminder.ReminderWorkerJob

/** The daily periodic work of [app.reminder.ReminderScheduler]: posts the cooking reminder when one is due. */
class ReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        ReminderWorkerJob(this)
        return Result.success()
    }
}
