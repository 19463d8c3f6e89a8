package app.assistant

/**
 * The vocabulary of chef_lang.json: phrase translations per language, stop words per language,
 * the English words of the translations, and the longest phrase in words.
 */
class District(
    val dictionaries: Map<String, Map<String, String>>,
    val stopWords: Map<String, Set<String>>,
    val englishWords: Set<String>,
    val maxPhraseWords: Int,
)
