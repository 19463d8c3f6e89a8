package app.assistant

import android.os.Handler
import android.os.Looper

/** Bridges the service's neutral callbacks onto the Activity's main thread. */
class MainThreadListener(private val session: ChatSession) : EvalCallback {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set once, by onResult or fail; after that, token and error callbacks are dropped.
     */
    @Volatile
    private var done = false

    override fun onTokens(tokens: List<String>) {
        // Tokens are forwarded only until a final outcome has been recorded.
        if (!done) mainHandler.post { session.onTokens(tokens) }
    }

    override fun onError(message: String) {
        if (!done) mainHandler.post { session.onGenerationError(message) }
    }

    override fun onResult(result: Reply) {
        if (done) return // an already-reported error stays the only delivered outcome
        done = true
        RuntimeState.busy = false
        mainHandler.post { session.onGenerationFinished(result) }
    }

    fun fail(code: String) {
        if (done) return
        done = true
        RuntimeState.busy = false
        mainHandler.post { session.onGenerationFailed(code) }
    }
}
