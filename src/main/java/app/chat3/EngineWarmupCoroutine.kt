package app.chat3

import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Title:  Warm engine off UI thread
 * Action: Call warmup, then continue on the main thread
 */
internal suspend fun EngineWarmupCoroutine(activity: ChatActivity) {
    // warmUp runs on the caller's dispatcher; only EngineReadyCoroutine moves to the main thread.
    activity.app.warmUp()
    withContext(Dispatchers.Main) {
        EngineReadyCoroutine(activity)
    }
}
