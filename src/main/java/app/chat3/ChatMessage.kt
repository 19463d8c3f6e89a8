package app.chat3

import app.chat2.BrainMeta

/** One bubble in the conversation, with the structured extras an assistant reply can carry. */
data class ChatMessage(
    val isUser: Boolean,
    val text: String,
    val recipes: List<Recipe> = emptyList(),
    val reportable: Boolean = false,
    val deck: List<MainMeal> = emptyList(),
    val followups: List<QuickReply> = emptyList(),
    val understood: List<IngredientUnderstanding> = emptyList(),
    val brain: BrainMeta? = null,
    val tag: String? = null,
    val truncated: Boolean = false,
    // Which reply path produced this message.
    val source: String? = null,
    // Sourcing labels shown on the bubble. Empty = nothing to show.
    val sources: List<String> = emptyList(),
    // The bubble's tool-call history. Null = none.
    val toolTurns: List<AiArchive.AiToolTurn>? = null,
    // A tappable action chip. Null = no action.
    val action: ChatAction? = null,
    val stopped: Boolean = false,
    val said: String? = null,
    // The plan lock toggled from this message's card.
    val planLock: PlanLock? = null,
    val adSlot: Nothing? = null,
)
