package app.chat3

import com.torleria.nativeapp.data.LocalIdentityScope
import com.torleria.nativeapp.ui.chat.ChatActivity

/**
 * Title:  Append messages to transcript
 * Action: Discard if finishing or out of scope; append rows; scroll and empty state
 */
internal fun AppendMessagesCoroutine(activity: ChatActivity, identityKey: String, messages: List<ChatMessage>) {
    // Rows are dropped when the activity is finishing or LocalIdentityScope reports the key as out
    // of scope.
    if (activity.isFinishing || LocalIdentityScope.shouldDiscard(identityKey, activity.userScope)) return
    messages.forEach { activity.adapter.addMessage(it) }
    // Scroll only after adding rows; an empty list would give index -1.
    if (messages.isNotEmpty()) activity.binding.messagesList.scrollToPosition(activity.adapter.messages.size - 1)
    activity.updateEmptyState()
}
