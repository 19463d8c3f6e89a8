/*
 * Splits pipe-delimited Markdown table lines into trimmed cells and classifies them for
 * MarkdownRenderer.
 */
package app.dashboard

internal object MarkdownTableUtils {
    private val separatorPattern = Regex("^:?-+:?$")

    fun isTableRow(line: String): Boolean {
        val t = line.trim()
        return t.contains('|') && splitCells(t).size >= 2
    }

    fun isSeparatorRow(line: String): Boolean {
        val cells = splitCells(line)
        return cells.isNotEmpty() && cells.all { cell ->
            separatorPattern.matches(cell.filterNot { it.isWhitespace() })
        }
    }

    fun splitCells(line: String): List<String> {
        // Handle escaped pipes
        var s = line.trim().replace("\\|", "\u0002")
        if (s.startsWith("|")) s = s.substring(1)
        if (s.endsWith("|")) s = s.substring(0, s.length - 1)
        return s.split("|").map { it.trim().replace("\u0002", "|") }
    }
}
