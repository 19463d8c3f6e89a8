package app.assistant

data class ChefMessage(val role: String, val content: String) { companion object { 
    /**
     * Matches only when the whole message is one tool_call block; greedy, so it captures from the
     * first { to the last }.
     */
    val toolCallPattern = Regex("^<tool_call>\\s*(\\{[\\s\\S]*\\})\\s*</tool_call>$") } }
