package app.callbacks

import app.assistant.EvalCallback

/** A call posted to the main thread; kind 2 tells a reply callback that the engine is busy. */
class PendingRunnable(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        if (kind == 2) (target as EvalCallback).handleFailure("busy")
    }
}
