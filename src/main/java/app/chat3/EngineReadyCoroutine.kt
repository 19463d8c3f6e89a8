package app.chat3

import com.torleria.nativeapp.ui.chat.ChatActivity

/** The warm-up is done and there is no stored chat: the screen shows its welcome. */
internal fun EngineReadyCoroutine(activity: ChatActivity) {
    if (!activity.isFinishing) activity.updateEmptyState()
}
