package app.chat3

import app.assistant.MarkdownUtil
import app.assistant.ChefPatterns
import com.torleria.nativeapp.ui.chat.ChatActivity

class ChatScrollTask(val activity: ChatActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                if (activity.adapter.messages.size > 0) {
                    activity.binding.messageList.g0(activity.adapter.messages.size - 1)
                }
            }
            // A very large offset reaches the bottom, whatever the content height.
            1 -> activity.binding.messageList.scrollBy(0, 100000)
            else -> {
                val a = activity
                val full = a.pendingPrompt ?: return
                // The pending prompt is consumed before the lookups, so it is applied at most once
                // even if the notice message is gone.
                a.pendingPrompt = null
                val item = a.noticeMessage ?: return
                val index = a.messages.indexOfFirst { it === item }
                if (index < 0) return
                // Read before updating, so the list follows new content only if it was already at
                // the bottom.
                val detached = !a.binding.messageList.canScrollVertically(1)
                val updated = item.copy(text = MarkdownUtil.render(ChefPatterns.stripReadMore(full), a.pendingKey))
                a.messages[index] = updated
                a.noticeMessage = updated
                a.adapter.notifyItemRangeChanged(index, 1, "stream")
                if (detached) {
                    a.binding.messageList.post(ChatScrollTask(a, 1))
                }
            }
        }
    }
}
