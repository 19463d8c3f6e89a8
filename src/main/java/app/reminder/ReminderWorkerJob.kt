package app.reminder

import com.torleria.nativeapp.notify.ReminderWorker
import kotlin.coroutines.cancellation.CancellationException

suspend fun ReminderWorkerJob(worker: ReminderWorker) {
    // Only ordinary exceptions are caught here; errors and coroutine cancellation propagate.
    try {
        ReminderScheduler.sendReminderIfDue(worker.applicationContext)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Failures are ignored.
    }
}
