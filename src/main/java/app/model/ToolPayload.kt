package app.model

/** What a tool run hands the chat: recipes to show as cards, a timer to start, a tool to open. */
data class ToolPayload(val recipes: List<String> = emptyList(), val timerSeconds: Int? = null, val tool: String? = null)
