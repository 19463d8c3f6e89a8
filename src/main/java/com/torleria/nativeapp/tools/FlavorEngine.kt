/*
 * Suggests ingredients to pair with a chosen set, using a flavor database keyed by lowercase
 * ingredient name. computePairings builds a scored candidate for every ingredient linked to a
 * selected one, whether the link is listed in the selected ingredient's pairs or in the
 * candidate's own pairs. Candidates are then sorted, and each is put into one of four categories
 * and tagged with cuisines. Both steps match keywords against the candidate's first note. The
 * database is fetched from the provider on every read, so one call can see it several times.
 */
package com.torleria.nativeapp.tools

import com.torleria.nativeapp.data.FlavorDbEntry

class FlavorEngine(private val dbProvider: () -> Map<String, FlavorDbEntry>) {
    constructor(data: Map<String, FlavorDbEntry>) : this({ data })
    /**
     * A getter, not a stored value. Each use of db inside computePairings calls dbProvider again.
     */
    private val db: Map<String, FlavorDbEntry> get() = dbProvider()

    enum class Strength(val weight: Int) {
        EXCELLENT(3), GOOD(2), WORKS(1);
        companion object {
            /**
             * The match ignores case. Any unrecognised text, including an empty string, falls to
             * WORKS with weight 1.
             */
            fun of(s: String) = when (s.lowercase()) {
                "excellent" -> EXCELLENT; "good" -> GOOD; else -> WORKS
            }
        }
    }

    enum class Category { COMPLEMENTARY, CONTRASTING, REGIONAL, BOLD }

    data class Pairing(
        val name: String,
        val score: Int,
        val notes: List<String>,
        val sources: List<String>,
        val strengths: List<String>,
        val category: Category,
        val cuisines: List<String>?
    )

    data class Result(
        val complementary: List<Pairing>,
        val contrasting: List<Pairing>,
        val regional: List<Pairing>,
        val bold: List<Pairing>
    )

    /**
     * Per-candidate accumulator. notes, sources and strengths grow together, so index i in each
     * describes the same selected ingredient.
     */
    private class Acc(
        var score: Int = 0,
        val notes: MutableList<String> = mutableListOf(),
        val sources: MutableList<String> = mutableListOf(),
        val strengths: MutableList<String> = mutableListOf()
    )

    fun availableIngredients(): List<String> = db.keys.toList().sorted()

    fun computePairings(ingredients: List<String>): Result {
        /**
         * A list of only blank strings passes this check, but it also ends with four empty lists
         * because selected becomes empty.
         */
        if (ingredients.isEmpty()) return Result(emptyList(), emptyList(), emptyList(), emptyList())
        /**
         * Lookups in db are exact, so the database keys must already be lowercase and trimmed to
         * match.
         */
        val selected = ingredients.map { it.lowercase().trim() }.filter { it.isNotEmpty() }
        val candidates = mutableMapOf<String, Acc>()
        for (s in selected) {
            val entry = db[s] ?: continue
            val pairs = entry.pairs ?: continue
            for ((to, data) in pairs) {
                // Ingredients the user already selected are never suggested back.
                if (to in selected) continue
                val acc = candidates.getOrPut(to) { Acc() }
                // Scores add up across selected ingredients. If garlic lists basil as "excellent"
                // and lemon lists it as "good", basil scores 3 + 2 = 5.
                acc.score += Strength.of(data.strength).weight
                acc.notes += "$s: ${data.note}"
                acc.sources += s
                acc.strengths += data.strength
            }
        }
        // Also pick up entries whose own pairs mention a selected ingredient.
        for ((key, e) in db) {
            if (key in selected) continue
            // Candidates found in the first pass are not scored again from the reverse direction
            // for a selected ingredient that already listed them, so a pair listed both ways counts only once.
            val existing = candidates[key]
            val pairs = e.pairs ?: continue
            val notes = mutableListOf<String>()
            val srcs = mutableListOf<String>()
            val strs = mutableListOf<String>()
            var sc = 0
            for (s in selected) {
                if (existing != null && s in existing.sources) continue
                // The candidate's own pairs are looked up by each selected name, which is the
                // reverse of the first pass.
                val d = pairs[s] ?: continue
                sc += Strength.of(d.strength).weight
                notes += "$s: ${d.note}"
                srcs += s
                strs += d.strength
            }
            // Every matched pair adds a weight of at least 1, so sc > 0 exactly when some reverse
            // link was found.
            if (sc > 0) {
                if (existing != null) {
                    existing.score += sc
                    existing.notes += notes
                    existing.sources += srcs
                    existing.strengths += strs
                } else {
                    candidates[key] = Acc(sc, notes, srcs, strs)
                }
            }
        }

        /**
         * Highest score comes first, and equal scores are ordered alphabetically by name.
         */
        val sorted = candidates.entries.sortedWith(
            compareByDescending<Map.Entry<String, Acc>> { it.value.score }
                .thenBy { it.key }
        )

        val pairings = sorted.map { (name, a) ->
            val firstNote = a.notes.first().substringAfter(": ", a.notes.first())
            // Only the first note and first strength decide the category. The strength text is
            // compared to "works" and "excellent" case-sensitively, unlike Strength.of.
            val category = deriveCategory(firstNote, a.strengths.first(), name, a.sources)
            val cuisines = deriveCuisines(name, a.sources, firstNote)
            Pairing(name, a.score, a.notes, a.sources, a.strengths, category, cuisines)
        }

        /**
         * groupBy keeps the sorted order inside each category.
         */
        val grouped = pairings.groupBy { it.category }
        return Result(
            complementary = grouped[Category.COMPLEMENTARY] ?: emptyList(),
            contrasting = grouped[Category.CONTRASTING] ?: emptyList(),
            regional = grouped[Category.REGIONAL] ?: emptyList(),
            bold = grouped[Category.BOLD] ?: emptyList()
        )
    }

    /** Every pairing of [computePairings] in one list, best score first, then by name. */
    fun pairingsFor(ingredients: List<String>): List<Pairing> =
        computePairings(ingredients).run { complementary + contrasting + regional + bold }
            .sortedWith(compareByDescending<Pairing> { it.score }.thenBy { it.name })

    private val regionalRe = Regex(
        "classic .* pair|mediterranean|french|italian|mexican|thai|indian|middle eastern|japanese|korean|chinese|latin|southeast asian|greek|spanish|moroccan|vietnamese"
    )
    private val contrastingRe = Regex(
        "cuts? (through|richness|fat|bitterness)|brightens|balances|contrast|opposite|sour.*sweet|sweet.*sour|hot.*cool|cool.*hot|creamy.*acid|acid.*creamy|salt.*sweet|sweet.*salt|spice.*rich|rich.*spice|bitter.*rich|rich.*bitter|sharp contrast"
    )
    private val boldRe = Regex(
        "surprising|unexpected|but |use sparingly|daring|adventurous|funky|intense|bold|works .* but|strong note|use .* sparingly|pungent"
    )

    /**
     * Checks run in a fixed order, and the first hit wins: regional, contrasting, bold,
     * complementary keywords, then ingredient-type rules. For example, "classic italian pair that
     * cuts through fat" is REGIONAL even though it also mentions cutting through fat.
     */
    private fun deriveCategory(note: String, strength: String, pairName: String, sources: List<String>): Category {
        val n = note.lowercase()
        if (regionalRe.containsMatchIn(n)) return Category.REGIONAL
        if (contrastingRe.containsMatchIn(n)) return Category.CONTRASTING
        if (boldRe.containsMatchIn(n) || strength == "works") return Category.BOLD
        if (Regex(
                "deepens|enhances|amplifies|reinforces|builds|foundation|inseparable|classic|complements|carries|matches|layers|echoes|rounds|mellows|reinforces umami|adds depth|savory .* savory"
            ).containsMatchIn(n)
        ) return Category.COMPLEMENTARY

        // These are fallback rules based only on names. They match substrings, so "butternut
        // squash" counts as rich because it contains "butter".
        val ing = pairName.lowercase()
        val isAcidic = ing.contains(Regex("lemon|lime|vinegar|wine|yogurt"))
        val isRichFat = ing.contains(Regex("butter|cream|cheese|bacon|avocado|chocolate|salmon|beef|pork|lamb"))
        val isSweet = ing.contains(Regex("honey|maple|sugar|caramel|vanilla|banana|apple|mango|pineapple|coconut|chocolate"))
        val isUmami = ing.contains(Regex("soy|miso|anchovy|mushroom|tomato|worcestershire|fish sauce"))
        val src = sources.joinToString(" ")
        val srcRich = src.contains(Regex("butter|cream|cheese|bacon|avocado|beef|pork|lamb|salmon|chocolate"))
        val srcAcid = src.contains(Regex("lemon|lime|vinegar|wine|yogurt"))

        // Example: candidate "lemon" with source "salmon" is acidic against a rich source, which
        // gives CONTRASTING.
        return when {
            (isAcidic && srcRich) || (isRichFat && srcAcid) -> Category.CONTRASTING
            (isUmami && srcRich) || (isSweet && src.contains(Regex("pork|beef|lamb|cheese|chocolate"))) -> Category.COMPLEMENTARY
            // This is reached only when the candidate is sweet and the source is rich but not
            // pork, beef, lamb, cheese or chocolate. For example, "honey" with source "butter"
            // gives CONTRASTING.
            isSweet && srcRich -> Category.CONTRASTING
            // With no keyword or type match, an excellent rating counts as complementary, and
            // anything else is treated as bold.
            strength == "excellent" -> Category.COMPLEMENTARY
            else -> Category.BOLD
        }
    }

    private data class CuisKw(val name: String, val re: Regex)

    /**
     * The list order sets the order of the returned cuisines. One keyword such as "tahini" or
     * "sumac" can tag both mediterranean and middle eastern.
     */
    private val cuisineKeywords = listOf(
        CuisKw("italian", Regex("italian|parmesan|mozzarella|pasta|risotto|basil.*tomato|tuscan")),
        CuisKw("mexican", Regex("mexican|cilantro.*lime|taco|jalapeño|chipotle|adobo")),
        CuisKw("indian", Regex("indian|curry|masala|garam|cardamom.* stew|turmeric|naan|tikka")),
        CuisKw("thai", Regex("thai|lemongrass|fish sauce|basil.*thai|sweet chili|pad thai")),
        CuisKw("chinese", Regex("chinese|soy sauce.*ginger|stir fry|five spice|oyster sauce|dumpling|scallion")),
        CuisKw("japanese", Regex("japanese|miso|sake|dashi|teriyaki|wasabi|tofu.*soy|mirin")),
        CuisKw("french", Regex("french|herbes de provence|dijon|béarnaise|coq au vin|bouillabaisse|gremolata")),
        CuisKw("mediterranean", Regex("mediterranean|olive oil.*oregano|feta|tzatziki|tahini|sumac|zaatar|moroccan")),
        CuisKw("korean", Regex("korean|gochujang|doenjang|kimchi|bulgogi|sesame.*chili")),
        CuisKw("middle eastern", Regex("middle eastern|zaatar|tahini|sumac|pomegranate|harissa|lamb.*cumin")),
        CuisKw("american", Regex("american|bbq|smoked|southern|mac.*cheese|burger|buffalo")),
        CuisKw("latin", Regex("latin|peruvian|brazilian|ceviche|sofrito|chimichurri"))
    )

    /**
     * The candidate name, the sources and the first note are matched as one lowercase string. The
     * result is null rather than an empty list when nothing matches.
     */
    private fun deriveCuisines(pairName: String, sources: List<String>, note: String): List<String>? {
        val blob = "$pairName ${sources.joinToString(" ")} $note".lowercase()
        val hits = cuisineKeywords.filter { it.re.containsMatchIn(blob) }.map { it.name }
        return if (hits.isEmpty()) null else hits
    }
}
