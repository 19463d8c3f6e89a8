package app.chatevent

import app.assistant.ChefMessage
import app.chat3.TurnRender
import com.torleria.nativeapp.ml.brain.BrainResult

/** What planning a sent message gives the chat. */
sealed class ChatEvent {
    /** A reply made at once. */
    data class Reply(val render: TurnRender) : ChatEvent()

    /**
     * A message to answer: with the brain's [brainResult], the prompt it was rewritten to, whether
     * a notice comes first (the brain was skipped) and the earlier turns for the model. A mode
     * lane's [modelContext] (its JSON) follows the message in the model's turn only; the keyword
     * responder never sees it.
     */
    data class Dispatch(
        val brainResult: BrainResult?,
        val resolvedQuery: String?,
        val notice: Boolean,
        val turns: List<ChefMessage>,
        val modelContext: String? = null,
    ) : ChatEvent()
}
