package startup

import com.torleria.nativeapp.MrcApp

/** Writes an uncaught exception to the crash log, then hands it on to the handler that was installed before. */
class CrashHandler(
    private val app: MrcApp,
    private val previous: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        app.logCrash("uncaught", throwable)
        previous?.uncaughtException(thread, throwable)
    }
}
