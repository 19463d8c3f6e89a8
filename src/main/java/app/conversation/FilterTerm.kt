package app.conversation

import app.assistant.Answer
import app.assistant.MarkdownUtil
import app.assistant.Source
import app.chat3.ChatAction
import app.chat3.ChatMessage
import app.chat3.TurnRender
import app.chatevent.ChatEvent
import app.recipe.ChatMode
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.modes.ModeServerReply
import com.torleria.nativeapp.ui.chat.ChatActivity

/**
 * One request to the on-device model: the message's [key] and [requestId], the text streamed so
 * far, the mode the turn runs in, the user's text, the dispatch it answers and its retry count.
 */
class FilterTerm(
    val activity: ChatActivity,
    val key: String,
    val requestId: Int,
    val buffer: StringBuilder,
    val mode: ChatMode,
    val prompt: String,
    val options: ChatEvent.Dispatch,
    val attempts: Int,
) {
    /** Turns the model's answer into the reply bubble: cited pages, tool cards, a timer chip. */
    fun finish(answer: Answer) {
        if (!activity.isCurrentRequest(key, requestId)) return
        val raw = answer.text.ifBlank { buffer.toString() }
        val text = mode.serverId?.let { ModeServerReply.render(it, raw) } ?: raw
        val tool = answer.tool
        val seconds = tool?.result?.payload?.timerSeconds
        val reply = ChatMessage(
            isUser = false,
            text = MarkdownUtil.render(text, activity.pendingLanguage),
            reportable = raw.isNotBlank(),
            deck = tool?.result?.payload?.recipes.orEmpty().mapIndexed { i, slug -> DeckEntry(slug, i + 1) },
            truncated = answer.stats.truncated,
            source = "model",
            sources = answer.sources.filterIsInstance<Source>(),
            toolTurns = answer.toolTurns?.map { it.toString() },
            action = seconds?.let { ChatAction("timer", tool.result.text, it / 60.0, null, null) },
            stopped = answer.stats.finishReason == "stop",
            said = raw,
            isEngine = true,
        )
        activity.addReply(TurnRender(reply), mode, prompt)
    }
}
