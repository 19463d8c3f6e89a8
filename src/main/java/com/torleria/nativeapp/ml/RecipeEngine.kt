/*
 * Keeps an in-memory recipe index and answers free-text and pantry queries against it.
 * loadFromIndex must run first: it fills the id map and text blobs, then builds TF-IDF vectors
 * from them and sets the indexed flag; until then search and pantrySearch return empty results.
 * enrichRecipes swaps in fuller records for ids that are already loaded, but it does not add new
 * ids. search extracts ingredients and intents from the query, narrows candidates through the
 * ingredient index, then scores, ranks and de-duplicates them by title. pantrySearch instead ranks
 * every recipe by how much of its ingredient list the pantry covers and how well it fits a time
 * limit.
 */
package com.torleria.nativeapp.ml

import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.RecipeIndex
import com.torleria.nativeapp.data.VocabEntry

/**
 * On-device retrieval + enrichment on the local recipe index.
 *
 * Scoring (per candidate):
 *     0.45 * ingredient_overlap (Jaccard on ingredient tokens)
 *   + 0.35 * tfidf_cosine       (searcher-side TF-IDF vs recipe TF-IDF)
 *   + 0.20 * title_fuzzy        (Levenshtein similarity)
 *   + intent_boost(0..0.25)     (quick/healthy/dessert/vegan/...)
 */
class RecipeEngine {

    /**
     * Insertion order matters: search uses it as the fallback candidate order and pantrySearch
     * iterates it directly.
     */
    private var recipes: List<Recipe> = emptyList()
    /**
     * Holds only recipes with a non-null id; if an id repeats, the later recipe wins.
     */
    private val idMap = HashMap<String, Recipe>()
    private var vocabulary: Map<String, VocabEntry> = emptyMap()
    private var ingredientIndex: Map<String, List<String>> = emptyMap()
    /**
     * Sparse vectors keyed by vocabulary id, with raw term count times idf as the value; filled
     * once per loadFromIndex.
     */
    private val vectors = HashMap<String, Map<Int, Double>>()
    /**
     * Cached output of recipeTextBlob per id, shared by vector building and the token-overlap
     * fallbacks in search.
     */
    private val textBlob = HashMap<String, String>()
    private var indexed = false

    private val wIngredient = 0.45
    private val wTfidf = 0.35
    private val wTitle = 0.20

    fun loadFromIndex(idx: RecipeIndex) {
        recipes = idx.recipes ?: emptyList()
        idMap.clear()
        textBlob.clear()
        for (r in recipes) {
            val id = r.id ?: continue
            idMap[id] = r
            textBlob[id] = recipeTextBlob(r)
        }
        vocabulary = idx.vocabulary ?: emptyMap()
        ingredientIndex = idx.ingredientIndex ?: emptyMap()
        vectors.clear()
        // Runs last because it reads textBlob and vocabulary, which must already hold the new
        // index; otherwise vectors would be built from the previous load.
        buildVectors()
        indexed = true
    }

    /**
     * Returns how many list entries were replaced. Ids absent from idMap are skipped, so this
     * never grows the catalogue. Vectors are not rebuilt here, so TF-IDF cosine keeps reflecting
     * the text seen at load time while ingredient and title scores use the new record.
     */
    fun enrichRecipes(full: List<Recipe>): Int {
        if (full.isEmpty()) return 0
        var replaced = 0
        val list = recipes.toMutableList()
        val idxById = HashMap<String, Int>()
        // With duplicate ids, only the last list position is recorded and replaced.
        for ((i, r) in list.withIndex()) if (r.id != null) idxById[r.id!!] = i
        for (r in full) {
            val id = r.id ?: continue
            if (!idMap.containsKey(id)) continue
            idMap[id] = r
            val i = idxById[id] ?: continue
            list[i] = r
            textBlob[id] = recipeTextBlob(r)
            replaced++
        }
        recipes = list
        return replaced
    }

    /**
     * Unknown ids are dropped silently; output order follows the input list.
     */
    fun recipesByIds(ids: List<String>): List<Recipe> =
        ids.mapNotNull { idMap[it] }

    @Suppress("unused")
    fun getRecipe(id: String?): Recipe? = id?.let { idMap[it] }

    /**
     * Null fields are skipped and the rest are joined with single spaces, so a recipe with no text
     * fields yields an empty blob and an empty vector.
     */
    private fun recipeTextBlob(r: Recipe): String {
        val parts = ArrayList<String>()
        r.title?.let(parts::add)
        r.description?.let(parts::add)
        r.tags?.let(parts::addAll)
        r.ingredients?.forEach { it.name?.let(parts::add) }
        r.cuisine?.let(parts::add)
        r.category?.let(parts::add)
        return parts.joinToString(" ")
    }

    /**
     * Tokens not in the vocabulary are ignored, and term frequency is not length-normalised. For
     * example, "tomato tomato basil" with tomato idf 1.2 gives tomato's id the weight 2.4.
     */
    private fun buildVectors() {
        vectors.clear()
        for (r in recipes) {
            val id = r.id ?: continue
            val blob = textBlob[id] ?: recipeTextBlob(r)
            val words = TextUtil.tokenize(blob)
            val counts = HashMap<String, Int>()
            for (w in words) if (vocabulary.containsKey(w)) counts[w] = (counts[w] ?: 0) + 1
            val vec = HashMap<Int, Double>()
            for ((w, tf) in counts) {
                val ve = vocabulary[w] ?: continue
                vec[ve.id] = tf.toDouble() * ve.idf
            }
            vectors[id] = vec
        }
    }

    /**
     * Uses the same weighting as buildVectors so that query and recipe vectors share one id space
     * for cosine.
     */
    private fun tfidfVectorize(text: String): Map<Int, Double> {
        val words = TextUtil.tokenize(text)
        val counts = HashMap<String, Int>()
        for (w in words) if (vocabulary.containsKey(w)) counts[w] = (counts[w] ?: 0) + 1
        val vec = HashMap<Int, Double>()
        for ((w, tf) in counts) {
            val ve = vocabulary[w] ?: continue
            vec[ve.id] = tf.toDouble() * ve.idf
        }
        return vec
    }

    // ---------------------------------------------------------------- intent

    private val intentKeywords: Map<String, List<String>> = mapOf(
        "quick" to listOf("quick","fast","easy","30 minute","weeknight","rush","15 minute","under 30"),
        "healthy" to listOf("healthy","light","low calorie","diet","low fat","fresh","nutritious","lean"),
        "dessert" to listOf("dessert","sweet","cake","cookie","chocolate","pie","tiramisu","pudding"),
        "vegan" to listOf("vegan","plant based","no dairy","no meat","plant forward"),
        "vegetarian" to listOf("vegetarian","veggie","meatless","without meat"),
        "spicy" to listOf("spicy","hot","chili","pepper","curry","sriracha","cayenne"),
        "comfort" to listOf("comfort","cozy","warm","soup","stew","hearty","casserole"),
        "breakfast" to listOf("breakfast","morning","pancake","oatmeal","eggs","brunch","frittata"),
        "italian" to listOf("italian","pasta","pizza","risotto","margherita","carbonara"),
        "asian" to listOf("asian","stir fry","ramen","sushi","thai","noodles","teriyaki","fried rice"),
        "mexican" to listOf("mexican","taco","burrito","salsa","enchilada","quesadilla"),
        "mediterranean" to listOf("mediterranean","greek","falafel","hummus","olive"),
        "indian" to listOf("indian","dal","tikka","masala","biryani","naan"),
        "seafood" to listOf("fish","salmon","shrimp","seafood","prawn","tuna"),
        "grilling" to listOf("grill","grilled","bbq","barbecue","char"),
        "baking" to listOf("bake","baking","oven","roast","roasted"),
        "salad" to listOf("salad","greens","bowl","vinaigrette"),
        "budget" to listOf("budget","cheap","affordable","pantry","simple ingredients")
    )
    /**
     * Serves two roles: fuzzy targets for single query tokens in detectIntent, and substrings
     * looked for in recipe tags in intentBoost.
     */
    private val intentTagMap: Map<String, List<String>> = mapOf(
        "quick" to listOf("quick","easy","fast","weeknight","30-minute"),
        "healthy" to listOf("healthy","light","fresh","low-calorie"),
        "dessert" to listOf("dessert","sweet","baking"),
        "vegan" to listOf("vegan","plant-based"),
        "vegetarian" to listOf("vegetarian","meatless"),
        "spicy" to listOf("spicy","hot","curry"),
        "comfort" to listOf("comfort","soup","stew","hearty"),
        "breakfast" to listOf("breakfast","brunch","morning"),
        "italian" to listOf("italian","pasta"),
        "asian" to listOf("asian","stir-fry","noodles"),
        "mexican" to listOf("mexican","taco"),
        "mediterranean" to listOf("mediterranean","greek"),
        "indian" to listOf("indian","curry"),
        "seafood" to listOf("seafood","fish"),
        "grilling" to listOf("grilled","bbq"),
        "baking" to listOf("baking","baked"),
        "salad" to listOf("salad"),
        "budget" to listOf("budget","pantry")
    )

    /**
     * An intent matches at the first tier that hits: a keyword substring of the normalised query,
     * then a fuzzy match of the whole query at 0.78, then any single token fuzzily matching a tag
     * hint at the stricter 0.82. The output follows the declaration order of intentKeywords.
     */
    fun detectIntent(query: String): List<String> {
        val q = TextUtil.norm(query)
        if (q.isEmpty()) return emptyList()
        val out = ArrayList<String>()
        val tokens = TextUtil.tokenize(q)
        for ((intent, kws) in intentKeywords) {
            var hit = kws.any { q.contains(it) }
            if (!hit) hit = Similarity.fuzzyMatch(q, kws, 0.78).isNotEmpty()
            if (!hit) {
                val tagHits = intentTagMap[intent]
                if (tagHits != null) {
                    hit = tokens.any { Similarity.fuzzyMatch(it, tagHits, 0.82).isNotEmpty() }
                }
            }
            if (hit) out.add(intent)
        }
        return out
    }

    /**
     * For each intent it adds 0.08 for a cuisine substring, 0.04 for category, 0.05 for title and
     * 0.06 at most once for tags. For example, "italian" with cuisine Italian and a pasta tag
     * gives 0.14; two such intents would reach 0.28 and be capped at 0.25.
     */
    private fun intentBoost(recipe: Recipe, intents: List<String>): Double {
        if (intents.isEmpty()) return 0.0
        var boost = 0.0
        val tags = recipe.tags?.map { TextUtil.norm(it) } ?: emptyList()
        val cuisine = TextUtil.norm(recipe.cuisine)
        val category = TextUtil.norm(recipe.category)
        val title = TextUtil.norm(recipe.title)
        for (intent in intents) {
            if (cuisine.contains(intent)) boost += 0.08
            if (category.contains(intent)) boost += 0.04
            if (title.contains(intent)) boost += 0.05
            val tagHints = intentTagMap[intent] ?: listOf(intent)
            // The labelled break stops after the first matching hint and tag pair, so several
            // matching tags still add 0.06 only once per intent.
            outer@ for (hint in tagHints) {
                for (tg in tags) {
                    if (tg.contains(hint)) { boost += 0.06; break@outer }
                }
            }
        }
        return boost.coerceAtMost(0.25)
    }

    // --------------------------------------------------------------- search

    data class Scored(
        val recipe: Recipe,
        val score: Double,
        val ingredientOverlap: Double,
        val tfidfCosine: Double,
        val titleFuzzy: Double
    )

    /**
     * suggestions is non-empty only when no known ingredient was found in the query.
     */
    data class SearchResult(
        val results: List<Scored>,
        val intent: List<String>,
        val suggestions: List<String>
    )

    fun search(query: String, topK: Int = 10, minScore: Double = 0.05): SearchResult {
        if (!indexed) return SearchResult(emptyList(), emptyList(), emptyList())
        val q = TextUtil.norm(query)
        if (q.isEmpty()) return SearchResult(emptyList(), emptyList(), emptyList())

        val qIngs = Similarity.ingredientExtract(q, ingredientIndex)
        val intents = detectIntent(q)

        /**
         * LinkedHashSet removes ids shared by several query ingredients and keeps first-seen
         * order.
         */
        val candidateIds: Collection<String> = if (qIngs.isNotEmpty()) {
            val s = LinkedHashSet<String>()
            for (ing in qIngs) ingredientIndex[ing]?.let { s.addAll(it) }
            s
        } else emptyList()
        /**
         * With fewer than 5 candidates the whole catalogue is scored. For example, a query naming
         * one ingredient used by 3 recipes still ranks every recipe.
         */
        val pool: Collection<String> = if (candidateIds.size >= 5) candidateIds else {
            val all = ArrayList<String>()
            for (r in recipes) r.id?.let(all::add)
            all
        }

        val qVec = tfidfVectorize(q)
        val scored = ArrayList<Scored>()

        for (id in pool) {
            val r = idMap[id] ?: continue
            // There are three paths. Jaccard on ingredient names; if the recipe lists none, the
            // fraction of query tokens found in its blob; with no query ingredients, token Jaccard
            // between the query and the blob.
            val ing: Double = if (qIngs.isNotEmpty()) {
                val rIngs = r.ingredientNames()
                if (rIngs.isNotEmpty()) {
                    Similarity.jaccard(qIngs.toSet(), rIngs.toSet())
                } else {
                    val qTokens = TextUtil.tokenize(q).toSet()
                    val rTokens = TextUtil.tokenize(textBlob[id] ?: recipeTextBlob(r)).toSet()
                    val inter = qTokens.count { it in rTokens }
                    inter.toDouble() / maxOf(1, qTokens.size)
                }
            } else {
                val a = TextUtil.tokenize(q).toSet()
                val b = TextUtil.tokenize(textBlob[id] ?: recipeTextBlob(r)).toSet()
                val inter = a.count { it in b }
                val union = a.size + b.size - inter
                if (union == 0) 0.0 else inter.toDouble() / union
            }

            val cos = Similarity.cosine(qVec, vectors[id])
            val rTitle = TextUtil.norm(r.title)
            val fuzzy = if (rTitle.isEmpty()) 0.0 else {
                // The similarity is normalised by the longer string, and a contained query of 3 or
                // more characters gets +0.2. For example, "pasta" against "pasta bake": distance 5
                // over 10 gives 0.5, plus 0.2, which is 0.7.
                val mx = maxOf(q.length, maxOf(rTitle.length, 1))
                var s = 1.0 - Similarity.levenshtein(q, rTitle).toDouble() / mx
                if (q.length >= 3 && rTitle.contains(q)) s += 0.2
                s.coerceAtMost(1.0)
            }
            val boost = intentBoost(r, intents)
            val score = wIngredient * ing + wTfidf * cos + wTitle * fuzzy + boost
            // minScore filters before de-duplication, so dropped duplicates never reach the top-K
            // limit.
            if (score >= minScore) {
                scored.add(Scored(r, score, ing, cos, fuzzy))
            }
        }

        /**
         * sortByDescending is stable, so among equal titles the highest-scoring recipe is kept.
         * Recipes whose normalised title and id are both empty are never returned.
         */
        scored.sortByDescending { it.score }
        val out = ArrayList<Scored>(topK)
        val seen = HashSet<String>()
        for (s in scored) {
            if (out.size >= topK) break
            val key = (TextUtil.norm(s.recipe.title)).ifEmpty { s.recipe.id ?: "" }
            if (key.isNotEmpty() && seen.add(key)) out.add(s)
        }

        val suggestions = buildSuggestions(q, qIngs)
        return SearchResult(out, intents, suggestions)
    }

    /**
     * Offers up to 3 known ingredient names that fuzzily match the whole query at 0.60, only when
     * extraction found nothing.
     */
    private fun buildSuggestions(q: String, qIngs: List<String>): List<String> {
        val out = ArrayList<String>()
        if (qIngs.isEmpty()) {
            val known = ingredientIndex.keys.toList()
            val hits = Similarity.fuzzyMatch(q, known, 0.60).take(3)
            for (h in hits) out.add("Did you mean \u201c${h.candidate}\u201d?")
        }
        return out
    }

    // ---------------------------------------------------------- pantry search

    data class PantryResult(
        val recipe: Recipe,
        val score: Double,
        val coverage: Double,
        val missing: List<String>
    )

    /**
     * maxTime of 0 or less disables the time factor. Missing ingredients are reported in the
     * recipe's own order.
     */
    fun pantrySearch(pantry: List<String>, maxTime: Int = 0, topK: Int = 10): List<PantryResult> {
        if (!indexed || pantry.isEmpty()) return emptyList()
        /**
         * Pantry items are normalised and then compared by exact equality with ingredientNames(),
         * with no fuzzy matching.
         */
        val pSet = pantry.map { TextUtil.norm(it) }.toSet()
        val out = ArrayList<PantryResult>()
        for (r in recipes) {
            val rIngs = r.ingredientNames().toSet()
            if (rIngs.isEmpty()) continue
            val have = rIngs.count { it in pSet }
            val coverage = have.toDouble() / rIngs.size
            val missing = rIngs.filter { it !in pSet }
            // missingRatio always equals 1 minus coverage, so that term adds 0.10 times coverage.
            val missingRatio = missing.size.toDouble() / rIngs.size
            // totalTime falls back to prep plus cook. A total inside 1..maxTime scores 1; a longer
            // one scores maxTime/total, so 30 against 45 gives about 0.67. A total of 0 or less
            // also ends at 1.0 after the cap.
            val timeFit = if (maxTime <= 0) 1.0 else {
                var total = r.totalTime
                if (total == null || total <= 0) total = r.prepTime + r.cookTime
                if (total in 1..maxTime) 1.0
                else (maxTime.toDouble() / maxOf(1, total)).coerceAtMost(1.0)
            }
            var score = 0.65 * coverage + 0.20 * timeFit + 0.10 * (1 - missingRatio)
            // Worked example with no time limit and 3 of 4 ingredients: 0.4875 + 0.20 + 0.075 +
            // 0.05 = 0.8125. Without a time limit every score is at least 0.20, so the 0.15 floor
            // only drops recipes when maxTime is set.
            if (coverage >= 0.6) score += 0.05
            if (score >= 0.15) out.add(PantryResult(r, score, coverage, missing))
        }
        out.sortByDescending { it.score }
        return out.take(topK)
    }
}
