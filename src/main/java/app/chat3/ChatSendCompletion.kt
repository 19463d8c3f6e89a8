package app.chat3

import app.assistant.Turn
import app.chatevent.ChatEvent
import app.recipe.ChatMode
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.chat.ChatActivity

// Applies the outcome of a chat send on the main thread, if the request is still current.
class ChatSendCompletion(
    var activity: ChatActivity,
    var requestId: Int,
    var message: String,
    var options: Turn,
    var result: ChatEvent,
    var chatMode: ChatMode,
    var text: String
) : Function0<Unit> {
    override fun invoke() {
        // Drops the outcome when isCurrentRequest rejects this message and requestId, so a late
        // result never touches a newer exchange.
        if (!activity.isCurrentRequest(message, requestId)) return
        // Set before branching, so both outcomes see the updated replyLanguage.
        activity.replyLanguage = options.lang
        val event = result
        if (event is ChatEvent.Reply) {
            activity.addReply(event.render, chatMode, text)
            return
        }
        // Reply and Dispatch are the only handled events; any other subtype throws.
        if (event !is ChatEvent.Dispatch) throw NoWhenBranchMatchedException()
        if (event.notice) {
            activity.removeNotice()
            val adapter = activity.adapter
            adapter.addMessage(ChatActivity.createNotice(activity.getString(R.string.chat_detection_skipped_recipes)))
            activity.showNotice(activity.getString(R.string.chef_thinking))
        }
        activity.dispatchRequest(requestId, message, chatMode, text, event, 0)
    }
}
