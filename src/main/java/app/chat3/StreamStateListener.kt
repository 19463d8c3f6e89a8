/*
 * Reacts to engine state updates until the engine first reaches Ready or Failed. At that point it
 * marks the shared flag as settled, cancels the pending timeout, posts the resume task and passes
 * the callback true for Ready or false for Failed. Later updates, and idle or busy states, change
 * nothing.
 */
package app.chat3

import app.assistant.EngineState
import app.assistant.Failed
import app.assistant.Ready
import android.os.Handler
import app.callbacks.PendingRunnable
import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlin.jvm.internal.Ref

class StreamStateListener(val settled: Ref.BooleanRef, val activity: ChatActivity, val timeoutRunnable: Runnable, val callback: CourseSpec, val resumeRunnable: Ref.ObjectRef<Runnable>) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val handler: Handler = activity.mainHandler
        val state = o as EngineState
        if (!settled.element) {
            val ready = state is Ready
            if (ready || state is Failed) {
                settled.element = true
                handler.removeCallbacks(timeoutRunnable)
                handler.post(PendingRunnable(5, resumeRunnable))
                callback.invoke(ready)
            }
        }
        return Unit
    }
}
