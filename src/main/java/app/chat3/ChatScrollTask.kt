/*
 * Runs one of three list jobs chosen by kind: jump to the last message, scroll far down, or apply
 * buffered streamed text to the notice message. The streaming branch takes pendingText, renders it
 * and swaps in an updated copy of the message.
 */
package app.chat3

import app.assistant.MarkdownUtil
import app.assistant.stripReadMore
import com.torleria.nativeapp.ui.chat.ChatActivity

class ChatScrollTask(val activity: ChatActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                if (activity.adapter.messages.size > 0) {
                    activity.binding.messagesList.scrollToPosition(activity.adapter.messages.size - 1)
                }
            }
            1 -> activity.binding.messagesList.scrollBy(0, 100000)
            else -> {
                val a = activity
                val full = a.pendingText ?: return
                // The text is cleared before the lookups, so it is lost if no notice message is
                // found.
                a.pendingText = null
                val item = a.noticeMessage ?: return
                val index = a.messages.indexOfFirst { it === item }
                if (index < 0) return
                val detached = !a.binding.messagesList.canScrollVertically(1)
                val updated = item.copy(text = MarkdownUtil.render(stripReadMore(full), a.pendingLanguage))
                a.messages[index] = updated
                a.noticeMessage = updated
                a.adapter.notifyItemRangeChanged(index, 1, "stream")
                if (detached) {
                    // Keeps the list pinned when it was already at the bottom.
                    a.binding.messagesList.post(ChatScrollTask(a, 1))
                }
            }
        }
    }
}
