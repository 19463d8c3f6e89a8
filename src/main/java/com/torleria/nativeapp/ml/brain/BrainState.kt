/*
 * Rebuilds session state by replaying reply metas in order, so later metas overwrite constraints,
 * sticky, focus and kind, while list and lastDeck keep their prior value when a meta has no ids.
 */
package com.torleria.nativeapp.ml.brain

// ============================================================
// SESSION STATE — derived from the metas.
// ============================================================

data class BrainState(
    val constraints: Constraints = Constraints(),
    val sticky: Sticky = Sticky(),
    val focus: String? = null,
    val list: List<String> = emptyList(),
    val lastDeck: List<String> = emptyList(),
    val shown: List<String> = emptyList(),
    val kind: String? = null,
    val hasContext: Boolean = false,
    val last: BrainMeta? = null,
) {
    companion object {
        /** Rebuild the session state by folding the meta history forward. */
        fun derive(metas: List<BrainMeta?>): BrainState {
            var st = BrainState()
            val shown = mutableSetOf<String>()
            for (m in metas) {
                // Null entries are skipped, so an empty or all-null history yields the default
                // state with hasContext false.
                if (m == null) continue
                // The set removes duplicate ids while keeping first-seen order, e.g. ids [a,b]
                // then [b,c] give shown [a,b,c].
                m.ids.forEach { shown.add(it) }
                st = st.copy(
                    constraints = m.constraints,
                    sticky = m.sticky,
                    focus = m.focus,
                    list = if (m.ids.isNotEmpty()) m.ids else st.list,
                    lastDeck = if (m.kind == "search" && m.ids.isNotEmpty()) m.ids else st.lastDeck,
                    kind = m.kind,
                    hasContext = true,
                    last = m,
                )
            }
            return st.copy(shown = shown.toList())
        }
    }
}
