/*
 * Converts Markdown-like text into a SpannableStringBuilder and puts it on a TextView. render
 * walks the lines, spots block structures (code fences, blank lines, headings, tables, quotes,
 * bullet and numbered lists) and passes each to an append helper. Each helper records the start
 * offset, appends the text, then spans that range. appendInline styles the text inside a line and
 * recurses for nested emphasis. The palette colours are shared by quote and code spans.
 */
package com.torleria.nativeapp.ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.widget.TextView

/**
 * Very small Markdown → Spannable renderer for chat bubbles + tips. Handles:
 *   • Headers (# to ####)
 *   • Bold (**x**), italic (_x_, *x*)
 *   • Inline code (`x`), fenced code blocks (```...```)
 *   • Bullet lists (- x, * x, • x), numbered lists (1. x)
 *   • Tables – pipe-style (| col | col |) rendered as monospace with fixed-width column
 *     alignment.
 *   • Block quotes (> x)
 *   • Markdown links [text](url) – opens in browser via URLSpan + LinkMovementMethod.
 *
 * Not handled (will show as plain text): nested lists, footnotes, definition lists,
 * MathJax/LaTeX.
 */
object Markdown {

    /**
     * codeBg is the background of inline code and code blocks; muted tints block quotes.
     */
    data class Palette(val codeBg: Int, val muted: Int)

    /** Colors used for code backgrounds and quoted text. */
    private var palette = Palette(codeBg = 0x14000000, muted = 0xFF6B6660.toInt())

    /**
     * Lines are trimmed before matching, so indentation is lost except inside fences, where raw
     * lines are kept. Branches that consume several lines advance i themselves and continue,
     * skipping the shared i++ at the bottom.
     */
    fun render(text: String, view: TextView) {
        val out = SpannableStringBuilder()
        /**
         * Normalising CRLF first keeps '\r' out of code block text, which is appended untrimmed.
         */
        val lines = text.replace("\r\n", "\n").split("\n")
        var i = 0
        while (i < lines.size) {
            val line = lines[i].trim()
            if (line.startsWith("```")) {
                val code = StringBuilder()
                // An unclosed fence takes every remaining line into the code block; i then passes
                // lines.size and the outer loop ends.
                i++
                while (i < lines.size && !lines[i].trim().startsWith("```")) {
                    code.append(lines[i]).append("\n")
                    i++
                }
                // Skip the closing fence.
                i++
                appendCodeBlock(out, code.toString().trimEnd('\n'))
                continue
            }
            if (line.isEmpty()) {
                // Collapse runs of blank lines into a single paragraph break.
                if (out.isNotEmpty() && !out.endsWith("\n\n")) out.append("\n")
            } else if (HEADING_RE.matches(line)) {
                // matches already proved the whole line fits, so find is non-null. For example,
                // '## Tips' gives level 2 and text 'Tips'.
                val m = HEADING_RE.find(line)!!
                appendHeading(out, m.groupValues[2], m.groupValues[1].length)
            } else {
                // Tables are tested before quotes and lists, so '| - a |' is a table row. The
                // first non-table line ends the run without being consumed.
                if (isTableRow(line)) {
                    val rows = ArrayList<String>()
                    while (i < lines.size && isTableRow(lines[i].trim())) {
                        rows.add(lines[i].trim())
                        i++
                    }
                    appendTable(out, rows)
                    continue
                }
                // A bare '>' counts as an empty quoted line. Quote lines are joined with newlines,
                // the last one is trimmed so the spans end at the text, then a newline is appended
                // outside them.
                if (line.startsWith("> ") || line == ">") {
                    val start = out.length
                    while (i < lines.size && (lines[i].trim().startsWith("> ") || lines[i].trim() == ">")) {
                        out.append(lines[i].trim().removePrefix(">").trim()).append("\n")
                        i++
                    }
                    trimTrailingNewline(out)
                    out.setSpan(StyleSpan(Typeface.ITALIC), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    out.setSpan(ForegroundColorSpan(palette.muted), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    out.append("\n")
                    continue
                }
                // '-', '*' and '•' items all render with a '• ' marker. '* x' is a bullet, not
                // italic, because the regex needs whitespace after the marker.
                if (BULLET_RE.matches(line)) {
                    while (i < lines.size) {
                        val item = lines[i].trim()
                        if (!BULLET_RE.matches(item)) break
                        val m = BULLET_RE.find(item)!!
                        out.append("• ")
                        appendInline(out, m.groupValues[1])
                        out.append("\n")
                        i++
                    }
                    continue
                }
                // Source numbers are kept and ')' becomes '.'; '3) step' renders as '3. step'.
                if (NUMBER_RE.matches(line)) {
                    while (i < lines.size) {
                        val item = lines[i].trim()
                        if (!NUMBER_RE.matches(item)) break
                        val m = NUMBER_RE.find(item)!!
                        out.append(m.groupValues[1]).append(". ")
                        appendInline(out, m.groupValues[2])
                        out.append("\n")
                        i++
                    }
                    continue
                }
                appendInline(out, line)
                out.append("\n")
            }
            i++
        }
        /**
         * Called twice because a blank line can leave the output ending in '\n\n'.
         */
        trimTrailingNewline(out)
        trimTrailingNewline(out)
        view.text = out
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Spans stop at out.length - 1, leaving the trailing newline unstyled. The regex allows at
     * most four '#', and level 4 gets 1.06f.
     */
    private fun appendHeading(out: SpannableStringBuilder, text: String, level: Int) {
        val start = out.length
        appendInline(out, text)
        out.append("\n")
        val sizeMult = when (level) {
            1 -> 1.3f
            2 -> 1.22f
            3 -> 1.14f
            else -> 1.06f
        }
        out.setSpan(StyleSpan(Typeface.BOLD), start, out.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        out.setSpan(RelativeSizeSpan(sizeMult), start, out.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun appendCodeBlock(out: SpannableStringBuilder, code: String) {
        if (code.isBlank()) return
        val start = out.length
        out.append(code).append("\n")
        out.setSpan(TypefaceSpan("monospace"), start, out.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        out.setSpan(RelativeSizeSpan(0.9f), start, out.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        out.setSpan(BackgroundColorSpan(palette.codeBg), start, out.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Each column is as wide as its longest cell, capped at 18 characters. Longer cells are cut by
     * take, and columns are joined with two spaces. Only the first 4 columns appear. For example,
     * 'Name' and 'Flour' in column 0 give width 5, so 'Name' is padded to 'Name '.
     */
    private fun appendTable(out: SpannableStringBuilder, rows: List<String>) {
        // Drop separator rows (| --- | :-: |) and empty rows.
        val parsed = rows.map { parseTableRow(it) }.filter { row ->
            row.any { cell -> !cell.matches(Regex("^:?-+:?$")) }
        }
        if (parsed.isEmpty()) return
        val maxCols = parsed.maxOf { it.size }.coerceAtMost(4)
        val widths = IntArray(maxCols) { 0 }
        for (row in parsed) {
            for (i in 0 until maxCols) {
                val cell = row.getOrNull(i) ?: ""
                widths[i] = maxOf(widths[i], cell.length.coerceAtMost(18))
            }
        }
        val start = out.length
        for ((rowIdx, row) in parsed.withIndex()) {
            for (i in 0 until maxCols) {
                val cell = (row.getOrNull(i) ?: "").take(widths[i])
                out.append(cell.padEnd(widths[i]))
                if (i < maxCols - 1) out.append("  ")
            }
            out.append("\n")
            // The '─' rule follows only the first row, and only if more rows follow.
            if (rowIdx == 0 && parsed.size > 1) {
                for (i in 0 until maxCols) {
                    out.append("─".repeat(widths[i]))
                    if (i < maxCols - 1) out.append("  ")
                }
                out.append("\n")
            }
        }
        out.setSpan(TypefaceSpan("monospace"), start, out.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        out.setSpan(RelativeSizeSpan(0.82f), start, out.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Each marker looks for its closing partner. If content lies between, the text is styled and
     * scanning resumes past the close; otherwise the marker is copied literally. Bold and italic
     * recurse, so spans nest; code does not, so markers inside backticks stay literal. '**' is
     * tested before a single '*'.
     */
    private fun appendInline(out: SpannableStringBuilder, text: String) {
        var i = 0
        val n = text.length
        while (i < n) {
            when {
                text.startsWith("**", i) -> {
                    val end = text.indexOf("**", i + 2)
                    // This check rejects empty bold ('****'). For 'a **b** c' at i=2, end is 5, so
                    // 'b' is bolded and scanning resumes at 7.
                    if (end > i + 2) {
                        val start = out.length
                        appendInline(out, text.substring(i + 2, end))
                        out.setSpan(StyleSpan(Typeface.BOLD), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        i = end + 2
                        continue
                    }
                    out.append(text[i]); i++
                }
                text.startsWith("`", i) -> {
                    val end = text.indexOf('`', i + 1)
                    if (end > i + 1) {
                        val start = out.length
                        out.append(text.substring(i + 1, end))
                        out.setSpan(TypefaceSpan("monospace"), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        out.setSpan(BackgroundColorSpan(palette.codeBg), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        i = end + 1
                        continue
                    }
                    out.append(text[i]); i++
                }
                text.startsWith("[", i) -> {
                    // Only http and https targets become URLSpans. For other targets the label is
                    // kept and the URL is dropped.
                    val endLabel = text.indexOf("](", i)
                    val endUrl = if (endLabel > 0) text.indexOf(')', endLabel + 2) else -1
                    if (endLabel > 0 && endUrl > endLabel) {
                        val label = text.substring(i + 1, endLabel)
                        val url = text.substring(endLabel + 2, endUrl)
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            val start = out.length
                            out.append(label)
                            out.setSpan(URLSpan(url), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            out.append(label)
                        }
                        i = endUrl + 1
                        continue
                    }
                    out.append(text[i]); i++
                }
                (text[i] == '_' || text[i] == '*') -> {
                    // The span runs to the next identical character. So 'a_b c_d' italicises 'b
                    // c', while a lone '_' stays literal.
                    val ch = text[i]
                    val end = text.indexOf(ch, i + 1)
                    if (end > i + 1) {
                        val start = out.length
                        appendInline(out, text.substring(i + 1, end))
                        out.setSpan(StyleSpan(Typeface.ITALIC), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        i = end + 1
                        continue
                    }
                    out.append(text[i]); i++
                }
                else -> { out.append(text[i]); i++ }
            }
        }
    }

    /**
     * Whitespace must follow the hashes, so '#tag' and '#####' lines are not headings.
     */
    private val HEADING_RE = Regex("^(#{1,4})\\s+(.+)$")
    private val BULLET_RE = Regex("^(?:-|\\*|•)\\s+(.+)$")
    private val NUMBER_RE = Regex("^(\\d+)[.)]\\s+(.+)$")

    /**
     * Length over 2 rejects '|' and '||'.
     */
    private fun isTableRow(t: String): Boolean = t.startsWith("|") && t.endsWith("|") && t.length > 2

    /**
     * One outer pipe is stripped from each side and cells are trimmed, so '| a | b |' gives a and
     * b.
     */
    private fun parseTableRow(line: String): List<String> =
        line.removePrefix("|").removeSuffix("|").split("|").map { it.trim() }

    private fun trimTrailingNewline(out: SpannableStringBuilder) {
        if (out.isNotEmpty() && out[out.length - 1] == '\n') {
            out.delete(out.length - 1, out.length)
        }
    }
}
