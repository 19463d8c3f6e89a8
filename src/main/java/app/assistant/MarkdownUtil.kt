package app.assistant

import engine.TextPatterns

/** Markdown helpers for the model's replies. */
object MarkdownUtil {
    /** A reply that holds a recipe: it has an ingredients heading in one of the app languages. */
    val recipeMarker = Regex(
        "^#{2,6}\\s*(?:" + TextPatterns.LABELS.values.joinToString("|") { Regex.escape(it.ingredientsLabel) } + ")",
        setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE),
    )

    private val wikiLink = Regex("""\[\[([^\]\n]+)]]""")

    /** A URL that stays one link target inside markdown: spaces and parentheses escaped. */
    fun formatUrl(url: String): String = url.replace(" ", "%20").replace("(", "%28").replace(")", "%29")

    /** Turns the [[Title]] citations of a reply in [language] into links to their pages. */
    fun render(text: String, language: String): String = wikiLink.replace(text) { m ->
        val source = toSource(Citation(m.groupValues[1], "", null), language, true)
        "[" + source.title + "](" + formatUrl(SourceUrls.normalize(source.url)) + ")"
    }
}
