package app.kb

/** The kind of answer a chat reply gives; the trigger lists of KbSearcher pick it. */
enum class ReplyMode { RECIPE, SHOPPING, PLANNING, GUIDANCE }
