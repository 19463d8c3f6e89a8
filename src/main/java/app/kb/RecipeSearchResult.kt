package app.kb

/** Ranked recipes of a search, the tags read from the query, and "Did you mean" notes. */
data class RecipeSearchResult(
    val results: List<Scored>,
    val intents: List<String>,
    val notes: List<String>,
)
