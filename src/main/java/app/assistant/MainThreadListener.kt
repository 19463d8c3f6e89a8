package app.assistant

import android.os.Handler
import android.os.Looper

/** Bridges the service's neutral callbacks onto the Activity's main thread. */
class MainThreadListener(val delegate: EvalCallback) : EvalCallback {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set once, by onResult or handleFailure; after that, text and source callbacks are dropped.
     */
    @Volatile
    var done = false

    override fun onSources(sources: List<Source>) {
        // Sources are forwarded only until a final outcome has been recorded.
        if (!done) mainHandler.post { delegate.onSources(sources) }
    }

    override fun onText(message: String) {
        if (!done) mainHandler.post { delegate.onText(message) }
    }

    override fun onResult(result: Reply) {
        if (done) return // an already-reported error stays the only delivered outcome
        done = true
        RuntimeState.busy = false
        mainHandler.post { delegate.onResult(result) }
    }

    override fun handleFailure(code: String) {
        if (done) return
        done = true
        RuntimeState.busy = false
        mainHandler.post { delegate.handleFailure(code) }
    }
}
