package app.callbacks

import app.assistant.EvalCallback
import kotlin.jvm.internal.Ref

/**
 * A call posted to the main thread; kind 2 tells a reply callback that the engine is busy, kind 5
 * runs the runnable a reference holds.
 */
class PendingRunnable(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        if (kind == 2) (target as EvalCallback).handleFailure("busy")
        if (kind == 5) ((target as Ref.ObjectRef<*>).element as Runnable?)?.run()
    }
}
