/*
 * Turns a small Markdown subset into a styled Spannable and shows it in a TextView. render walks
 * the input line by line and picks a block kind: fenced code, blank, heading, table, quote, bullet
 * or numbered list, or plain text. Each block consumes as many lines as it spans, and inline
 * markup goes through appendInlineMarkdown, which recurses for bold and italic. MarkdownTableUtils
 * recognises and splits table rows. All spans sit on ranges of one shared builder, so each block
 * records builder.length before appending.
 */
package app.dashboard

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.widget.TextView

internal object MarkdownRenderer {
    /**
     * Matches one to four '#' followed by whitespace; "##### x" does not match and falls through
     * to the later cases.
     */
    private val headingPattern = Regex("^(#{1,4})\\s+(.+)$")
    /**
     * A list item needs whitespace after its marker, so "**bold**" at the start of a line is not
     * taken as a bullet.
     */
    private val bulletPattern = Regex("^(?:-|\\*|\u2022)\\s+(.+)$")

    private val orderedPattern = Regex("^(\\d+)[.)]\\s+(.+)$")

    fun render(view: TextView, text: String) {
        val builder = SpannableStringBuilder()
        val lines = text.replace("\r\n", "\n").split("\n")
        var i = 0
        // i is also advanced inside multi-line blocks; branches that have already moved past their
        // block use continue to skip the shared i++ at the bottom.
        while (i < lines.size) {
            val line = lines[i]
            val trimmed = line.trim()
            when {
                // Lines up to the next one starting with ``` are copied verbatim with no inline
                // parsing; an unclosed fence runs to the end of the input.
                trimmed.startsWith("```") -> {
                    val code = StringBuilder()
                    i++
                    while (i < lines.size && !lines[i].trim().startsWith("```")) {
                        code.append(lines[i]).append("\n")
                        i++
                    }
                    i++ // skip closing fence
                    val codeText = code.toString().trimEnd('\n')
                    // A blank block adds nothing; i already points past the closing fence, so
                    // continue resumes from there.
                    if (codeText.isBlank()) {
                        continue
                    }
                    val start = builder.length
                    builder.append(codeText).append("\n")
                    // end stops before the newline just appended, so the code styling does not
                    // carry onto the next line.
                    val end = builder.length - 1
                    builder.setSpan(TypefaceSpan("monospace"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(RelativeSizeSpan(0.9f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(
                        BackgroundColorSpan(0x14000000),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    continue
                }

                trimmed.isEmpty() -> {
                    // Collapses runs of blank lines: after "abc\n" one blank line gives "abc\n\n",
                    // and further blank lines, or leading ones, add nothing.
                    if (builder.length > 0 && !builder.endsWith("\n\n")) {
                        builder.append("\n")
                    }
                }

                headingPattern.matches(trimmed) -> {
                    val match = headingPattern.matchEntire(trimmed)!!
                    val content = match.groupValues[2]
                    val level = match.groupValues[1].length
                    val start = builder.length
                    appendInlineMarkdown(builder, content)
                    builder.append("\n")
                    val end = builder.length - 1
                    // Deeper headings shrink toward body size; "## Setup" has level 2 and is drawn
                    // bold at 1.22 times the text size.
                    val sizeScale = when (level) {
                        1 -> 1.3f
                        2 -> 1.22f
                        3 -> 1.14f
                        else -> 1.06f
                    }
                    builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(RelativeSizeSpan(sizeScale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // A table starts at a trimmed line beginning with '|' that splits into two or more
                // cells or ends with '|', or at any line with two or more cells whose next line is
                // a separator row.
                trimmed.startsWith("|") && (MarkdownTableUtils.isTableRow(trimmed) || trimmed.endsWith("|")) ||
                        (MarkdownTableUtils.isTableRow(line) && MarkdownTableUtils.isSeparatorRow(
                            lines.getOrNull(i + 1).orEmpty()
                        )) -> {
                    val rows = mutableListOf<String>()
                    // Takes each following line that has two or more cells or is wrapped in pipes;
                    // the table ends at the first line that is neither.
                    while (i < lines.size && (
                                MarkdownTableUtils.isTableRow(lines[i].trim()) ||
                                        (lines[i].trim().startsWith("|") && lines[i].trim().endsWith("|") && lines[i].trim().length >= 2)
                                )
                    ) {
                        rows.add(lines[i].trim())
                        i++
                    }
                    // A lone "|" passes the start test but is neither a two-cell row nor two
                    // characters long, so rows stays empty.
                    if (rows.isEmpty()) {
                        // a line that yields no table row is rendered as plain text
                        appendInlineMarkdown(builder, trimmed)
                        builder.append("\n")
                        i++
                        continue
                    }
                    val parsed = rows.mapIndexedNotNull { idx, row ->
                        val cells = if (idx == 1 && MarkdownTableUtils.isSeparatorRow(row)) {
                            null
                        } else {
                            MarkdownTableUtils.splitCells(row)
                        }
                        cells
                    }
                    if (parsed.isNotEmpty()) {
                        // Shows at most four columns, each as wide as its longest cell capped at
                        // 18 characters; longer cells are cut and shorter ones padded so columns
                        // align in monospace.
                        val maxCols = parsed.maxOf { it.size }.coerceAtMost(4)
                        val widths = IntArray(maxCols)
                        for (row in parsed) {
                            for (col in 0 until maxCols) {
                                val cell = row.getOrElse(col) { "" }
                                widths[col] = maxOf(widths[col], cell.length.coerceAtMost(18))
                            }
                        }
                        val tableStart = builder.length
                        parsed.forEachIndexed { rowIdx, row ->
                            for (col in 0 until maxCols) {
                                val cell = row.getOrElse(col) { "" }
                                builder.append(cell.take(widths[col]).padEnd(widths[col]))
                                if (col < maxCols - 1) {
                                    builder.append("  ")
                                }
                            }
                            builder.append("\n")
                            // In a multi-row table a rule goes under the first row: header "Name"
                            // and "Status" over "api" and "ok" gives widths 4 and 6, so the rule
                            // is 4 and 6 box characters two spaces apart.
                            if (rowIdx == 0 && parsed.size > 1) {
                                for (col in 0 until maxCols) {
                                    builder.append("\u2500".repeat(widths[col]))
                                    if (col < maxCols - 1) {
                                        builder.append("  ")
                                    }
                                }
                                builder.append("\n")
                            }
                        }
                        val tableEnd = builder.length - 1
                        builder.setSpan(
                            TypefaceSpan("monospace"),
                            tableStart,
                            tableEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        builder.setSpan(
                            RelativeSizeSpan(0.82f),
                            tableStart,
                            tableEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    continue
                }

                trimmed.startsWith("> ") || trimmed == ">" -> {
                    val start = builder.length
                    // Only "> text" or a bare ">" continue the quote; ">text" without a space is
                    // handled by the other cases.
                    while (i < lines.size && (lines[i].trim().startsWith("> ") || lines[i].trim() == ">")) {
                        val quoteText = lines[i].trim().removePrefix(">").trim()
                        builder.append(quoteText).append("\n")
                        i++
                    }
                    // trim trailing newline
                    trimTrailingNewline(builder)
                    val end = builder.length
                    builder.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(
                        ForegroundColorSpan(0xFF6B6660.toInt()),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.append("\n")
                    continue
                }

                bulletPattern.matches(trimmed) -> {
                    // Consumes the whole run of consecutive items and redraws each marker as "• ".
                    while (i < lines.size && bulletPattern.matches(lines[i].trim())) {
                        val match = bulletPattern.matchEntire(lines[i].trim())!!
                        val content = match.groupValues[1]
                        builder.append("• ")
                        appendInlineMarkdown(builder, content)
                        builder.append("\n")
                        i++
                    }
                    // The run stops on the first non-item line; stepping back one lets the shared
                    // i++ land on that line instead of skipping it.
                    i-- // adjust outer loop
                }

                orderedPattern.matches(trimmed) -> {
                    while (i < lines.size && orderedPattern.matches(lines[i].trim())) {
                        val match = orderedPattern.matchEntire(lines[i].trim())!!
                        // The number is kept as written and the delimiter is normalised, so "3)
                        // foo" renders as "3. foo".
                        builder.append(match.groupValues[1]).append(". ")
                        appendInlineMarkdown(builder, match.groupValues[2])
                        builder.append("\n")
                        i++
                    }
                    i--
                }

                else -> {
                    // Leading indentation is lost because the trimmed text is rendered.
                    appendInlineMarkdown(builder, trimmed)
                    builder.append("\n")
                }
            }
            i++
        }
        // Called twice to drop the final line terminator and a blank-line separator that may
        // precede it.
        trimTrailingNewline(builder)
        trimTrailingNewline(builder)
        view.text = builder
        // Lets taps on URLSpan links open them.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun trimTrailingNewline(builder: SpannableStringBuilder) {
        if (builder.isNotEmpty() && builder[builder.length - 1] == '\n') {
            builder.delete(builder.length - 1, builder.length)
        }
    }

    /**
     * Scans left to right. A marker applies only when a closing marker follows with non-empty
     * content between; otherwise only the marker's first character is appended literally and the
     * scan moves on one character.
     */
    private fun appendInlineMarkdown(builder: SpannableStringBuilder, text: String) {
        var cursor = 0
        while (cursor < text.length) {
            when {
                // Bold content is parsed recursively, so code, links and italics inside "**...**"
                // keep their styling.
                text.startsWith("**", cursor) -> {
                    val close = text.indexOf("**", cursor + 2)
                    if (close > cursor + 2) {
                        val start = builder.length
                        val content = text.substring(cursor + 2, close)
                        appendInlineMarkdown(builder, content)
                        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        cursor = close + 2
                        continue
                    }
                }

                text.startsWith("`", cursor) -> {
                    val close = text.indexOf('`', cursor + 1)
                    // Code span content is not parsed further, so markers inside backticks appear
                    // literally.
                    if (close > cursor + 1) {
                        val start = builder.length
                        val content = text.substring(cursor + 1, close)
                        builder.append(content)
                        builder.setSpan(TypefaceSpan("monospace"), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.setSpan(BackgroundColorSpan(0x14000000), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        cursor = close + 1
                        continue
                    }
                }

                text.startsWith("[", cursor) -> {
                    // The label runs to the first "](" and the URL runs to the next ')' after it.
                    val labelClose = text.indexOf("](", cursor)
                    val urlClose = if (labelClose > 0) text.indexOf(')', labelClose + 2) else -1
                    if (labelClose > 0 && urlClose > labelClose) {
                        val label = text.substring(cursor + 1, labelClose)
                        val url = text.substring(labelClose + 2, urlClose)
                        // Only http and https targets become URLSpans; for "[a](b)" just "a" is
                        // appended, with no link.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            val start = builder.length
                            builder.append(label)
                            builder.setSpan(URLSpan(url), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            builder.append(label)
                        }
                        cursor = urlClose + 1
                        continue
                    }
                }

                // A single '*' or '_' opens italics closed by the next identical character; when
                // "**" has no close, the first '*' is printed and the second is then tried here.
                text[cursor] == '*' || text[cursor] == '_' -> {
                    val marker = text[cursor]
                    val close = text.indexOf(marker, cursor + 1)
                    if (close > cursor + 1) {
                        val start = builder.length
                        appendInlineMarkdown(builder, text.substring(cursor + 1, close))
                        builder.setSpan(StyleSpan(Typeface.ITALIC), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        cursor = close + 1
                        continue
                    }
                }
            }
            builder.append(text[cursor])
            cursor++
        }
    }
}
