package app.chat3

import app.recipe.ChatMode
import com.torleria.nativeapp.ui.chat.ChatActivity

/** Shows and stores a finished reply, unless a newer message has been sent since. */
internal fun SaveReplyCoroutine(activity: ChatActivity, index: Int, text: String, reply: ChatMessage, mode: ChatMode, query: String) {
    if (!activity.isCurrentRequest(text, index)) return
    activity.addReply(TurnRender(reply), mode, query)
}
