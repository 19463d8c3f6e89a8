package app.chat3

import app.assistant.Source
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.ml.brain.BrainMeta
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.Followup

/** One bubble in the conversation, with the structured extras an assistant reply can carry. */
data class ChatMessage(
    val isUser: Boolean,
    val text: String,
    val recipes: List<Recipe> = emptyList(),
    val reportable: Boolean = false,
    val deck: List<DeckEntry> = emptyList(),
    val followups: List<Followup> = emptyList(),
    val understood: List<String> = emptyList(),
    val brain: BrainMeta? = null,
    val tag: String? = null,
    val truncated: Boolean = false,
    // Which reply path produced this message.
    val source: String? = null,
    // Sourcing labels shown on the bubble. Empty = nothing to show.
    val sources: List<Source> = emptyList(),
    // The bubble's tool-call history. Null = none.
    val toolTurns: List<String>? = null,
    // A tappable action chip. Null = no action.
    val action: ChatAction? = null,
    val stopped: Boolean = false,
    val said: String? = null,
    // The plan lock toggled from this message's card.
    val planLock: PlanLock? = null,
    val adSlot: Nothing? = null,
    // A reply of the local engine, a mode lane or the model.
    val isEngine: Boolean = false,
)
