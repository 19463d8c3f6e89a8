package app.reminder

import com.torleria.nativeapp.notify.ReminderWorker

suspend fun ReminderWorkerJob(worker: ReminderWorker) {
    // Catching Throwable also swallows errors and coroutine cancellation here.
    try {
        ReminderScheduler.sendReminderIfDue(worker.applicationContext)
    } catch (_: Throwable) {
        // Failures are ignored.
    }
}
