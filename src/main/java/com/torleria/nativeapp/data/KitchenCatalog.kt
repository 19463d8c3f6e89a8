package com.torleria.nativeapp.data

/**
 * The recipe corpus with a slug index and a raw-id index. Immutable after
 * [build].
 */
class KitchenCatalog private constructor(val recipes: List<CatalogRecipe>) {
    /**
     * Slugs are unique after build, so no recipe is lost from this index.
     */
    private val bySlug: Map<String, CatalogRecipe> = recipes.associateBy { it.slug }
    private val byRawId: Map<String, CatalogRecipe> =
        HashMap<String, CatalogRecipe>().also { map ->
            for (r in recipes) {
                val id = r.recipe.id
                // Raw ids may repeat; the first recipe keeps the id, and later ones are reachable
                // only by slug.
                if (id != null && !map.containsKey(id)) map[id] = r
            }
        }

    val size: Int get() = recipes.size

    /** Catalog categories with counts, count-desc. */
    fun categories(): List<Pair<String, Int>> =
        counts { it.recipe.category }

    /** Catalog cuisines with counts, count-desc. */
    fun cuisines(): List<Pair<String, Int>> =
        counts { it.recipe.cuisine }

    /**
     * Null or blank keys are dropped and values are trimmed. Equal counts sort by name, so the
     * order is stable.
     */
    private fun counts(key: (CatalogRecipe) -> String?): List<Pair<String, Int>> =
        recipes.mapNotNull { key(it)?.trim()?.takeIf { v -> v.isNotEmpty() } }
            .groupingBy { it }.eachCount()
            .entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .map { Pair(it.key, it.value) }

    /**
     * Search the catalog: an "N min/minutes" token caps cook time, and
     * every remaining content token (len>1, non-stopword) must appear in the
     * recipe's search text, with a crude plural fallback ("burgers" hits
     * "burger"). The cuisine/category filters apply before the tokens.
     */
    fun filter(
        query: String,
        cuisine: String? = null,
        category: String? = null,
    ): List<CatalogRecipe> {
        val q = query.lowercase().trim()
        // Only the first time token counts: "pasta under 20 min" caps at 20, and "20-minute" also
        // matches.
        val timeCap = Regex("(\\d{1,3})\\s*(?:-\\s*)?(?:min|mins|minute|minutes)\\b")
            .find(q)?.groupValues?.get(1)?.toIntOrNull()
        // The time token is removed so that "20" and "min" are not also required as content words.
        val content = q.replace(Regex("\\d{1,3}\\s*(?:-\\s*)?(?:min|mins|minute|minutes)\\b"), " ")
            .split(Regex("[^a-z0-9]+"))
            .filter { it.length > 1 && it !in FILTER_STOP }

        return recipes.filter { r ->
            if (cuisine != null && !r.recipe.cuisine.equals(cuisine, ignoreCase = true)) return@filter false
            if (category != null && !r.recipe.category.equals(category, ignoreCase = true)) return@filter false
            // With a cap, recipes with no known time (zero or less) are excluded.
            if (timeCap != null && (r.minutes <= 0 || r.minutes > timeCap)) return@filter false
            // A query made only of stopwords or a time applies just the cuisine, category and time
            // filters.
            if (content.isNotEmpty()) {
                val hay = r.searchText
                // Tokens match as substrings. "burgers" falls back to "burger" by dropping one
                // trailing s.
                if (content.any { t ->
                        !hay.contains(t) && !(t.endsWith("s") && hay.contains(t.dropLast(1)))
                    }
                ) return@filter false
            }
            true
        }
    }

    /** Looks a recipe up by slug, falling back to its raw recipe id. */
    operator fun get(slug: String?): CatalogRecipe? =
        slug?.takeIf { it.isNotBlank() }?.let { bySlug[it] ?: byRawId[it] }

    /**
     * Main courses ready within [maxMinutes], quickest first with a slug
     * tie-break, at most [limit] of them.
     */
    fun quickest(limit: Int, maxMinutes: Int = 30): List<CatalogRecipe> =
        recipes.filter { it.minutes in 1..maxMinutes && it.recipe.category == "Main Course" }
            .sortedWith(compareBy<CatalogRecipe> { it.minutes }.thenBy { it.slug })
            .take(limit)

    companion object {
        private val FILTER_STOP = setOf(
            "recipe", "recipes", "the", "and", "with", "for", "a", "an", "of",
            "in", "under", "less", "than", "or",
        )

        // Cuisine -> enamel family.
        private val CUISINE_FAMILY: Map<String, EnamelFamily> = buildMap {
            // Keys must be lowercase, since familyOf trims and lowercases before lookup.
            listOf("italian", "italian-american", "spanish", "portuguese", "argentinian", "hungarian", "russian", "ukrainian")
                .forEach { put(it, EnamelFamily.TOMATO) }
            listOf("mexican", "tex-mex", "peruvian", "colombian", "brazilian", "caribbean", "cajun", "southern", "ethiopian", "moroccan")
                .forEach { put(it, EnamelFamily.CHILI) }
            listOf("indian", "middle eastern", "turkish", "malaysian", "indonesian", "west african", "hawaiian", "australian")
                .forEach { put(it, EnamelFamily.SAFFRON) }
            listOf("thai", "vietnamese", "filipino", "polish", "german")
                .forEach { put(it, EnamelFamily.LEAF) }
            listOf("chinese", "korean", "asian fusion").forEach { put(it, EnamelFamily.ROSE) }
            listOf("greek", "mediterranean", "french", "british", "belgian", "eastern european")
                .forEach { put(it, EnamelFamily.BLUEBERRY) }
            put("japanese", EnamelFamily.AUBERGINE)
        }

        // Pantry sub-category -> enamel family.
        private val SUB_CATEGORY_FAMILY: Map<String, EnamelFamily> = mapOf(
            "dairy-eggs" to EnamelFamily.SAFFRON,
            "sauces-condiments" to EnamelFamily.TOMATO,
            "herbs-spices" to EnamelFamily.LEAF,
            "produce" to EnamelFamily.LEAF,
            "liquids" to EnamelFamily.BLUEBERRY,
            "fats-oils" to EnamelFamily.CHILI,
            "flours-starches" to EnamelFamily.AUBERGINE,
            "sweeteners" to EnamelFamily.ROSE,
            "proteins" to EnamelFamily.ROSE,
            "legume-nut" to EnamelFamily.CHILI,
            "leavening" to EnamelFamily.TEAL,
        )

        // Null and unknown sub-categories map to TEAL.
        fun familyForSub(sub: String?): EnamelFamily =
            SUB_CATEGORY_FAMILY[sub.orEmpty()] ?: EnamelFamily.TEAL

        // Turkish and circumflex letters folded to ASCII for slugs.
        private val TURKISH_FOLD = mapOf(
            'ç' to 'c', 'Ç' to 'c',
            'ğ' to 'g', 'Ğ' to 'g',
            'ı' to 'i', 'İ' to 'i',
            'ö' to 'o', 'Ö' to 'o',
            'ş' to 's', 'Ş' to 's',
            'ü' to 'u', 'Ü' to 'u',
            'â' to 'a', 'î' to 'i', 'û' to 'u',
        )

        /**
         * Slugify a name: trim, fold the letters in the map above to ASCII,
         * lowercase, turn every run of non-`[a-z0-9]` characters into '-',
         * and trim leading/trailing dashes.
         */
        fun slugify(text: String): String =
            text.trim()
                .map { TURKISH_FOLD[it] ?: it }
                .joinToString("")
                .lowercase()
                .replace(Regex("[^a-z0-9]+"), "-")
                .trim('-')

        /**
         * Build the catalog from raw rows. Rows without a title, ingredients
         * or steps are skipped; colliding slugs get a numeric suffix, and
         * repeated titles are disambiguated.
         */
        fun build(rows: List<Recipe>): KitchenCatalog {
            val seenSlugs = HashSet<String>()
            val seenTitles = HashMap<String, Recipe>()
            val seenTitleCounts = HashMap<String, Int>()
            val out = ArrayList<CatalogRecipe>(rows.size)

            for (r in rows) {
                val title = r.title?.takeIf { it.isNotBlank() } ?: continue
                if (r.ingredients.isNullOrEmpty() || r.steps.isNullOrEmpty()) continue

                val rawSlug = r.slug?.takeIf { it.isNotBlank() } ?: title
                // Folding runs before lowercasing, so "Çılbır" becomes "cilbir" and "İ" does not
                // lowercase to "i" plus a combining dot, which would become a dash.
                val baseSlug = slugify(rawSlug)
                // A name with no ASCII letters or digits left gives an empty slug, and the row is
                // dropped.
                if (baseSlug.isEmpty()) continue

                // Titles compare in slug form, so "Chicken Curry" and "chicken curry!" count as
                // repeats. A title with an empty slug form compares as its trimmed, lowercased text.
                val titleKey = slugify(title).ifEmpty { title.trim().lowercase() }
                var slug = baseSlug
                var suffix = 1
                // The first clash gets "-2": "pasta", then "pasta-2", then "pasta-3".
                while (slug in seenSlugs) { suffix += 1; slug = "$baseSlug-$suffix" }

                // Repeated titles get a suffix after the name:
                // "(20-Minute Version)" when the time differs, else "(Version N)".
                val twin = seenTitles[titleKey]
                val shownTitle = if (twin != null) {
                    // The first occurrence counts as 1, so the first repeat is "Version 2".
                    val n = (seenTitleCounts[titleKey] ?: 1) + 1
                    seenTitleCounts[titleKey] = n
                    // Time is compared with the first recipe of that title, not with the previous
                    // repeat.
                    val disamb = r.totalTime.takeIf { it > 0 && it != twin.totalTime }
                        ?.let { "$it-Minute Version" }
                        ?: "Version $n"
                    "$title ($disamb)"
                } else {
                    // Only the first recipe with a title is stored as the reference.
                    seenTitles[titleKey] = r
                    title
                }

                // The slug is recorded only once the row is accepted, so skipped rows never
                // reserve one.
                seenSlugs.add(slug)
                out += CatalogRecipe(
                    recipe = r,
                    slug = slug,
                    displayTitle = shownTitle,
                    family = familyOf(r.cuisine),
                )
            }
            return KitchenCatalog(out)
        }

        // Missing or unknown cuisines map to TEAL.
        fun familyOf(cuisine: String?): EnamelFamily =
            CUISINE_FAMILY[cuisine.orEmpty().trim().lowercase()] ?: EnamelFamily.TEAL
    }
}
