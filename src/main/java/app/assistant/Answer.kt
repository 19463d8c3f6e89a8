/*
 * Immutable reply record holding the text, its sources, an optional tool use, tool turns and
 * statistics.
 */
package app.assistant

data class Answer(

    val text: String,

    val sources: List<Any>,

    val tool: ToolUse?,

    val toolTurns: List<Any>?,

    val stats: Stats,
)
