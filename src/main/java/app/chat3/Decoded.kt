package app.chat3

import app.assistant.Source
import com.torleria.nativeapp.ml.brain.BrainMeta
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.Followup

/** Everything one reply carries beyond the reply text. */
data class Decoded(
    val deck: List<DeckEntry>,
    val followups: List<Followup>,
    val understood: List<String>,
    val brain: BrainMeta?,
    val tag: String?,
    val truncated: Boolean,
    val source: String?,
    val sources: List<Source>,
    val toolTurns: List<String>?,
    val action: ChatAction?,
    val stopped: Boolean,
    val said: String?,
    val planLock: PlanLock?,
)
