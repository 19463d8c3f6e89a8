package startup

import app.kb.KbSearcher
import app.kb.RecipeSearchIndex

/** Builds the responder's two engines: 0 the recipe search index, 1 the knowledge-base searcher. */
class IndexFactory(private val kind: Int) : () -> Any {
    override fun invoke(): Any = if (kind == 0) RecipeSearchIndex() else KbSearcher()
}
