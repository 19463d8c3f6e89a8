/*
 * Builds a read-only index over a recipe catalog when the object is constructed, then answers
 * queries against it. The init block derives features for each recipe with buildFeatures and turns
 * each recipe into a weighted token bag; these fill the BM25 tables (docs, docIds, df, avgdl). It
 * then collects an ingredient phrase vocabulary and finally builds embeddings from each recipe's
 * token set. The order matters: recipeTokens reads the features, the vocabulary loop reads feats,
 * and buildEmbeddings reads df, idf and docIds. bm25, similarity, coverage, dietSummary and idf
 * only read that state afterwards, while the companion object holds the parsing, diet, flavor and
 * vector helpers that the build and the queries share.
 */
package com.torleria.nativeapp.ml.brain

import app.chat2.IngredientNormalizer
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.FlavorDbEntry
import com.torleria.nativeapp.data.SubDbEntry
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sqrt

/**
 * Structured cooking knowledge computed from the catalog: per-recipe
 * features (ingredient units, flavor vector, diet flags, protein, methods),
 * deterministic recipe embeddings (random projection of PMI co-occurrence, no trained weights),
 * and a BM25 index.
 */
class ChefKnowledge private constructor(
    val recipes: List<CatalogRecipe>,
    val subDb: Map<String, SubDbEntry>,
    val taste: TasteModel,
) {
    /**
     * One parsed ingredient line: name is the raw text, stems are its singularized words with
     * numbers and qualifier words dropped, set is the same stems for order-free membership tests,
     * key is the stems joined by spaces, and staple is true when that exact key is a pantry
     * staple.
     */
    data class IngUnit(val name: String, val stems: List<String>, val set: Set<String>, val key: String, val staple: Boolean)

    /**
     * Per-recipe facts derived once in buildFeatures; flavor holds eight values in FLAVOR_DIMS
     * order, each in 0..1, and the nutrient fields are null when the catalog gives no value.
     */
    class RecipeFeatures(
        val id: String, val outline: Boolean, val units: List<IngUnit>,
        val flavor: DoubleArray, val diet: Map<String, Boolean>, val protein: String,
        val methods: List<String>, val minutes: Int?, val kcal: Int?,
        val proteinG: Double?, val carbG: Double?, val fatG: Double?,
        val spicy: Boolean, val kids: Boolean, val lowCarb: Boolean, val highProtein: Boolean, val light: Boolean,
        val nIng: Int, val difficulty: Int, // 1 easy, 2 medium, 3 hard
    )

    /**
     * associateBy keeps the last recipe for a repeated slug, and feats below is keyed the same
     * way, so a repeated slug resolves to the later recipe in both maps.
     */
    val byId: Map<String, CatalogRecipe> = recipes.associateBy { it.slug }
    /**
     * Exposed as a read-only Map but created as a HashMap, which the init block casts back to
     * fill; nothing writes to it after construction.
     */
    val feats: Map<String, RecipeFeatures> = HashMap()
    /**
     * Keys are space-joined stem phrases of one to three words; the value is the stem list of the
     * first span that produced that phrase.
     */
    val vocab: Map<String, List<String>> = HashMap() // stemmed n-gram phrase -> stems (first wins)

    // BM25
    private val docs = ArrayList<List<String>>(); private val docIds = ArrayList<String>()
    /**
     * df counts recipes per token; being a LinkedHashMap, it iterates in first-seen order, which
     * fixes each token's embedding index for a given catalog order.
     */
    private val df = LinkedHashMap<String, Int>(); private val titleTok = HashSet<String>()
    /**
     * Average token count per recipe, used for BM25 length normalization; it stays positive so the
     * division in bm25 is defined.
     */
    private var avgdl = 1.0
    /**
     * emb holds a unit vector per token and recEmb one per recipe slug; both are filled only by
     * buildEmbeddings.
     */
    private val emb = HashMap<String, DoubleArray>(); private val recEmb = HashMap<String, DoubleArray>()
    /**
     * Recipe count, which idf uses as the corpus size; it is set before the init block runs
     * because it is declared above it.
     */
    private val n = recipes.size
    /**
     * Single-stem vocabulary phrases of five or more characters, taken after all vocabulary has
     * been added.
     */
    val singles: List<String>

    /**
     * Each recipe's token set is kept in docSets, in the same order as docIds, so buildEmbeddings
     * can pair each set with its slug by index.
     */
    init {
        val docSets = ArrayList<Set<String>>()
        for (r in recipes) {
            // Features must exist before tokenizing because recipeTokens reads the ingredient
            // stems from them.
            val f = buildFeatures(r); (feats as HashMap<String, RecipeFeatures>)[r.slug] = f
            val toks = recipeTokens(r, f)
            docs.add(toks); docIds.add(r.slug)
            // Deduplicating first makes df count recipes rather than occurrences: a title word
            // that appears three times in the bag still adds 1.
            val uniq = toks.toSet()
            for (t in uniq) df[t] = (df[t] ?: 0) + 1
            docSets.add(uniq)
            // named tokens = title + tags + cuisine + category (stemmed)
            titleTok.addAll(IngredientNormalizer.singularWords(r.recipe.title))
            titleTok.addAll(r.recipe.tags.orEmpty().map { IngredientNormalizer.singularize(it.lowercase()) })
            titleTok.addAll(IngredientNormalizer.singularWords(r.recipe.cuisine))
            titleTok.addAll(IngredientNormalizer.singularWords(r.recipe.category))
        }
        // Total tokens divided by recipe count; an empty catalog gives 0, which the takeIf
        // replaces with 1.0.
        avgdl = (docs.sumOf { it.size }.toDouble() / maxOf(1, n)).takeIf { it > 0 } ?: 1.0

        // vocab: recipe ingredient units (1..3 spans) + substitution-db names
        for (r in recipes) feats.getValue(r.slug).units.forEach { u ->
            val s = u.stems
            // Walks every run of one to three consecutive stems. For stems [red, bell, pepper] it
            // visits red, red bell, red bell pepper, bell, bell pepper and pepper, stopping once a
            // run would pass the end.
            for (i in s.indices) for (len in 1..3) {
                if (i + len > s.size) break
                val sub = s.subList(i, i + len)
                // A single word is skipped when it is generic, common or shorter than three
                // characters.
                if (len == 1 && (sub[0] in IngredientNormalizer.genericWords || sub[0] in IngredientNormalizer.commonWords || sub[0].length < 3)) continue
                // A multi-word run is skipped only when every word in it is generic.
                if (len > 1 && sub.all { it in IngredientNormalizer.genericWords }) continue
                addVocab(sub.toList())
            }
        }
        // Substitution-database names are added as whole phrases, and only when they singularize
        // to one to three words.
        for (k in subDb.keys) { val s = IngredientNormalizer.singularWords(k); if (s.isNotEmpty() && s.size <= 3) addVocab(s) }
        singles = vocab.filter { it.value.size == 1 && it.key.length >= 5 }.keys.toList()

        // Embeddings come last because they need the finished df counts, idf values and docIds.
        buildEmbeddings(docSets)
    }

    fun hasTitleToken(t: String) = t in titleTok

    /**
     * BM25 inverse document frequency, with 1 added inside the log so the value stays positive.
     * With n = 100 and d = 10 it gives ln(1 + 90.5/10.5) ≈ 2.26; a token in no recipe gives
     * ln(202) ≈ 5.31.
     */
    fun idf(t: String): Double {
        val d = df[t] ?: 0
        return ln(1.0 + (n - d + 0.5) / (d + 0.5))
    }

    private fun addVocab(sub: List<String>) {
        val phrase = sub.joinToString(" ")
        val map = vocab as HashMap<String, List<String>>
        // The first span to produce a phrase keeps it; later spans with the same phrase are
        // ignored.
        if (map[phrase] == null) map[phrase] = sub
    }

    // ── BM25 (normalized 0..1) ──────────────────────────────────────────────
    fun bm25(qStems: List<String>): Map<String, Double> {
        // Only recipes with a positive score appear in the result; an empty query returns an empty
        // map.
        val raw = HashMap<String, Double>()
        if (qStems.isEmpty()) return raw
        // k1 controls how fast term frequency saturates and b controls how strongly long documents
        // are penalized.
        val k1 = 1.2; val b = 0.75
        for ((i, doc) in docs.withIndex()) {
            var s = 0.0
            for (q in qStems) {
                // Term frequency comes from a linear scan, so the cost is recipes × query stems ×
                // tokens per recipe; a repeated query stem is scored once per repetition.
                val tf = doc.count { it == q }
                if (tf == 0) continue
                // Example: tf = 3 in a document of average length gives 3 × 2.2 / (3 + 1.2) ≈
                // 1.57, multiplied by the stem's idf.
                s += idf(q) * (tf * (k1 + 1)) / (tf + k1 * (1 - b + b * doc.size / avgdl))
            }
            if (s > 0) raw[docIds[i]] = s
        }
        // Every score is divided by the best one, so the top recipe scores exactly 1.0 and the
        // rest fall in (0, 1].
        val mx = raw.values.maxOrNull()?.takeIf { it > 0 } ?: return raw
        for (k in raw.keys.toList()) raw[k] = raw.getValue(k) / mx
        return raw
    }

    // ── recipe embeddings (deterministic random projection of PMI co-occurrence) ─
    // Each token (df >= 2, not a stop word) gets a sparse +/- random vector over
    // EMB_DIM dims; its embedding is the PMI-weighted sum of the vectors of the
    // tokens it co-occurs with. A recipe embeds as the idf-weighted sum of its
    // token embeddings. Cosine on these = latent similarity with no trained weights.
    private fun buildEmbeddings(docSets: List<Set<String>>) {
        // Only tokens found in at least two recipes and not in commonWords get an embedding; idx
        // maps each one to a dense position.
        val idx = HashMap<String, Int>(); val items = ArrayList<String>()
        for ((t, d) in df) if (d >= 2 && t !in IngredientNormalizer.commonWords) { idx[t] = items.size; items.add(t) }
        val ni = items.size
        // With no such tokens, no embeddings are stored, and similarity then returns 0 for every
        // pair.
        if (ni == 0) return
        // co-occurring index pairs packed as (min shl 32) or max, sorted so equal pairs are adjacent
        val docIdx = ArrayList<IntArray>(docSets.size); var nPairs = 0
        for (set in docSets) {
            val ids = set.mapNotNull { idx[it] }.toIntArray()
            // A recipe with k indexed tokens contributes k(k-1)/2 unordered pairs, which sizes the
            // pairs array exactly.
            docIdx.add(ids); nPairs += ids.size * (ids.size - 1) / 2
        }
        val pairs = LongArray(nPairs); var p = 0
        for (ids in docIdx) for (x in ids.indices) for (y in x + 1 until ids.size) {
            // The smaller index goes in the high 32 bits and the larger in the low bits, so (5, 2)
            // and (2, 5) produce the same key and sort next to each other.
            pairs[p++] = maxOf(ids[x], ids[y]).toLong() or (minOf(ids[x], ids[y]).toLong() shl 32)
        }
        pairs.sort()
        // per-item pair counts (PMI marginals)
        val counts = LongArray(ni); var total = 0L
        // Each pair occurrence credits both of its tokens and adds 2 to total, so total equals the
        // sum of counts.
        for (key in pairs) { counts[(key ushr 32).toInt()]++; counts[(key and 0xffffffffL).toInt()]++; total += 2 }
        // sparse random projection vectors
        val rng = Mulberry(6221122)
        val plus = Array(ni) { IntArray(0) }; val minus = Array(ni) { IntArray(0) }
        val ptmp = IntArray(EMB_DIM); val mtmp = IntArray(EMB_DIM)
        for (i in 0 until ni) {
            var pc = 0; var mc = 0
            for (d in 0 until EMB_DIM) {
                val r = rng.next()
                // Each dimension of an item's vector becomes +1 when the draw is below 1/6, -1
                // when it is above 5/6, and 0 otherwise; only the nonzero dimensions are recorded.
                if (r < 1.0 / 6) ptmp[pc++] = d else if (r > 5.0 / 6) mtmp[mc++] = d
            }
            // The scratch buffers are reused for every item, so copyOf keeps only the filled
            // prefix for this item.
            plus[i] = ptmp.copyOf(pc); minus[i] = mtmp.copyOf(mc)
        }
        val raw = Array(ni) { DoubleArray(EMB_DIM) }
        var i = 0
        while (i < nPairs) {
            val key = pairs[i]; var c = 0
            // Counts the run of identical keys; c is the number of recipes that contain both
            // tokens.
            while (i < nPairs && pairs[i] == key) { c++; i++ }
            // a is the smaller index (high bits) and b the larger (low bits).
            val b = (key and 0xffffffffL).toInt(); val a = (key ushr 32).toInt()
            // PMI = ln(c·total / (count_a·count_b)). Example: c = 4, total = 1000, counts 20 and
            // 50 give ln(4000/1000) ≈ 1.39.
            val pmi = ln((c * total.toDouble()) / (maxOf(1L, counts[a]).toDouble() * maxOf(1L, counts[b])))
            // Only pairs that co-occur more often than chance contribute, and each token adds the
            // other's random vector scaled by the PMI.
            if (pmi > 0) { add(plus, minus, raw[a], b, pmi); add(plus, minus, raw[b], a, pmi) }
        }
        // l2 normalizes in place; a token with no positive PMI keeps a zero vector.
        for (k in 0 until ni) emb[items[k]] = l2(raw[k])
        for (k in docSets.indices) {
            val e = DoubleArray(EMB_DIM)
            // A recipe vector is the idf-weighted sum of its tokens' vectors; tokens without an
            // embedding are skipped.
            for (t in docSets[k]) { val ei = emb[t] ?: continue; val w = idf(t); for (d in 0 until EMB_DIM) e[d] += ei[d] * w }
            recEmb[docIds[k]] = l2(e)
        }
    }
    /**
     * Adds w to each +1 dimension of item k's random vector and subtracts w on each -1 dimension,
     * accumulating into v.
     */
    private fun add(plus: Array<IntArray>, minus: Array<IntArray>, v: DoubleArray, k: Int, w: Double) {
        for (d in plus[k]) v[d] += w
        for (d in minus[k]) v[d] -= w
    }

    /**
     * Blends 0.60 × embedding cosine + 0.25 × flavor cosine, plus 0.07 for the same protein and
     * 0.08 for the same cuisine, clamped to 0..1. Example: 0.5 and 0.8 with both matches give 0.30
     * + 0.20 + 0.15 = 0.65. An unknown slug on either side returns 0.
     */
    fun similarity(a: String, b: String): Double {
        val ea = recEmb[a] ?: return 0.0; val eb = recEmb[b] ?: return 0.0
        val fa = feats[a] ?: return 0.0; val fb = feats[b] ?: return 0.0
        val embCos = cos(ea, eb)
        // The flavor arrays are copied because l2 normalizes in place and would otherwise
        // overwrite the stored features.
        val flavCos = cos(fa.flavor.copyOf().let { l2(it) }, fb.flavor.copyOf().let { l2(it) })
        var s = 0.60 * embCos + 0.25 * (if (flavCos.isNaN()) 0.0 else flavCos)
        if (fa.protein == fb.protein) s += 0.07
        val ca = byId[a]?.recipe?.cuisine; val cb = byId[b]?.recipe?.cuisine
        // Two null cuisines compare equal here, so they also earn the bonus.
        if (ca == cb) s += 0.08
        return s.coerceIn(0.0, 1.0)
    }

    // ── ingredient coverage of a recipe against the user's ingredients ─
    data class Coverage(val matched: List<IngRef>, val missing: List<IngUnit>, val core: Int, val covered: Int)

    /**
     * Each user ingredient is matched to the first recipe unit it fits. Units are tracked by
     * identity rather than data-class equality. Core units are the non-staple ones: with 5 core
     * units and 3 of them matched, covered is 3 and missing lists 2. A match on a staple appears
     * in matched but does not raise covered. getValue throws for an unknown id.
     */
    fun coverage(id: String, have: List<IngRef>): Coverage {
        val f = feats.getValue(id); val matchedU = Collections.newSetFromMap(IdentityHashMap<IngUnit, Boolean>()); val matched = ArrayList<IngRef>()
        for (h in have) { val u = f.units.firstOrNull { unitMatches(it, h.stems) } ; if (u != null) { matched.add(h); matchedU.add(u) } }
        val core = f.units.filter { !it.staple }
        val missing = core.filter { it !in matchedU }
        return Coverage(matched, missing, core.size, core.size - missing.size)
    }

    /**
     * Returns the labels that hold, in a fixed order, and drops vegetarian when vegan is present;
     * an unknown id yields an empty list.
     */
    fun dietSummary(id: String): List<String> {
        val f = feats[id] ?: return emptyList()
        val set = listOf("vegan", "vegetarian", "dairy-free", "gluten-free", "nut-free").filter { f.diet[it] == true }
        return if ("vegan" in set) set.filter { it != "vegetarian" } else set
    }

    companion object {
        const val EMB_DIM = 48
        /**
         * This order matches the parameters of f and every flavor array; index 4 is spicy, which
         * buildFeatures reads.
         */
        val FLAVOR_DIMS = listOf("sweet", "sour", "salty", "umami", "spicy", "rich", "fresh", "smoky")

        // substitution vetoes: for a single-stem query X, the matched unit must NOT contain any of these
        private val VETO: Map<String, List<String>> = mapOf(
            "milk" to listOf("coconut", "almond", "soy", "oat", "rice", "cashew", "condensed", "evaporated"),
            "butter" to listOf("peanut", "almond", "cocoa", "shea", "apple", "cashew"),
            "potato" to listOf("sweet"),
            "onion" to listOf("green", "spring", "pearl"),
            "cream" to listOf("ice", "sour", "tartar", "coconut"),
            "pepper" to listOf("bell", "chili", "chilli", "jalapeno"),
            "cheese" to listOf("cream"),
            "egg" to listOf("noodle", "plant"),
            "bean" to listOf("green", "sprout", "string"),
        )

        /**
         * Every query stem must appear in the unit, in any order. Vetoes apply only to one-word
         * queries: [milk] does not match a unit containing coconut, but [coconut, milk] does.
         */
        fun unitMatches(unit: IngUnit, q: List<String>): Boolean {
            if (q.isEmpty()) return false
            if (!q.all { it in unit.set }) return false
            if (q.size == 1) VETO[q[0]]?.let { bad -> if (unit.set.any { it in bad }) return false }
            return true
        }

        // cache is capped at 20000 entries
        private val unitCache = ConcurrentHashMap<String, IngUnit>()
        /**
         * Once the cache holds 20000 names, new names are computed on every call without being
         * stored; concurrent callers may compute the same name twice, and both get an equal
         * result.
         */
        fun ingredientUnit(name: String): IngUnit {
            unitCache[name]?.let { return it }
            val u = computeUnit(name)
            if (unitCache.size < 20000) unitCache[name] = u
            return u
        }

        private fun computeUnit(name: String): IngUnit {
            val all = IngredientNormalizer.tokenize(name)
            // Drops tokens that begin with a digit and qualifier words; if that removes every
            // token, all the tokens are kept instead.
            val words = all.filter { !((it.isNotEmpty() && it[0].isDigit()) || it in IngredientNormalizer.qualifierWords) }
            val cleaned = if (words.isEmpty()) all else words
            val stems = cleaned.map(IngredientNormalizer::singularize)
            val key = stems.joinToString(" ")
            // A unit is a staple only when its whole stem key is in pantryStaples, not when just
            // some of its words are.
            return IngUnit(name, stems, stems.toSet(), key, key in IngredientNormalizer.pantryStaples)
        }

        // ── diet classification ─────────────────────────────────────────────
        private val DIET_TESTS: Map<String, Regex> = mapOf(
            "meat" to Regex("""\b(chicken|beef|pork|bacon|ham|sausages?|lamb|turkey|duck|veal|prosciutto|pancetta|guanciale|salami|pepperoni|chorizo|steaks?|brisket|ribs?|meatballs?|mince|sirloin|chuck|tenderloin|drumsticks?|pork belly|hot dogs?|bratwurst|kielbasa|mortadella|venison|bison|rabbit|goose|oxtail|liver|gelatin|lard|tallow|bone broth|(chicken|beef|pork) (broth|stock|bouillon))\b|\b(ground|loin) (beef|pork|turkey|lamb|chicken)\b"""),
            "fish" to Regex("""\b(salmon|tuna|cod|shrimps?|prawns?|crab|lobster|anchov(y|ies)|fish|sardines?|scallops?|clams?|mussels?|squid|calamari|octopus|tilapia|halibut|trout|mackerel|snapper|catfish|bass|bream|swordfish|mahi|seafood|haddock|pollock|grouper|monkfish|branzino|flounder|sole|eel|oysters?|bonito|dashi|worcestershire|caviar|roe)\b"""),
            "egg" to Regex("""\b(eggs?|mayo|mayonnaise|meringue|aioli)\b"""),
            "dairy" to Regex("""\b(milk|cheese|butter|cream|yogh?urt|ghee|paneer|parmesan|parmigiano|mozzarella|cheddar|feta|ricotta|mascarpone|buttermilk|whey|custard|pecorino|gruyere|brie|queso|halloumi|kefir|ice cream|casein|burrata|gorgonzola|provolone|cotija|crema)\b"""),
            "honey" to Regex("""\bhoney\b"""),
            "gluten" to Regex("""\b(all purpose flour|flour|bread|breadcrumbs?|panko|pasta|spaghetti|penne|linguine|fettuccine|lasagna|macaroni|noodles?|couscous|bulgur|barley|seitan|pita|naan|pizza dough|dough|soy sauce|hoisin|teriyaki|wontons?|dumpling wrappers?|wrappers?|beer|udon|ramen|crackers?|croutons?|biscuits?|puff pastry|phyllo|semolina|farro|rye|tortillas?|buns?|rolls?|baguette|ciabatta|brioche|pie crust|cake)\b"""),
            "nut" to Regex("""\b(peanuts?|almonds?|walnuts?|pecans?|cashews?|pistachios?|hazelnuts?|macadamias?|pine nuts?|praline|marzipan|nutella|satay|nuts?)\b"""),
            "shellfish" to Regex("""\b(shrimps?|prawns?|crab|lobster|scallops?|clams?|mussels?|oysters?|crawfish|crayfish)\b"""),
        )
        /**
         * Patterns removed from a name before testing that kind, so ingredients such as nut
         * butters or nutmeg do not trigger the dairy or nut tests.
         */
        private val DIET_EXCEPT: Map<String, List<Regex>> = mapOf(
            "dairy" to listOf(
                Regex("""\b(coconut|almond|soy|oat|rice|cashew|hemp) (milk|cream|yogh?urt|butter|cheese)\b"""),
                Regex("""\b(peanut|almond|cocoa|shea|nut|apple|cashew|sunflower seed) butter\b"""),
                Regex("""\bcream of tartar\b"""), Regex("""\bbutternut\b"""),
            ),
            "gluten" to listOf(
                Regex("""\b(rice|glass|bean thread|konjac|shirataki|soba) (noodles?|vermicelli)\b"""),
                Regex("""\b(rice|corn|chickpea|almond|coconut|tapioca|cassava|gluten free|buckwheat) flour\b"""),
                Regex("""\bcorn tortillas?\b"""), Regex("""\btamari\b"""), Regex("""\bbuckwheat\b"""),
            ),
            "nut" to listOf(Regex("""\bnutmeg\b"""), Regex("""\bbutternut\b"""), Regex("""\bcoconut\b""")),
        )
        /**
         * One bit per diet trigger, so a recipe's triggers can be combined with or across its
         * ingredients.
         */
        private const val D_MEAT = 1; private const val D_FISH = 2; private const val D_EGG = 4
        private const val D_DAIRY = 8; private const val D_HONEY = 16; private const val D_GLUTEN = 32
        private const val D_NUT = 64; private const val D_SHELL = 128

        // normalized name with the kind's known false positives blanked out
        fun dietScrub(name: String, kind: String): String {
            // Example for the dairy kind: a normalized name containing coconut milk has that
            // phrase replaced by a space, so the dairy pattern no longer finds milk.
            var s = IngredientNormalizer.normalize(name)
            for (re in DIET_EXCEPT[kind].orEmpty()) s = re.replace(s, " ")
            return s
        }

        private val dietBitsCache = ConcurrentHashMap<String, Int>()
        /**
         * Meat, fish, egg, honey and shellfish are tested on the plain normalized name, while
         * dairy, gluten and nut are tested on the scrubbed name for that kind; results are cached
         * under the same 20000-entry limit as units.
         */
        private fun dietBits(name: String): Int {
            dietBitsCache[name]?.let { return it }
            val normalized = IngredientNormalizer.normalize(name)
            var b = 0
            if (DIET_TESTS.getValue("meat").containsMatchIn(normalized)) b = b or D_MEAT
            if (DIET_TESTS.getValue("fish").containsMatchIn(normalized)) b = b or D_FISH
            if (DIET_TESTS.getValue("egg").containsMatchIn(normalized)) b = b or D_EGG
            if (DIET_TESTS.getValue("dairy").containsMatchIn(dietScrub(name, "dairy"))) b = b or D_DAIRY
            if (DIET_TESTS.getValue("honey").containsMatchIn(normalized)) b = b or D_HONEY
            if (DIET_TESTS.getValue("gluten").containsMatchIn(dietScrub(name, "gluten"))) b = b or D_GLUTEN
            if (DIET_TESTS.getValue("nut").containsMatchIn(dietScrub(name, "nut"))) b = b or D_NUT
            if (DIET_TESTS.getValue("shellfish").containsMatchIn(normalized)) b = b or D_SHELL
            if (dietBitsCache.size < 20000) dietBitsCache[name] = b
            return b
        }
        /**
         * One flagged ingredient removes a label from the whole recipe. Vegetarian excludes only
         * meat and fish, vegan also excludes egg, dairy and honey, and pescatarian excludes only
         * meat. A gluten-free tag overrides gluten detection, but no tag overrides any other
         * label.
         */
        private fun dietOf(units: List<IngUnit>, tags: List<String>): Map<String, Boolean> {
            var bits = 0
            for (u in units) bits = bits or dietBits(u.name)
            val meat = bits and D_MEAT != 0; val fish = bits and D_FISH != 0; val egg = bits and D_EGG != 0
            val dairy = bits and D_DAIRY != 0; val honey = bits and D_HONEY != 0; val gluten = bits and D_GLUTEN != 0
            val nut = bits and D_NUT != 0; val shell = bits and D_SHELL != 0
            val veg = !meat && !fish
            return mapOf(
                "vegetarian" to veg,
                "vegan" to (veg && !egg && !dairy && !honey),
                "pescatarian" to (!meat),
                "dairy-free" to (!dairy),
                "gluten-free" to (!gluten || "gluten-free" in tags),
                "nut-free" to (!nut),
                "egg-free" to (!egg),
                "shellfish-free" to (!shell),
            )
        }

        // ── protein / method / flavor ───────────────────────────────────────
        private val PROTEIN_ORDER: List<Pair<String, Regex>> = listOf(
            "chicken" to Regex("\\bchicken\\b"), "beef" to Regex("\\b(beef|steak|brisket|sirloin|chuck)\\b"),
            "pork" to Regex("\\b(pork|bacon|ham|sausage|chorizo|pancetta|guanciale)\\b"),
            "lamb" to Regex("\\blamb\\b"), "turkey" to Regex("\\bturkey\\b"), "duck" to Regex("\\bduck\\b"),
            "shrimp" to Regex("\\b(shrimp|prawn)"), "salmon" to Regex("\\bsalmon\\b"), "tuna" to Regex("\\btuna\\b"),
            "fish" to DIET_TESTS.getValue("fish"), "tofu" to Regex("\\b(tofu|tempeh|seitan)\\b"),
            "beans" to Regex("\\b(chickpeas?|lentils?|beans?|dal|dhal)\\b"), "egg" to Regex("\\beggs?\\b"),
            "cheese" to Regex("\\b(paneer|halloumi|mozzarella|feta|cheese)\\b"),
        )
        /**
         * All matching methods are kept, in this list order, not just the first.
         */
        private val METHOD_TESTS: List<Pair<String, Regex>> = listOf(
            "bake" to Regex("\\b(bake|baked|oven|roast|roasted|preheat)\\b"),
            "fry" to Regex("\\b(fry|fried|saute|sauteed|sear|stir-fry|stir fry|deep-fry)\\b"),
            "grill" to Regex("\\b(grill|grilled|barbecue|bbq|broil)\\b"),
            "simmer" to Regex("\\b(simmer|braise|stew|slow cook|boil)\\b"),
            "steam" to Regex("\\b(steam|steamed)\\b"),
            "raw" to Regex("\\b(no-cook|no cook|raw|chill|assemble)\\b"),
        )
        // ingredient stem → flavor contribution
        private val FLAVOR_LEX: Map<String, DoubleArray> = mapOf(
            "sugar" to f(sweet = 1.0), "honey" to f(sweet = 1.0), "maple" to f(sweet = 1.0),
            "syrup" to f(sweet = 0.9), "molasses" to f(sweet = 0.9, smoky = 0.2),
            "chocolate" to f(sweet = 0.7, rich = 0.6), "vanilla" to f(sweet = 0.5, rich = 0.1),
            "cinnamon" to f(sweet = 0.4, spicy = 0.2), "raisin" to f(sweet = 0.8),
            "apple" to f(sweet = 0.5, sour = 0.3, fresh = 0.3), "banana" to f(sweet = 0.8),
            "mango" to f(sweet = 0.7, sour = 0.2, fresh = 0.2), "pineapple" to f(sweet = 0.6, sour = 0.5, fresh = 0.3),
            "caramel" to f(sweet = 0.9, salty = 0.1, rich = 0.3), "mirin" to f(sweet = 0.5, salty = 0.1, umami = 0.3),
            "hoisin" to f(sweet = 0.5, salty = 0.4, umami = 0.5),
            "ketchup" to f(sweet = 0.4, sour = 0.3, salty = 0.2, umami = 0.2), "jam" to f(sweet = 0.9, sour = 0.2),
            "lemon" to f(sour = 0.9, fresh = 0.4), "lime" to f(sour = 0.9, fresh = 0.4), "vinegar" to f(sour = 0.9),
            "tamarind" to f(sweet = 0.3, sour = 0.8, umami = 0.1), "yogurt" to f(sour = 0.5, rich = 0.3, fresh = 0.1),
            "buttermilk" to f(sour = 0.6, salty = 0.1, rich = 0.2), "pickle" to f(sour = 0.8, salty = 0.4),
            "caper" to f(sour = 0.5, salty = 0.7, umami = 0.2), "wine" to f(sour = 0.4, umami = 0.2),
            "orange" to f(sweet = 0.4, sour = 0.5, fresh = 0.4),
            "kimchi" to f(sour = 0.6, salty = 0.4, umami = 0.4, spicy = 0.4),
            "mustard" to f(sour = 0.4, salty = 0.2, spicy = 0.3), "salt" to f(salty = 0.8),
            "soy" to f(salty = 0.7, umami = 0.8), "fish" to f(salty = 0.5, umami = 0.6),
            "parmesan" to f(salty = 0.6, umami = 0.7, rich = 0.5), "feta" to f(sour = 0.3, salty = 0.8, rich = 0.3),
            "bacon" to f(salty = 0.6, umami = 0.4, rich = 0.5, smoky = 0.6), "olive" to f(salty = 0.6, rich = 0.2),
            "anchovy" to f(salty = 0.8, umami = 0.8), "miso" to f(salty = 0.6, umami = 0.9),
            "prosciutto" to f(salty = 0.8, umami = 0.4, rich = 0.3),
            "ham" to f(salty = 0.7, umami = 0.3, rich = 0.2, smoky = 0.3),
            "pecorino" to f(salty = 0.8, umami = 0.6, rich = 0.4), "oyster" to f(salty = 0.5, umami = 0.7),
            "cheese" to f(salty = 0.3, umami = 0.3, rich = 0.5), "mushroom" to f(umami = 0.8),
            "tomato" to f(sweet = 0.2, sour = 0.3, umami = 0.3, fresh = 0.2), "nori" to f(salty = 0.3, umami = 0.7),
            "worcestershire" to f(sweet = 0.2, sour = 0.3, salty = 0.4, umami = 0.7),
            "gochujang" to f(sweet = 0.3, salty = 0.3, umami = 0.6, spicy = 0.6),
            "broth" to f(salty = 0.3, umami = 0.4), "stock" to f(salty = 0.3, umami = 0.4),
            "onion" to f(sweet = 0.15, umami = 0.2), "garlic" to f(umami = 0.25, spicy = 0.1),
            "beef" to f(umami = 0.5, rich = 0.3),
            "chili" to f(spicy = 1.0), "chilli" to f(spicy = 1.0), "chile" to f(spicy = 1.0),
            "jalapeno" to f(spicy = 0.9, fresh = 0.2), "serrano" to f(spicy = 1.0, fresh = 0.1),
            "cayenne" to f(spicy = 1.0), "sriracha" to f(sweet = 0.2, sour = 0.2, salty = 0.2, spicy = 0.9),
            "harissa" to f(salty = 0.1, umami = 0.1, spicy = 0.9, smoky = 0.3),
            "curry" to f(umami = 0.1, spicy = 0.5, rich = 0.2), "ginger" to f(spicy = 0.35, fresh = 0.2),
            "wasabi" to f(spicy = 0.9, fresh = 0.2), "horseradish" to f(sour = 0.1, spicy = 0.8),
            "habanero" to f(sweet = 0.1, spicy = 1.0), "szechuan" to f(spicy = 0.8), "sichuan" to f(spicy = 0.8),
            "chipotle" to f(spicy = 0.6, smoky = 0.8), "masala" to f(spicy = 0.35, rich = 0.1),
            "paprika" to f(sweet = 0.1, spicy = 0.2, smoky = 0.4), "peppercorn" to f(spicy = 0.3),
            "butter" to f(salty = 0.1, rich = 0.9), "cream" to f(sweet = 0.1, rich = 0.9), "ghee" to f(rich = 0.9),
            "coconut" to f(sweet = 0.3, rich = 0.7), "oil" to f(rich = 0.3), "yolk" to f(rich = 0.7),
            "sausage" to f(salty = 0.5, umami = 0.3, spicy = 0.1, rich = 0.6, smoky = 0.3),
            "mayonnaise" to f(sour = 0.1, salty = 0.1, rich = 0.8), "avocado" to f(rich = 0.6, fresh = 0.3),
            "peanut" to f(salty = 0.1, rich = 0.6), "almond" to f(sweet = 0.1, rich = 0.5), "tahini" to f(rich = 0.7),
            "mascarpone" to f(sweet = 0.1, rich = 1.0), "lamb" to f(umami = 0.3, rich = 0.5),
            "pork" to f(umami = 0.3, rich = 0.5),
            "cilantro" to f(fresh = 0.9), "parsley" to f(fresh = 0.8), "mint" to f(fresh = 0.9),
            "basil" to f(fresh = 0.8), "dill" to f(fresh = 0.8), "lettuce" to f(fresh = 0.8),
            "cucumber" to f(fresh = 0.9), "scallion" to f(spicy = 0.1, fresh = 0.7), "spinach" to f(fresh = 0.6),
            "arugula" to f(spicy = 0.1, fresh = 0.8), "cabbage" to f(fresh = 0.5), "sprout" to f(fresh = 0.7),
            "radish" to f(spicy = 0.2, fresh = 0.8), "celery" to f(fresh = 0.7), "zucchini" to f(fresh = 0.5),
            "fennel" to f(sweet = 0.1, fresh = 0.7), "lemongrass" to f(sour = 0.2, fresh = 0.8),
            "cumin" to f(spicy = 0.15, smoky = 0.3), "smoked" to f(smoky = 0.9), "grill" to f(smoky = 0.7),
            "charred" to f(smoky = 0.7), "adobo" to f(sour = 0.2, salty = 0.3, umami = 0.2, spicy = 0.3, smoky = 0.5),
        )
        // tag → flavor additive
        private val TAG_FLAVOR: Map<String, DoubleArray> = mapOf(
            "spicy" to f(spicy = 0.70), "creamy" to f(rich = 0.50), "fresh" to f(fresh = 0.50),
            "grilled" to f(smoky = 0.60), "smoky" to f(smoky = 0.70), "sweet" to f(sweet = 0.60),
            "tangy" to f(sour = 0.60), "dessert" to f(sweet = 0.70, rich = 0.30), "salad" to f(sour = 0.20, fresh = 0.50),
            "comfort-food" to f(salty = 0.10, umami = 0.20, rich = 0.40), "curry" to f(spicy = 0.30, rich = 0.20),
        )

        /**
         * Builds an eight-value flavor array from named arguments, with unnamed dimensions left at
         * zero.
         */
        private fun f(sweet: Double = 0.0, sour: Double = 0.0, salty: Double = 0.0, umami: Double = 0.0,
            spicy: Double = 0.0, rich: Double = 0.0, fresh: Double = 0.0, smoky: Double = 0.0) =
            doubleArrayOf(sweet, sour, salty, umami, spicy, rich, fresh, smoky)

        /**
         * Ingredient weight falls with list position as 1/sqrt(1 + 0.35·idx): 1.0 for the first,
         * about 0.77 for the third and about 0.47 for the eleventh. Every stem found in the
         * lexicon adds its profile. Tag profiles are added at full weight.
         */
        private fun flavorOf(tags: List<String>, units: List<IngUnit>): DoubleArray {
            val v = DoubleArray(FLAVOR_DIMS.size); val dims = FLAVOR_DIMS.size
            units.forEachIndexed { idx, u ->
                val w = 1.0 / sqrt(1.0 + idx * 0.35) // earlier (main) ingredients dominate
                var hit = false
                for (s in u.stems) FLAVOR_LEX[s]?.let { fl -> hit = true; for (i in 0 until dims) v[i] += fl[i] * w }
                if (!hit && u.stems.isNotEmpty()) FLAVOR_LEX[u.stems.last()]?.let { fl -> for (i in 0 until dims) v[i] += fl[i] * w * 0.5 }
            }
            for (t in tags) TAG_FLAVOR[t]?.let { fl -> for (i in 0 until dims) v[i] += fl[i] }
            // Maps each raw sum into 0..1 with diminishing returns: a sum of 1 becomes about 0.53
            // and a sum of 2 about 0.78.
            for (i in v.indices) v[i] = 1.0 - exp(-0.75 * v[i]) // saturate into 0..1
            return v
        }

        /**
         * A recipe counts as an outline when at least three of its steps, normalized and without a
         * trailing period, equal one of the generic placeholder steps.
         */
        fun isOutline(steps: List<String>): Boolean =
            steps.count { IngredientNormalizer.normalize(it).removeSuffix(".") in GENERIC_STEPS } >= 3

        fun buildFeatures(r: CatalogRecipe): RecipeFeatures {
            val rec = r.recipe
            // A null ingredient name is parsed as an empty string and still produces a unit.
            val units = rec.ingredients.orEmpty().map { ingredientUnit(it.name.orEmpty()) }
            val tags = rec.tags.orEmpty()
            val flavor = flavorOf(tags, units)
            val diet = dietOf(units, tags)
            // A zero or negative time is stored as unknown.
            val mins = r.minutes?.takeIf { it > 0 }
            val stepsText = rec.steps.orEmpty().joinToString(" ")
            val methodText = IngredientNormalizer.normalize("$stepsText ${rec.title.orEmpty()}")
            val methods = METHOD_TESTS.filter { it.second.containsMatchIn(methodText) }.map { it.first }.toMutableList()
            val noCookDish = Regex("\\b(salad|dip|smoothie|bowl)\\b").containsMatchIn(IngredientNormalizer.normalize(rec.title))
            // Raw is added only for a salad, dip, smoothie or bowl title, and only when the text
            // is blank or the recipe takes at most 15 minutes with no heat, cook, bake, fry or
            // boil word. A 10-minute salad that says boil the eggs does not get it.
            if ((methodText.isBlank() || (mins != null && mins <= 15 && !Regex("\\b(heat|cook|bake|fry|boil)\\b").containsMatchIn(methodText))) && "raw" !in methods && noCookDish) methods.add("raw")
            val protein = run {
                val rawNames = IngredientNormalizer.normalize(units.joinToString(" , ") { it.name })
                // The first entry in PROTEIN_ORDER that matches wins, so chicken with chickpeas
                // yields chicken; with no match the protein is veg.
                PROTEIN_ORDER.firstOrNull { it.second.containsMatchIn(rawNames) }?.first ?: "veg"
            }
            // Because of the saturation curve, 0.45 requires a raw spicy sum of about 0.80, which
            // one chili listed first reaches on its own.
            val spicy = flavor[4] >= 0.45 || "spicy" in tags
            val kcal = r.calories; val protG = r.grams("protein"); val carbG = r.grams("carbs"); val fatG = r.grams("fat")
            // Null difficulty counts as Easy for kids but maps to 2 in difficulty. The low-carb,
            // high-protein and light flags are false when their value is missing, and thresholds
            // are inclusive: 20 g carbs, 25 g protein, 400 kcal.
            return RecipeFeatures(
                id = r.slug, outline = isOutline(rec.steps.orEmpty()), units = units, flavor = flavor, diet = diet,
                protein = protein, methods = methods, minutes = mins, kcal = kcal, proteinG = protG, carbG = carbG, fatG = fatG,
                spicy = spicy,
                kids = "kid-friendly" in tags || (!spicy && (rec.difficulty ?: "Easy") == "Easy"),
                lowCarb = carbG != null && carbG <= 20, highProtein = protG != null && protG >= 25,
                light = kcal != null && kcal <= 400, nIng = units.count { !it.staple },
                difficulty = when (rec.difficulty) { "Hard" -> 3; "Easy" -> 1; else -> 2 },
            )
        }

        /**
         * Repetition raises term frequency in BM25: title words count three times, tags and
         * cuisine twice, and everything else once.
         */
        private fun recipeTokens(r: CatalogRecipe, f: RecipeFeatures): List<String> {
            val toks = ArrayList<String>()
            fun push(list: List<String>, reps: Int) { repeat(reps) { toks.addAll(list) } }
            push(IngredientNormalizer.singularWords(r.recipe.title).filter { it !in IngredientNormalizer.commonWords }, 3)
            push(r.recipe.tags.orEmpty().map { IngredientNormalizer.singularize(it.lowercase()) }, 2)
            push(IngredientNormalizer.singularWords(r.recipe.cuisine), 2)
            push(IngredientNormalizer.singularWords(r.recipe.category), 1)
            push(f.units.flatMap { it.stems }, 1)
            push(IngredientNormalizer.singularWords(r.recipe.description).filter { it !in IngredientNormalizer.commonWords && it.length > 2 }, 1)
            return toks
        }

        /**
         * Placeholder step texts, compared against normalized step text in isOutline.
         */
        private val GENERIC_STEPS = setOf("prep ingredients", "cook main protein or base", "combine with aromatics and sauce", "season and serve")

        /**
         * The constructor is private, so this is the way to create an instance; all indexing runs
         * during that call.
         */
        fun build(recipes: List<CatalogRecipe>, subDb: Map<String, SubDbEntry>, flavorDb: Map<String, FlavorDbEntry>, taste: TasteModel): ChefKnowledge =
            ChefKnowledge(recipes, subDb, taste)

        // ── vector math ─────────────────────────────────────────────────────
        fun l2(v: DoubleArray): DoubleArray { var n = 0.0; for (x in v) n += x * x; n = sqrt(n); if (n > 0) for (i in v.indices) v[i] /= n; return v }
        /**
         * Returns a plain dot product over the shorter length, which equals cosine only when both
         * vectors are unit length, as l2 makes them.
         */
        fun cos(a: DoubleArray, b: DoubleArray): Double {
            val k = minOf(a.size, b.size); var s = 0.0; for (i in 0 until k) s += a[i] * b[i]; return s
        }
    }
}
