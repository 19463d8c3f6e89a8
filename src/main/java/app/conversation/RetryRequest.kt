package app.conversation

import app.chatevent.ChatEvent
import app.recipe.ChatMode
import com.torleria.nativeapp.ui.chat.ChatActivity

/** Asks the model again after it was busy, if the message is still the current one. */
class RetryRequest(
    val activity: ChatActivity,
    val requestId: Int,
    val key: String,
    val options: ChatEvent.Dispatch,
    val prompt: String,
    val mode: ChatMode,
    val attempts: Int,
) : Runnable {
    override fun run() {
        if (activity.isCurrentRequest(key, requestId)) activity.dispatchRequest(requestId, key, mode, prompt, options, attempts + 1)
    }
}
