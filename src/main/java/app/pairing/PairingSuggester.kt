/*
 * Suggests ingredients that pair with a list of inputs and sorts them into four pairing
 * categories. suggest scores candidates in two passes over the flavor map: forward through each
 * input's own pairs, then in reverse through every other entry whose pairs name an input. Each
 * candidate's Accumulator appends to its notes, sources and strengths together, so the three lists
 * stay index-aligned. Candidates are then sorted by score and classified by category and cuisine
 * with fixed keyword regexes.
 */
package app.pairing

import com.torleria.nativeapp.data.FlavorDbEntry

class PairingSuggester(
    private val flavorDbProvider: () -> Map<String, FlavorDbEntry>,
) {
    /**
     * The provider is called once per normalized ingredient and once more for the reverse pass, so
     * each pass reads whatever map that call returns.
     */
    fun suggest(ingredients: List<String>): PairingResult {
        if (ingredients.isEmpty()) {
            return PairingResult(emptyList(), emptyList(), emptyList(), emptyList())
        }

        // Inputs only match map keys and pair names after this step, e.g. " Garlic " becomes
        // "garlic". Blank entries are dropped, so a list of only blanks yields four empty lists.
        val normalized = ingredients.map { it.lowercase().trim() }.filter { it.isNotEmpty() }
        val accumulated = mutableMapOf<String, Accumulator>()

        // Direct pair scoring from flavordb
        for (ingredient in normalized) {
            val entry = flavorDbProvider()[ingredient] ?: continue
            val pairs = entry.pairs ?: continue

            for ((pairName, pairMeta) in pairs) {
                // Inputs are never suggested back: with inputs garlic and lemon, a lemon pair
                // listed under garlic is skipped.
                if (normalized.contains(pairName)) continue

                val acc = accumulated.getOrPut(pairName) {
                    Accumulator(0, mutableListOf(), mutableListOf(), mutableListOf())
                }
                // A candidate named by two inputs sums both strength scores and records both
                // inputs as sources.
                val quality = PairStrength.fromString(pairMeta.strength)
                acc.score += quality.score
                acc.notes.add("$ingredient: ${pairMeta.note}")
                acc.sources.add(ingredient)
                acc.strengths.add(pairMeta.strength)
            }
        }

        // Reverse lookup: entries whose own pairs mention the ingredients
        for ((pairName, pairEntry) in flavorDbProvider()) {
            // A name scored in the forward pass gets no second score from an ingredient that
            // already named it, so a pair listed both ways counts once.
            if (normalized.contains(pairName)) continue
            val existing = accumulated[pairName]

            val pairs = pairEntry.pairs ?: continue
            var score = 0
            val notes = mutableListOf<String>()
            val sources = mutableListOf<String>()
            val strengths = mutableListOf<String>()

            for (ingredient in normalized) {
                if (existing != null && ingredient in existing.sources) continue
                val pairMeta = pairs[ingredient] ?: continue
                score += PairStrength.fromString(pairMeta.strength).score
                notes.add("$ingredient: ${pairMeta.note}")
                sources.add(ingredient)
                strengths.add(pairMeta.strength)
            }

            // A reverse match whose summed score is zero or less is neither created nor merged.
            if (score > 0) {
                if (existing != null) {
                    existing.score += score
                    existing.notes += notes
                    existing.sources += sources
                    existing.strengths += strengths
                } else {
                    accumulated[pairName] = Accumulator(score, notes, sources, strengths)
                }
            }
        }

        // Convert to Pairing objects
        val pairings = accumulated.entries
            .sortedByDescending { it.value.score }
            .map { (name, acc) ->
                val topStrength = acc.strengths.first()
                // first() always finds an element, because the forward pass adds a note per pair
                // and the reverse pass creates an entry only after a match. Only the first note,
                // minus its "ingredient: " prefix, is classified, and topStrength is the first
                // recorded strength, not the highest.
                val allText = acc.notes.first().substringAfter(": ")

                val category = classifyCategory(name, acc.sources, allText, topStrength)

                val cuisine = classifyCuisine(name, acc.sources, allText)

                Pairing(
                    name = name,
                    score = acc.score,
                    notes = acc.notes,
                    sources = acc.sources,
                    strengths = acc.strengths,
                    category = category,
                    cuisines = cuisine,
                )
            }

        // Each list keeps the descending score order, with ties left in insertion order because
        // the sort is stable and mutableMapOf keeps order. Every pairing lands in exactly one
        // list, since classifyCategory returns only these four values.
        return PairingResult(
            complementary = pairings.filter { it.category == PairingCategory.COMPLEMENTARY },
            contrasting = pairings.filter { it.category == PairingCategory.CONTRASTING },
            regional = pairings.filter { it.category == PairingCategory.REGIONAL },
            bold = pairings.filter { it.category == PairingCategory.BOLD },
        )
    }

    /**
     * The patterns are unanchored, and their order in classifyCategory settles overlaps: "classic
     * french pair" is regional, while "classic" alone can only reach the complementary check.
     */
    private val regionalPattern = Regex("classic .* pair|mediterranean|french|italian|mexican|thai|indian|middle eastern|japanese|korean|chinese|latin|southeast asian|greek|spanish|moroccan|vietnamese")
    private val contrastPattern = Regex("cuts? (through|richness|fat|bitterness)|brightens|balances|contrast|opposite|sour.*sweet|sweet.*sour|hot.*cool|cool.*hot|creamy.*acid|acid.*creamy|salt.*sweet|sweet.*salt|spice.*rich|rich.*spice|bitter.*rich|rich.*bitter|sharp contrast")
    /**
     * "but " matches any note with that word and a space, so "mild but earthy" is bold unless a
     * regional or contrast pattern also matches.
     */
    private val boldPattern = Regex("surprising|unexpected|but |use sparingly|daring|adventurous|funky|intense|bold|works .* but|strong note|use .* sparingly|pungent")
    private val complementaryPattern = Regex("deepens|enhances|amplifies|reinforces|builds|foundation|inseparable|classic|complements|carries|matches|layers|echoes|rounds|mellows|reinforces umami|adds depth|savory .* savory")

    private fun classifyCategory(
        pairName: String,
        sources: List<String>,
        allNotes: String,
        topStrength: String,
    ): PairingCategory {
        val text = allNotes.lowercase()

        return when {
            regionalPattern.containsMatchIn(text) -> PairingCategory.REGIONAL
            contrastPattern.containsMatchIn(text) -> PairingCategory.CONTRASTING
            // A strength of exactly "works" makes a candidate bold whenever no regional or
            // contrast keyword appears, even if its note reads as complementary.
            boldPattern.containsMatchIn(text) || topStrength == "works" -> PairingCategory.BOLD
            complementaryPattern.containsMatchIn(text) -> PairingCategory.COMPLEMENTARY
            else -> {
                // This branch is reached only when no note keyword matches. It compares substrings
                // of the candidate name with the joined source names, e.g. pair "lemon" with
                // source "butter" gives acidic and sourceFat, so CONTRASTING.
                val pl = pairName.lowercase()
                val acidic = pl.contains("lemon|lime|vinegar|wine|yogurt".toRegex())
                val fat = pl.contains("butter|cream|cheese|bacon|avocado|chocolate|salmon|beef|pork|lamb".toRegex())
                val sweet = pl.contains("honey|maple|sugar|caramel|vanilla|banana|apple|mango|pineapple|coconut|chocolate".toRegex())
                val salty = pl.contains("soy|miso|anchovy|mushroom|tomato|worcestershire|fish sauce".toRegex())

                val sourceStr = sources.joinToString(" ")
                val sourceFat = sourceStr.contains("butter|cream|cheese|bacon|avocado|beef|pork|lamb|salmon|chocolate".toRegex())
                val sourceAcid = sourceStr.contains("lemon|lime|vinegar|wine|yogurt".toRegex())
                val sourceSweet = sourceStr.contains("pork|beef|lamb|cheese|chocolate".toRegex())

                when {
                    (acidic && sourceFat) || (fat && sourceAcid) -> PairingCategory.CONTRASTING
                    (salty && sourceFat) || (sweet && sourceSweet) -> PairingCategory.COMPLEMENTARY
                    // Rules apply in order: pair "honey" with source "pork" is complementary
                    // through sourceSweet, while with source "avocado" it misses sourceSweet and
                    // falls to this rule.
                    sweet && sourceFat -> PairingCategory.CONTRASTING
                    topStrength == "excellent" -> PairingCategory.COMPLEMENTARY
                    else -> PairingCategory.BOLD
                }
            }
        }
    }

    private data class CuisineKeyword(val name: String, val pattern: Regex)

    private val cuisinePatterns = listOf(
        CuisineKeyword("italian", Regex("italian|parmesan|mozzarella|pasta|risotto|basil.*tomato|tuscan")),
        CuisineKeyword("mexican", Regex("mexican|cilantro.*lime|taco|jalape\u00f1o|chipotle|adobo")),
        CuisineKeyword("indian", Regex("indian|curry|masala|garam|cardamom.* stew|turmeric|naan|tikka")),
        CuisineKeyword("thai", Regex("thai|lemongrass|fish sauce|basil.*thai|sweet chili|pad thai")),
        CuisineKeyword("chinese", Regex("chinese|soy sauce.*ginger|stir fry|five spice|oyster sauce|dumpling|scallion")),
        CuisineKeyword("japanese", Regex("japanese|miso|sake|dashi|teriyaki|wasabi|tofu.*soy|mirin")),
        CuisineKeyword("french", Regex("french|herbes de provence|dijon|b\u00e9arnaise|coq au vin|bouillabaisse|gremolata")),
        CuisineKeyword("mediterranean", Regex("mediterranean|olive oil.*oregano|feta|tzatziki|tahini|sumac|zaatar|moroccan")),
        CuisineKeyword("korean", Regex("korean|gochujang|doenjang|kimchi|bulgogi|sesame.*chili")),
        CuisineKeyword("middle eastern", Regex("middle eastern|zaatar|tahini|sumac|pomegranate|harissa|lamb.*cumin")),
        CuisineKeyword("american", Regex("american|bbq|smoked|southern|mac.*cheese|burger|buffalo")),
        CuisineKeyword("latin", Regex("latin|peruvian|brazilian|ceviche|sofrito|chimichurri")),
    )

    private fun classifyCuisine(
        pairName: String,
        sources: List<String>,
        allNotes: String,
    ): List<String>? {
        // Unlike category, cuisine reads the candidate and source names as well as the first note,
        // so a source "feta" alone tags mediterranean.
        val text = "$pairName ${sources.joinToString(" ")} ${allNotes}".lowercase()
        val matches = cuisinePatterns.filter { it.pattern.containsMatchIn(text) }.map { it.name }
        // Every matching cuisine is kept in list order, e.g. "tahini" yields mediterranean and
        // middle eastern. No match gives null, not an empty list.
        return matches.ifEmpty { null }
    }
}
