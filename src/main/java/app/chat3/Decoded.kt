package app.chat3

import app.chat2.BrainMeta

/** Everything one reply carries beyond the reply text. */
data class Decoded(
    val deck: List<MainMeal>,
    val followups: List<QuickReply>,
    val understood: List<IngredientUnderstanding>,
    val brain: BrainMeta?,
    val tag: String?,
    val truncated: Boolean,
    val source: String?,
    val sources: List<String>,
    val toolTurns: List<AiArchive.AiToolTurn>?,
    val action: ChatAction?,
    val stopped: Boolean,
    val said: String?,
    val planLock: PlanLock?,
)
