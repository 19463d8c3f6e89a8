/*
 * Keeps an in-memory copy of a recipe index and ranks its recipes against free-text queries. load
 * fills the recipe list, the id and searchable-text maps and the sparse TF-IDF vectors, then sets
 * isReady; search returns empty results until that has happened. updateRecipes swaps recipe
 * objects and their cached texts in place but does not rebuild the TF-IDF vectors, so those keep
 * reflecting the texts seen at load. search normalises the query, works out tag interpretations,
 * gathers candidates from the ingredient index or the whole corpus, and scores each one. The score
 * blends overlap, cosine and title similarity with a capped tag boost; results are then sorted,
 * deduplicated by title, and followed by spelling suggestions when no ingredient was recognised.
 */
package app.kb

import app.chat2.IngredientNormalizer
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.RecipeIndex
import com.torleria.nativeapp.data.VocabEntry
import com.torleria.nativeapp.ml.Similarity
import kotlin.math.sqrt

/** The query form of a text: IngredientNormalizer's normalisation. */
private fun IngredientNormalizer.normalizeQuery(s: String?): String = normalize(s)

/**
 * In-memory recipe search index. Candidates come from the ingredient index and are ranked by
 * ingredient/token overlap, TF-IDF cosine similarity, fuzzy title distance and tag boosts.
 */
class RecipeSearchIndex {

  // Keeps the order given by the index; recipes without an id stay in this list but are missing
  // from every id-keyed map.
  var recipes: List<Recipe> = emptyList()
  // When ids repeat, the later recipe overwrites the earlier one here.
  val recipesById = HashMap<String, Recipe>()
  var vocabulary: Map<String, VocabEntry> = emptyMap()
  var ingredientIndex: Map<String, List<String>> = emptyMap()
  /** recipe id → sparse tf-idf vector keyed by vocab term index. */
  private val termWeights = HashMap<String, Map<Int, Double>>()
  // Cached searchableText per recipe id; it feeds token overlap and TF-IDF, so reads fall back to
  // rebuilding the text only when an id is absent.
  private val recipeTexts = HashMap<String, String>()

  var isReady: Boolean = false
    private set

  // Each phrase is tested against the whole normalised query, first as a substring and then by
  // fuzzy match at 0.78.
  private val tagKeywords: Map<String, List<String>> = mapOf(
    "quick" to listOf("quick", "fast", "easy", "30 minute", "weeknight", "rush", "15 minute", "under 30"),
    "healthy" to listOf("healthy", "light", "low calorie", "diet", "low fat", "fresh", "nutritious", "lean"),
    "dessert" to listOf("dessert", "sweet", "cake", "cookie", "chocolate", "pie", "tiramisu", "pudding"),
    "vegan" to listOf("vegan", "plant based", "no dairy", "no meat", "plant forward"),
    "vegetarian" to listOf("vegetarian", "veggie", "meatless", "without meat"),
    "spicy" to listOf("spicy", "hot", "chili", "pepper", "curry", "sriracha", "cayenne"),
    "comfort" to listOf("comfort", "cozy", "warm", "soup", "stew", "hearty", "casserole"),
    "breakfast" to listOf("breakfast", "morning", "pancake", "oatmeal", "eggs", "brunch", "frittata"),
    "italian" to listOf("italian", "pasta", "pizza", "risotto", "margherita", "carbonara"),
    "asian" to listOf("asian", "stir fry", "ramen", "sushi", "thai", "noodles", "teriyaki", "fried rice"),
    "mexican" to listOf("mexican", "taco", "burrito", "salsa", "enchilada", "quesadilla"),
    "mediterranean" to listOf("mediterranean", "greek", "falafel", "hummus", "olive"),
    "indian" to listOf("indian", "dal", "tikka", "masala", "biryani", "naan"),
    "seafood" to listOf("fish", "salmon", "shrimp", "seafood", "prawn", "tuna"),
    "grilling" to listOf("grill", "grilled", "bbq", "barbecue", "char"),
    "baking" to listOf("bake", "baking", "oven", "roast", "roasted"),
    "salad" to listOf("salad", "greens", "bowl", "vinaigrette"),
    "budget" to listOf("budget", "cheap", "affordable", "pantry", "simple ingredients"),
  )

  // Used twice: query tokens are fuzzy-matched to these terms at 0.82, and in the tag boost these
  // terms are looked for inside the recipe's own tags.
  private val tagIngredients: Map<String, List<String>> = mapOf(
    "quick" to listOf("quick", "easy", "fast", "weeknight", "30-minute"),
    "healthy" to listOf("healthy", "light", "fresh", "low-calorie"),
    "dessert" to listOf("dessert", "sweet", "baking"),
    "vegan" to listOf("vegan", "plant-based"),
    "vegetarian" to listOf("vegetarian", "meatless"),
    "spicy" to listOf("spicy", "hot", "curry"),
    "comfort" to listOf("comfort", "soup", "stew", "hearty"),
    "breakfast" to listOf("breakfast", "brunch", "morning"),
    "italian" to listOf("italian", "pasta"),
    "asian" to listOf("asian", "stir-fry", "noodles"),
    "mexican" to listOf("mexican", "taco"),
    "mediterranean" to listOf("mediterranean", "greek"),
    "indian" to listOf("indian", "curry"),
    "seafood" to listOf("seafood", "fish"),
    "grilling" to listOf("grilled", "bbq"),
    "baking" to listOf("baking", "baked"),
    "salad" to listOf("salad"),
    "budget" to listOf("budget", "pantry"),
  )

  // Order matters: recipeTexts and vocabulary must be filled before computeTfidf reads them, and
  // isReady is set last.
  fun load(index: RecipeIndex) {
    recipes = index.recipes ?: emptyList()
    recipesById.clear()
    recipeTexts.clear()
    for (recipe in recipes) recipe.id?.let { recipesById[it] = recipe; recipeTexts[it] = searchableText(recipe) }
    vocabulary = index.vocabulary ?: emptyMap()
    ingredientIndex = index.ingredientIndex ?: emptyMap()
    computeTfidf()
    isReady = true
  }

  /**
   * Replaces already-loaded recipes with the given updated copies, keeping their original order.
   * IDs that aren't already loaded are ignored.
   */
  fun updateRecipes(updated: List<Recipe>) {
    if (updated.isEmpty()) return
    val merged = recipes.toMutableList()
    // Maps each id to its list slot; with duplicate ids only the last slot is recorded and
    // replaced.
    val positions = HashMap<String, Int>(merged.size * 2)
    for (pos in merged.indices) merged[pos].id?.let { positions[it] = pos }
    for (u in updated) {
      val id = u.id ?: continue
      // Ids that were never loaded are skipped, so this method never adds recipes.
      if (!recipesById.containsKey(id)) continue
      recipesById[id] = u
      positions[id]?.let { pos -> merged[pos] = u; recipeTexts[id] = searchableText(u) }
    }
    // termWeights is left as it is, so cosine scores still use the vectors built from the texts at
    // load.
    recipes = merged
  }

  // Weight is the raw term count times the term's idf, with no length normalisation; for example,
  // a term seen twice with idf 1.5 gets 3.0 at its vocab id.
  private fun computeTfidf() {
    termWeights.clear()
    for (recipe in recipes) {
      val id = recipe.id ?: continue
      val text = recipeTexts[id] ?: searchableText(recipe)
      val tf = HashMap<String, Int>()
      // Tokens outside the vocabulary are dropped, so a recipe whose text has no known terms gets
      // an empty vector and a cosine of 0.
      for (term in IngredientNormalizer.tokenize(text)) if (vocabulary.containsKey(term)) tf[term] = (tf[term] ?: 0) + 1
      val weights = HashMap<Int, Double>()
      for ((term, count) in tf) {
        vocabulary[term]?.let { weights[it.id] = count * it.idf }
      }
      termWeights[id] = weights
    }
  }

  fun search(
    query: String,
    topK: Int,
    minScore: Double,
  ): RecipeSearchResult {
    // Before load every search yields empty results rather than an error.
    if (!isReady) return RecipeSearchResult(emptyList(), emptyList(), emptyList())
    val normalizedQuery = IngredientNormalizer.normalizeQuery(query)
    if (normalizedQuery.isEmpty()) return RecipeSearchResult(emptyList(), emptyList(), emptyList())

    val queryIngredients = Similarity.ingredientExtract(normalizedQuery, ingredientIndex)

    // Tags whose keywords appear in the query, literally or by fuzzy match.
    val tagQuery = IngredientNormalizer.normalizeQuery(normalizedQuery)
    val ingredientInterpretations: List<String> = if (tagQuery.isEmpty()) {
      emptyList()
    } else {
      val matchedTags = ArrayList<String>()
      val queryTokens = IngredientNormalizer.tokenize(tagQuery)
      for ((tag, keywords) in tagKeywords) {
        // A substring test on the whole query string, so a keyword that sits inside a longer word
        // also counts.
        var matched = keywords.any { tagQuery.contains(it) }
        if (!matched) matched = Similarity.fuzzyMatch(tagQuery, keywords, 0.78).isNotEmpty()
        if (!matched) {
          val tagTerms = tagIngredients[tag]
          if (tagTerms != null) matched = queryTokens.any { Similarity.fuzzyMatch(it, tagTerms, 0.82).isNotEmpty() }
        }
        if (matched) matchedTags.add(tag)
      }
      matchedTags
    }

    // The LinkedHashSet removes ids listed under several query ingredients and keeps the order of
    // first sight.
    var candidateIds: Collection<String> = if (queryIngredients.isNotEmpty()) {
      val ids = LinkedHashSet<String>()
      for (ing in queryIngredients) ingredientIndex[ing]?.let { ids.addAll(it) }
      ids
    } else {
      emptyList()
    }
    // Too few ingredient hits: rank the whole corpus instead.
    if (candidateIds.size < 5) candidateIds = recipes.mapNotNull { it.id }

    // Built the same way as the recipe vectors, so query and recipe weights share the vocab-id key
    // space.
    val queryTf = HashMap<String, Int>()
    for (term in IngredientNormalizer.tokenize(normalizedQuery)) if (vocabulary.containsKey(term)) queryTf[term] = (queryTf[term] ?: 0) + 1
    val queryWeights = HashMap<Int, Double>()
    for ((term, count) in queryTf) {
      vocabulary[term]?.let { queryWeights[it.id] = count * it.idf }
    }

    val scored = ArrayList<Scored>()

    for (id in candidateIds) {
      val recipe = recipesById[id] ?: continue
      // Jaccard over ingredient names: query {tomato, basil} against recipe {tomato, garlic,
      // onion} gives intersection 1 and union 4, so 0.25.
      val jaccardScore: Double = if (queryIngredients.isNotEmpty()) {
        val ingredientNames = recipe.ingredientNames()
        if (ingredientNames.isNotEmpty()) {
          val qingredients = queryIngredients.toSet()
          val ingredients = ingredientNames.toSet()
          if (qingredients.isNotEmpty() || ingredients.isNotEmpty()) {
            val qs = qingredients.toSet()
            val rs = ingredients.toSet()
            if (qs.isNotEmpty() || rs.isNotEmpty()) {
              val a = qs.size
              val b = rs.size
              val (smaller, larger) = if (a < b) (qs to rs) else (rs to qs)
              val intersection = smaller.count { larger.contains(it) }
              val union = a + b - intersection
              if (union == 0) 0.0 else intersection.toDouble() / union
            } else 0.0
          } else 0.0
        } else {
          // No ingredient list on the recipe: share of query tokens found in its text.
          val queryIngredientsList = IngredientNormalizer.tokenize(normalizedQuery).toSet()
          val recipeIngredientsList = IngredientNormalizer.tokenize(recipeTexts[id] ?: searchableText(recipe)).toSet()
          val intersection = queryIngredientsList.count { recipeIngredientsList.contains(it) }
          intersection.toDouble() / maxOf(1, queryIngredientsList.size)
        }
      } else {
        // With no recognised ingredients, this is Jaccard over the token sets of the query and the
        // recipe text.
        val queryTokens = IngredientNormalizer.tokenize(normalizedQuery).toSet()
        val recipeTokens = IngredientNormalizer.tokenize(recipeTexts[id] ?: searchableText(recipe)).toSet()
        val intersection = queryTokens.count { recipeTokens.contains(it) }
        val union = queryTokens.size + recipeTokens.size - intersection
        if (union != 0) intersection.toDouble() / union else 0.0
      }

      val recipeVec = termWeights[id]
      // Standard cosine over sparse vectors; only query terms contribute to the dot product, while
      // the recipe norm runs over all its terms.
      val cosineScore = if (queryWeights.isNotEmpty() && recipeVec != null && recipeVec.isNotEmpty()) {
        var dot = 0.0; var normQ = 0.0; var normR = 0.0
        for ((term, qw) in queryWeights) {
          normQ += qw * qw
          recipeVec[term]?.let { dot += qw * it }
        }
        for ((_, rw) in recipeVec) normR += rw * rw
        if (normQ == 0.0 || normR == 0.0) 0.0 else dot / (sqrt(normQ) * sqrt(normR))
      } else 0.0

      val normalizedTitle = IngredientNormalizer.normalizeQuery(recipe.title)
      val fuzzyScore = if (normalizedTitle.isNotEmpty()) {
        // The floor of 1 keeps the division defined when both strings are empty.
        val maxLen = maxOf(normalizedQuery.length, normalizedTitle.length, 1)
        val distance = Similarity.levenshtein(normalizedQuery, normalizedTitle)
        // Query "pasta" against title "pasta bake": distance 5 over maxLen 10 gives 0.5, the
        // contains bonus lifts it to 0.7, and the result is capped at 1.0.
        val base = 1.0 - (distance.toDouble() / maxLen.toDouble())
        val containsBonus = if (normalizedQuery.length >= 3 && normalizedTitle.contains(normalizedQuery)) 0.2 else 0.0
        val adjusted = base + containsBonus
        if (adjusted > 1.0) 1.0 else adjusted
      } else 0.0

      // The weights sum to 1.0, so ingredient overlap counts most and the title least.
      val baseScore = 0.45 * jaccardScore + 0.35 * cosineScore + 0.2 * fuzzyScore

      val tagBoost: Double = if (ingredientInterpretations.isEmpty()) {
        0.0
      } else {
        val tagsRaw = recipe.tags ?: emptyList()
        val recipeTags = tagsRaw.map { IngredientNormalizer.normalizeQuery(it) }
        val recipeCuisine = IngredientNormalizer.normalizeQuery(recipe.cuisine)
        val recipeCategory = IngredientNormalizer.normalizeQuery(recipe.category)
        val recipeTitleText = IngredientNormalizer.normalizeQuery(recipe.title)

        var boost = 0.0
        for (interpretation in ingredientInterpretations) {
          // Cuisine, category and title matches add separately; for example, "italian" found in
          // both cuisine and title adds 0.13.
          if (recipeCuisine.contains(interpretation)) boost += 0.08
          if (recipeCategory.contains(interpretation)) boost += 0.04
          if (recipeTitleText.contains(interpretation)) boost += 0.05
          val expandedTags = tagIngredients[interpretation] ?: listOf(interpretation)
          for (token in expandedTags) {
            // The break limits the tag match to 0.06 for each interpretation, however many
            // expanded terms hit.
            if (recipeTags.any { it.contains(token) }) { boost += 0.06; break }
          }
        }
        // Boost is capped at 0.25 in total, whatever the number of matched tags.
        if (boost > 0.25) 0.25 else boost
      }

      val finalScore = baseScore + tagBoost
      // minScore is compared with the score after the boost, so a tag boost can lift a recipe over
      // the threshold.
      if (finalScore >= minScore) {
        scored.add(Scored(recipe, finalScore, jaccardScore, cosineScore, fuzzyScore))
      }
    }

    // Sorts by score descending, breaking ties by cosine, then title similarity, then ingredient
    // overlap, each also descending.
    if (scored.size > 1) {
      scored.sortWith(Comparator { left: Scored, right: Scored ->
        val delta = right.score - left.score
        when {
          delta != 0.0 -> if (delta < 0) -1 else if (delta > 0) 1 else 0
          right.tfidfCosine != left.tfidfCosine -> if (right.tfidfCosine < left.tfidfCosine) -1 else if (right.tfidfCosine > left.tfidfCosine) 1 else 0
          right.titleFuzzy != left.titleFuzzy -> if (right.titleFuzzy < left.titleFuzzy) -1 else if (right.titleFuzzy > left.titleFuzzy) 1 else 0
          else -> if (right.ingredientOverlap < left.ingredientOverlap) -1 else if (right.ingredientOverlap > left.ingredientOverlap) 1 else 0
        }
      })
    }

    // topK must not be negative, because ArrayList rejects a negative initial capacity.
    val finalResults = ArrayList<Scored>(topK)
    val seenKeys = HashSet<String>()
    for (candidate in scored) {
      if (finalResults.size >= topK) break
      val titleKey = IngredientNormalizer.normalizeQuery(candidate.recipe.title)
      // Recipes with the same normalised title collapse to the highest-ranked one; when there is
      // no title the id is the key, and a candidate with neither is dropped.
      val key = if (titleKey.isNotEmpty()) titleKey else (candidate.recipe.id ?: "")
      if (key.isEmpty()) continue
      if (seenKeys.add(key)) finalResults.add(candidate)
    }

    val corrections = ArrayList<String>()
    // Suggestions appear only when no query ingredient was recognised: up to three
    // ingredient-index keys that fuzzy-match the query at 0.6.
    if (queryIngredients.isEmpty()) {
      for (hit in Similarity.fuzzyMatch(normalizedQuery, ingredientIndex.keys.toList(), 0.6).take(3)) {
        corrections.add("Did you mean \u201C${hit.candidate}\u201D?")
      }
    }

    return RecipeSearchResult(finalResults, ingredientInterpretations, corrections)
  }

  companion object {
    /** Title, description, tags, ingredient names, cuisine and category joined by spaces. */
    @JvmStatic
    fun searchableText(recipe: Recipe): String {
      val parts = ArrayList<String>()
      recipe.title?.let { parts.add(it) }
      recipe.description?.let { parts.add(it) }
      recipe.tags?.let { parts.addAll(it) }
      recipe.ingredients?.let { ingredients -> for (ingredient in ingredients) ingredient.name?.let { parts.add(it) } }
      recipe.cuisine?.let { parts.add(it) }
      recipe.category?.let { parts.add(it) }
      return parts.joinToString(" ")
    }
  }
}
