/*
 * Produces the assistant reply for one dispatched chat message. A reply already computed by the
 * brain is rendered as is. Otherwise the engine is warmed if needed and the local ChefResponder
 * answers the resolved query. A notice message stands in whenever warmup or the local reply fails.
 */
package app.chat3

import app.chatevent.ChatEvent
import app.kb.ChefResponder
import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.recipe.ChatMode

/**
 * Title:  Generate reply for message action
 * Action: Render the brain reply, or fall back to a local KB reply
 * Option: Always finishes through SaveReplyCoroutine on the main thread
 */
internal suspend fun ChatReplyCoroutine(request: ChatEvent.Dispatch, activity: ChatActivity, query: String, index: Int, text: String, mode: ChatMode) {
    val brainReply = request.brainResult?.reply
    val reply = if (brainReply != null) activity.renderBrainReply(brainReply) else {
        val effectiveQuery = request.resolvedQuery ?: query
        // A failed warmup is logged, not thrown, and leaves warmedUp false, so the branch below
        // picks the init notice.
        if (!activity.app.warmedUp) runCatching { activity.app.warmUp() }.onFailure { activity.app.logCrash("chat-engine-init", it) }
        when {
            !activity.app.warmedUp -> ChatActivity.createNotice(activity.getString(2131820630))
            else -> runCatching {
                // Any exception here is caught by getOrElse, logged, and replaced by a notice.
                // This includes a failed cast of the holder's value.
                val kb = (activity.app.chefResponderHolder.value as ChefResponder).reply(effectiveQuery)
                ChatMessage(
                    isUser = false,
                    text = kb.text,
                    recipes = kb.recipes,
                    isEngine = true,
                    tag = activity.getString(2131820659),
                    source = "engine",
                )
            }.getOrElse { activity.app.logCrash("chat-local-reply", it); ChatActivity.createNotice(activity.getString(2131820631)) }
        }
    }
    withContext(Dispatchers.Main) {
        // Switching to Main here keeps the reply work above off the UI thread while saving on it.
        SaveReplyCoroutine(activity, index, text, reply, mode, query)
    }
}
