package com.torleria.nativeapp.ml.brain

import app.chat2.IngredientNormalizer
import app.chat2.IntentPatterns
import com.torleria.nativeapp.data.CatalogRecipe
import java.util.regex.Pattern
import kotlin.math.abs
import com.torleria.nativeapp.ml.brain.Act as ActionInfo
import com.torleria.nativeapp.ml.brain.Dim as Adjustment

/** The brain's request parser: free text to a [Frame] of constraints, references and intents. */
object ChefBrain {

/**
 * "A" and "an" count as one, so "in an hour" parses as 60 minutes. Lookups are exact whole tokens.
 */
val numberWords: Map<String, Int> = mapOf(Pair("zero", 0), Pair("a", 1),
    Pair("an", 1), Pair("one", 1), Pair("two", 2), Pair("three", 3),
    Pair("four", 4), Pair("five", 5), Pair("six", 6), Pair("seven", 7),
    Pair("eight", 8), Pair("nine", 9), Pair("ten", 10), Pair("eleven", 11),
    Pair("twelve", 12), Pair("thirteen", 13), Pair("fourteen", 14),
    Pair("fifteen", 15), Pair("sixteen", 16), Pair("eighteen", 18),
    Pair("twenty", 20), Pair("thirty", 30), Pair("forty", 40),
    Pair("fifty", 50), Pair("sixty", 60), Pair("couple", 2),
    Pair("few", 3), Pair("dozen", 12))

/**
 * Iteration order matters: the first matching key becomes the cuisine label. Broad keys such as
 * "asian" or "latin" expand to several catalog cuisines.
 */
val cuisineSynonyms: LinkedHashMap<String, List<String>> = linkedMapOf(
    Pair("italian", listOf("Italian", "Italian-American")),
    Pair("italy", listOf("Italian", "Italian-American")),
    Pair("mexican", listOf("Mexican", "Tex-Mex")),
    Pair("mexico", listOf("Mexican", "Tex-Mex")),
    Pair("tex-mex", listOf("Tex-Mex")),
    Pair("chinese", listOf("Chinese")),
    Pair("china", listOf("Chinese")),
    Pair("japanese", listOf("Japanese")),
    Pair("japan", listOf("Japanese")),
    Pair("thai", listOf("Thai")), Pair("thailand", listOf("Thai")),
    Pair("indian", listOf("Indian")),
    Pair("india", listOf("Indian")),
    Pair("french", listOf("French")),
    Pair("france", listOf("French")),
    Pair("korean", listOf("Korean")),
    Pair("korea", listOf("Korean")),
    Pair("greek", listOf("Greek")), Pair("greece", listOf("Greek")),
    Pair("spanish", listOf("Spanish")),
    Pair("spain", listOf("Spanish")),
    Pair("mediterranean", listOf("Mediterranean", "Greek", "Spanish", "Middle Eastern")),
    Pair("middle eastern", listOf("Middle Eastern")),
    Pair("lebanese", listOf("Middle Eastern")),
    Pair("turkish", listOf("Turkish", "Middle Eastern")),
    Pair("vietnamese", listOf("Vietnamese")),
    Pair("american", listOf("American")),
    Pair("british", listOf("British")),
    Pair("brazilian", listOf("Brazilian")),
    Pair("moroccan", listOf("Moroccan")),
    Pair("german", listOf("German")), Pair("polish", listOf("Polish")),
    Pair("hungarian", listOf("Hungarian")),
    Pair("peruvian", listOf("Peruvian")), Pair("cajun", listOf("Cajun")),
    Pair("southern", listOf("Southern")),
    Pair("hawaiian", listOf("Hawaiian")),
    Pair("ethiopian", listOf("Ethiopian")),
    Pair("caribbean", listOf("Caribbean")),
    Pair("filipino", listOf("Filipino")),
    Pair("asian", listOf("Chinese", "Japanese", "Thai", "Korean", "Vietnamese", "Asian Fusion",
        "Malaysian", "Indonesian", "Filipino")), Pair("latin", listOf("Mexican", "Peruvian",
        "Brazilian", "Colombian", "Argentinian", "Tex-Mex", "Caribbean")), Pair("european",
        listOf("Italian", "French", "Spanish", "German", "Greek", "British", "Polish", "Hungarian",
            "Eastern European", "Belgian", "Portuguese")))

/**
 * Only the keys are read here, each matched with an optional plural "s". Key order sets the order
 * of draft.meals, whose first entry is shown in labels and titles.
 */
val MEALS: LinkedHashMap<String, CourseSpec> = linkedMapOf(
    Pair("breakfast", CourseSpec(listOf("Breakfast"), listOf("breakfast", "brunch"))),
        Pair("brunch", CourseSpec(listOf("Breakfast"),
        listOf("brunch", "breakfast"))), Pair("lunch",
        CourseSpec(listOf("Salad", "Soup", "Main Course", "Appetizer"), emptyList(), true)),
    Pair("dinner", CourseSpec(listOf("Main Course", "Soup"), emptyList(), true)),
    Pair("supper", CourseSpec(listOf("Main Course", "Soup"), emptyList(), true)),
    Pair("dessert", CourseSpec(listOf("Dessert"), listOf("dessert"))),
    Pair("sweet", CourseSpec(listOf("Dessert"), listOf("dessert"), weak = true)),
    Pair("appetizer", CourseSpec(listOf("Appetizer", "Snack"), listOf("appetizer", "party"))),
        Pair("starter", CourseSpec(listOf("Appetizer"),
        listOf("appetizer"))), Pair("snack", CourseSpec(listOf("Snack", "Appetizer"),
        listOf("snack", "appetizer"))), Pair("soup", CourseSpec(listOf("Soup"),
        listOf("soup"))), Pair("salad", CourseSpec(listOf("Salad"),
        listOf("salad"))), Pair("side", CourseSpec(listOf("Side Dish", "Salad"),
        listOf("side-dish"))),
    Pair("drink", CourseSpec(listOf("Beverage"), emptyList())),
    Pair("beverage", CourseSpec(listOf("Beverage"), emptyList())),
    Pair("smoothie", CourseSpec(listOf("Beverage"), emptyList())))

val dietPatterns: List<Pair<String, Regex>> = listOf(Pair("vegan",
    Regex("\\b(vegan|plant[- ]based|dairy and meat free)\\b")),
    Pair("vegetarian", Regex("\\b(vegetarian|veggie|meatless|meat[- ]free|no meat|without meat|veg only|non[- ]meat)\\b")),
    Pair("pescatarian", Regex("\\b(pescatarian|pescetarian)\\b")),
    Pair("gluten-free", Regex("\\b(gluten[- ]free|celiac|coeliac|no gluten|without gluten|gluten intolerant)\\b")),
    Pair("dairy-free", Regex("\\b(dairy[- ]free|lactose|no dairy|without dairy|non[- ]dairy|can't have dairy|cannot have dairy)\\b")),
    Pair("nut-free", Regex("\\b(nut[- ]free|no nuts|without nuts|nut allergy|allergic to (?:nuts|peanuts)|peanut allergy|peanut[- ]free)\\b")),
    Pair("egg-free", Regex("\\b(egg[- ]free|no eggs?|without eggs?|egg allergy|allergic to eggs?)\\b")),
    Pair("shellfish-free", Regex("\\b(shellfish[- ]free|shellfish allergy|allergic to shellfish|no shellfish)\\b")))

val nutritionPatterns: List<Pair<String, Regex>> = listOf(Pair("low-carb",
    Regex("\\b(low[- ]carb|keto|ketogenic|no carbs?|few carbs)\\b")), Pair("high-protein",
    Regex("\\b(high[- ]protein|protein[- ]rich|protein[- ]packed|lots of protein|post[- ]workout|bulking|gym|muscle|more protein|higher protein)\\b")),
    Pair("light", Regex("\\b(low[- ]cal(?:orie)?|light(?:er)?|lean|slimming|diet|calorie[- ]conscious|fewer calories|watch(?:ing)? my weight)\\b")),
    Pair("healthy", Regex("\\b(healthy|healthier|nutritious|wholesome|clean eating|good for me)\\b")))

/**
 * Direction is +1 for more and -1 for less. A matched -1 cancels the +1 of the same taste in
 * parseQuery.
 */
val tastePatterns: List<Triple<String, Int, Regex>> = listOf(Triple("spicy", 1,
    Regex("\\b(spicy|spicier|hot|fiery|kick|heat|peppery|picante|chili|chilli)\\b")), Triple("spicy", -1,
    Regex("\\b(mild|milder|not spicy|no heat|not too spicy|gentle|kid[- ]friendly heat|less spicy|less hot)\\b")),
    Triple("sweet", 1, Regex("\\b(sweet|sweeter|sugary|candied|honeyed)\\b")),
    Triple("sweet", -1, Regex("\\b(less sweet|not too sweet|unsweetened|savory not sweet)\\b")),
    Triple("umami", 1, Regex("\\b(savory|savoury|umami|meaty|brothy|deeply flavou?red)\\b")),
    Triple("sour", 1, Regex("\\b(tangy|sour|citrusy|zesty|bright|acidic|lemony|pickled)\\b")),
    Triple("rich", 1, Regex("\\b(creamy|rich|indulgent|decadent|cheesy|comforting|comfort food|hearty|filling|heavy|buttery)\\b")),
    Triple("rich", -1, Regex("\\b(not heavy|not too rich|lighter|less rich|less heavy|less creamy)\\b")),
    Triple("fresh", 1, Regex("\\b(fresh|crisp|refreshing|cool|cooling|clean|summery|herby|herbal|bright)\\b")),
    Triple("smoky", 1, Regex("\\b(smoky|smoked|grilled|bbq|barbecue|charred|campfire)\\b")),
    Triple("salty", 1, Regex("\\b(salty|saltier|briny)\\b")),
    Triple("salty", -1, Regex("\\b(less salty|low[- ]sodium|not too salty)\\b")))

val methodPatterns: List<Pair<String, Regex>> = listOf(Pair("bake",
    Regex("\\b(oven|bake|baked|baking|roast|roasted|sheet pan|casserole)\\b")),
    Pair("fry", Regex("\\b(skillet|stovetop|stove top|pan[- ]fried|saute|sauteed|stir[- ]?fry|wok|pan)\\b")),
    Pair("grill", Regex("\\b(grill|grilled|bbq|barbecue|broil)\\b")),
    Pair("simmer", Regex("\\b(slow cooker|crock ?pot|simmer|braise|braised|stew|one[- ]pot|one pot)\\b")),
    Pair("steam", Regex("\\b(steam|steamed|steamer)\\b")),
    Pair("raw", Regex("\\b(no[- ]cook|no cooking|raw|no heat|no oven|no stove|without cooking|cold dish|don't want to cook)\\b")))

/**
 * Only the first matching entry is used, so easy wording wins over ambitious wording.
 */
val difficultyPatterns: List<Pair<Int, Regex>> = listOf(Pair(1,
    Regex("\\b(easy|simple|beginner|foolproof|basic|no skill|effortless|not complicated|nothing fancy|idiot[- ]?proof)\\b"))
        , Pair(3, Regex("\\b(challenging|impress|impressive|fancy|advanced|restaurant[- ]style|elaborate|gourmet|showstopper|special occasion)\\b")))

val occasionPatterns: List<Pair<String, Regex>> = listOf(Pair("date",
    Regex("\\b(date night|romantic|anniversary|valentine|candlelit)\\b")), Pair("kids",
    Regex("\\b(kids?|children|child|toddler|picky|family dinner|school night)\\b")), Pair("party",
    Regex("\\b(party|potluck|crowd|entertaining|get[- ]together|cookout|game day|bbq party|gathering|guests)\\b")),
    Pair("prep", Regex("\\b(meal prep|lunch ?box|batch cook|make ahead|freezer|leftovers)\\b")),
    Pair("cheap", Regex("\\b(cheap|budget|inexpensive|broke|affordable|frugal|on a budget)\\b")),
    Pair("comfort", Regex("\\b(comfort|cozy|rainy|cold day|winter|chilly|sick day|hug in a bowl)\\b")),
    Pair("summer", Regex("\\b(summer|hot day|heat ?wave|picnic|beach|refreshing)\\b")))

/**
 * Tested against single tokens among the four words before an ingredient mention.
 */
val negationPattern: Regex =
    "\\b(no|nothing|none|not|without|except|excluding|exclude|avoid|avoiding|hate|hates|dislike|don't|dont|doesn't|doesnt|never|skip|minus|allergic|allergy|cannot|can't|cant|free of|sans|hold the|leave out|leaving out|but not|rather than|instead of)\\b".toRegex()

/**
 * Every matching entry becomes a comparative adjustment, de-duplicated by name and direction.
 */
val comparativePatterns: List<Triple<String, Int, Regex>> = listOf(Triple("time", -1,
    Regex("\\b(quicker|faster|speedier|shorter|less time|more quickly|in less time|rapid|even faster|less than that)\\b")),
    Triple("time", 1, Regex("\\b(slower|longer|more time|take my time|leisurely)\\b")),
    Triple("difficulty", -1, Regex("\\b(easier|simpler|less effort|less work|more basic|less complicated|more beginner)\\b"))
        , Triple("difficulty", 1, Regex("\\b(harder|fancier|more advanced|more challenging|more impressive|more elaborate)\\b"))
        , Triple("kcal", -1, Regex("\\b(healthier|lighter|leaner|lower[- ]cal(?:orie)?|fewer calories|less heavy|less fattening|less calories)\\b")),
    Triple("kcal", 1, Regex("\\b(heartier|richer|more filling|more indulgent|heavier|more substantial|bigger)\\b")),
    Triple("spicy", 1, Regex("\\b(spicier|hotter|more spice|more heat|more kick|add some heat|kick it up)\\b")),
    Triple("spicy", -1, Regex("\\b(milder|less spicy|not as spicy|less hot|tone down the heat|less heat)\\b")),
    Triple("protein", 1, Regex("\\b(more protein|higher protein|protein[- ]rich(?:er)?|more filling protein)\\b"))
        , Triple("cost", -1, Regex("\\b(cheaper|fewer ingredients|less ingredients|more affordable|simpler ingredients|shorter ingredient list|less shopping)\\b")),
    Triple("sweet", 1, Regex("\\b(sweeter|more sweet)\\b")),
    Triple("sweet", -1, Regex("\\b(less sweet|not so sweet)\\b")),
    Triple("salty", 1, Regex("\\b(saltier|more salt)\\b")),
    Triple("salty", -1, Regex("\\b(less salty|lower sodium)\\b")),
    Triple("fresh", 1, Regex("\\b(fresher|more refreshing|more herby|crisper)\\b")),
    Triple("rich", 1, Regex("\\b(creamier|cheesier|more creamy|more cheesy)\\b")))

/**
 * -1 stands for the last shown recipe; resolveRecipeReference handles it separately.
 */
val ordinalWords: Map<String, Int> = mapOf(Pair("first", 1),
    Pair("1st", 1), Pair("top", 1), Pair("second", 2), Pair("2nd", 2),
    Pair("third", 3), Pair("3rd", 3), Pair("fourth", 4), Pair("4th", 4),
    Pair("fifth", 5), Pair("5th", 5), Pair("last", (-1)),
    Pair("bottom", (-1)))

/**
 * Words that are never fuzzy-matched against ingredient names.
 */
val querySkipWords: Set<String> = "something anything dinner tonight tomorrow better healthy cooking recipe recipes quickly really people please maybe thanks thank hello would could should about around other another which where there their these those while still after before really every always little little pretty enough almost together weekend morning evening afternoon without within between during favorite favourite spicy spicier spiciest creamy crispy simple simply easier quicker faster cheaper lighter heavier thinking looking trying wanting making cooking eating hungry delicious tasty yummy awesome amazing similar different instead already actually probably definitely basically obviously decent proper regular normal usual ingredients ingredient options option results result portion portions serving servings minutes minute hours".split(
        " ")
    .toSet()

/**
 * Words never kept as title text.
 */
val stopWords: Set<String> = "a an the and or of to for with in on at by from my me i we you it is are was be can could would should do does did have has had this that these those some any get make cook recipe recipes dish dishes meal meals something anything what how which want need like please give show tell find us just ideas idea suggest food eat eating today tonight tomorrow now im i'm i'd i'll let lets let's really very much more less than under over within about only also too but not no without right some other another one ones what's whats can't cant very bit little new good great best nice tasty yummy delicious maybe hungry craving crave looking look up ready hurry minutes minute hours hour min mins and then so if as are got getting plan plans planning shuffle surprise random pick choose decide compare show open view list week weekly days day nothing none something else different instead again please thanks thank".split(
    " ").toSet()

val knownWords: List<String> = "vegetarian vegan veggie meatless pescatarian gluten dairy nut egg free lactose keto carb carbs protein healthy healthier light lighter lean spicy spicier sweet mild milder hot creamy crispy fresh smoky tangy quick quicker fast faster easy easier simple simpler fancy breakfast brunch lunch dinner supper dessert appetizer starter snack side drink beverage smoothie italian mexican chinese japanese thai indian french korean greek spanish asian mediterranean american bake baked roast grill grilled fry fried steam steamed oven stovetop skillet low high cheap budget kids kid party date night crowd".split(
    " ")

/**
 * Non-English function words, also kept out of title text.
 */
val foreignStopWords: Set<String> = ("de del la el los las lo un una unos unas y o con sin para por en al que se mi me te su es son muy mas pero como quiero tengo hacer dame receta recetas le les des du au aux et ou avec sans pour une je veux voudrais donne moi recette recettes faire est sont tres plus quoi comment")
    .split(" ").toSet()

val refinePattern: Regex =
    "\\b(give me|show me|find me|i want|i need|i would like|i'?d like|i feel like|i'?m craving|what can i (?:make|cook)|recipes? (?:for|with)|ideas? for|suggest|recommend|new recipe|start over|something completely)\\b".toRegex()

val followUpPattern: Regex = "^(and|but|also|plus|only|just|now|then|what about|how about|without|with|no|not|make it|make them|can you make it|can it|instead|actually|or|maybe|under|in under|less|more|add|hold|skip|how 'bout|what if)\\b|\\b(instead|too|also|only|just)\\b"
    .toRegex()

/**
 * Builds display labels in a fixed order. An empty state gives an empty list. Only the first meal
 * is shown. A flavor of spicy -1 reads "mild", other negatives read "less X", and positives show
 * the bare name, e.g. "umami".
 */
fun chipsFor(state: Constraints): ArrayList<String> {
    val title: String = state.title
    val meals: List<String> = state.meals
    val cuisine: List<String> = state.cuisine
    val list: ArrayList<String> = ArrayList()
    for (mention: IngRef in state.have) {
        list.add(mention.name)
    }
    for (mention: IngRef in state.avoid) {
        list.add("no " + mention.name)
    }
    list.addAll(state.diet)
    for (macro: String in state.macros) {
        list.add(macro.replace("-", " "))
    }
    if (cuisine.isNotEmpty()) {
        val cuisineLabel: String = state.cuisineLabel
        list.add(if (cuisineLabel.isEmpty()) cuisine[0] else cuisineLabel)
    }
    if (meals.isNotEmpty()) {
        list.add(meals[0])
    }
    val time: TimeLimit? = state.time
    if (time != null) {
        val label: String = time.label
        // A time limit with an empty label is still shown as "quick".
        list.add(if (label.isEmpty()) "quick" else label)
    }
    for (adjustment: Adjustment in state.flavor) {
        val name: String = adjustment.dim
        val amount: Int = adjustment.dir
        list.add(if (name == "spicy" && amount < 0) "mild" else (if (amount < 0) "less " else "")
            .plus(adjustment.dim))
    }
    for (delta: Adjustment in state.deltas) {
        list.add(deltaLabel(delta))
    }
    val difficulty: Int? = state.difficulty
    if (difficulty != null) {
        list.add(if (difficulty == 1) "easy" else "ambitious")
    }
    val methodLabels: Map<String, String> = mapOf(Pair("bake", "oven"),
        Pair("fry", "stovetop"), Pair("grill", "grill"),
        Pair("simmer", "slow & simmered"), Pair("steam", "steamed"),
        Pair("raw", "no-cook"))
    for (method: String in state.methods) {
        val label: String? = methodLabels[method]
        list.add(label ?: method)
    }
    val occasionLabels: Map<String, String> = mapOf(Pair("date", "date night"),
        Pair("kids", "kid-friendly"), Pair("party", "for a crowd"),
        Pair("prep", "meal prep"), Pair("cheap", "budget"),
        Pair("comfort", "comfort"), Pair("summer", "summery"))
    for (occasion: String in state.occasion) {
        val label: String? = occasionLabels[occasion]
        list.add(label ?: occasion)
    }
    if (title.isNotEmpty()) {
        list.add(title)
    }
    return list
}

/**
 * Example: ("time", -1) gives "quicker". ("protein", -1) has no wording, so it becomes "less
 * protein". An unknown ("umami", 1) gives "more umami". An amount of zero reads as an increase.
 */
fun deltaLabel(d: Adjustment): String {
    val amount: Int = d.dir
    // Wording for a decrease (first) and an increase (second); empty means "less"/"more" + name.
    val map: Map<String, Pair<String, String>> = mapOf(
        Pair("time", Pair("quicker", "slower")), Pair("difficulty",
        Pair("easier", "more ambitious")), Pair("kcal",
        Pair("lighter", "heartier")), Pair("spicy", Pair("milder", "spicier")),
        Pair("protein", Pair("", "more protein")), Pair("cost",
        Pair("fewer ingredients", "")), Pair("sweet", Pair("less sweet", "sweeter"
        )), Pair("salty", Pair("less salty", "saltier")), Pair("fresh",
        Pair("", "fresher")), Pair("rich", Pair("", "creamier")))
    val name: String = d.dim
    val wording: Pair<String, String> = map[name] ?: Pair("less ".plus(name), "more ".plus(name))
    return (if (amount < 0) wording.first else wording.second).ifEmpty { (if (amount < 0) "less " else "more ").plus(name) }
}

/**
 * Joins the parts with a middle dot. At most four wanted and three avoided ingredients are named.
 */
fun describe(state: Constraints): String {
    val avoid: List<IngRef> = state.avoid
    val have: List<IngRef> = state.have
    val cuisine: List<String> = state.cuisine
    val meals: List<String> = state.meals
    val list: ArrayList<String> = ArrayList()
    if (state.diet.isNotEmpty()) {
        list.add(state.diet.joinToString(", "))
    }
    if (state.macros.isNotEmpty()) {
        list.add(state.macros.joinToString(", ", transform = { it.replace("-", " ") }))
    }
    if (meals.isNotEmpty()) {
        list.add(meals[0])
    }
    if (cuisine.isNotEmpty()) {
        val cuisineLabel: String = state.cuisineLabel
        list.add((if (cuisineLabel.isEmpty()) cuisine[0] else cuisineLabel).plus(" style"))
    }
    val time: TimeLimit? = state.time
    if (time != null) {
        // Strips the "≤ " prefix, so "≤ 30 min" reads "ready in 30 min".
        list.add(if (time.max != null) "ready in ".plus(time.label.replace("\u2264 ", ""))
            else ("worth taking your time over"))
    }
    if (have.isNotEmpty()) {
        list.add("using ".plus(have.take(4).joinToString(", ", transform = { it.name })))
    }
    if (avoid.isNotEmpty()) {
        list.add("without ".plus(avoid.take(3).joinToString(", ", transform = { it.name })))
    }
    return list.joinToString(" \u00b7 ")
}

/**
 * Returns intents sorted by score, highest first. The sort is stable, so equal scores keep this
 * order. Small talk returns "ack" alone. "find" can appear more than once with different scores.
 */
fun detectIntents(draft: Frame, text: String): List<ActionInfo> {
    val list: ArrayList<ActionInfo> = ArrayList()
    val refs: Refs = draft.refs
    val comparatives: List<Adjustment> = draft.comparative
    // The message points back at something already shown.
    val hasReference: Boolean = !(refs.ordinal == null && refs.byNumber == null && !refs.pronoun &&
        !refs.demonstr)
    if (IntentPatterns.smallTalkPattern.containsMatchIn(text)) {
        list.add(ActionInfo("ack", 0.9))
        return list
    }
    if (IntentPatterns.preferencesPattern.containsMatchIn(text)) {
        list.add(ActionInfo("taste", 0.9))
    }
    // Reset wording only counts when there is something to reset or the message names filters
    // explicitly.
    if (IntentPatterns.resetPattern.containsMatchIn(text) && (hasContentSlot(draft) || Regex("\\b(filters?|constraints?|everything|all|requirements?|limits?)\\b").containsMatchIn(text))) {
        list.add(ActionInfo("relax", 0.85))
    }
    if (IntentPatterns.explainChoicePattern.containsMatchIn(text)) {
        list.add(ActionInfo("why", 0.8))
    }
    if (IntentPatterns.comparisonPattern.containsMatchIn(text) && (hasReference || Regex("\\b(these|them|both|options|ones|all)\\b").containsMatchIn(text))) {
        list.add(ActionInfo("compare", 0.85))
    }
    val shuffle: Regex = IntentPatterns.shufflePattern
    if (shuffle.containsMatchIn(text)) {
        list.add(ActionInfo("shuffle", 0.9))
    }
    // "Plan" is dropped when shuffle wording is also present.
    if (IntentPatterns.mealPlanPattern.containsMatchIn(text) && !shuffle.containsMatchIn(text)) {
        list.add(ActionInfo("plan", 0.85))
    }
    if (IntentPatterns.pairingPattern.containsMatchIn(text)) {
        list.add(ActionInfo("pair", 0.8))
    }
    if (IntentPatterns.shoppingPattern.containsMatchIn(text)) {
        list.add(ActionInfo("shop", 0.8))
    }
    if (IntentPatterns.cookingStartPattern.containsMatchIn(text)) {
        list.add(ActionInfo("cook", 0.85))
    }
    if (IntentPatterns.durationPattern.containsMatchIn(text) && (hasReference || Regex("\\b(it|this|that)\\b").containsMatchIn(text))) {
        list.add(ActionInfo("timeq", 0.8))
    }
    if (IntentPatterns.nutritionPattern.containsMatchIn(text) && (hasReference || draft.refs.ordinal != null)) {
        list.add(ActionInfo("nutrition", 0.8))
    }
    if (draft.refs.same) {
        list.add(ActionInfo("similar", 0.8))
    }
    if (refs.another && !refs.same) {
        list.add(ActionInfo("another", 0.8))
    }
    val random: Regex = IntentPatterns.randomPattern
    // A random request without constraints is a surprise. With constraints, it becomes a
    // lower-scored find.
    if (random.containsMatchIn(text) && !hasContentSlot(draft)) {
        list.add(ActionInfo("surprise", 0.8))
    } else if (random.containsMatchIn(text)) {
        list.add(ActionInfo("find", 0.7))
    }
    if (comparatives.isNotEmpty()) {
        list.add(ActionInfo("refine", 0.85))
    }
    // Unlike hasReference, a bare pronoun does not count here. "Make it vegan" is not a direct
    // reference, but "make the first one vegan" is.
    val hasDirectReference: Boolean = !(refs.ordinal == null && refs.byNumber == null &&
        !refs.demonstr)
    val hasNewFilters: Boolean = draft.diet.isNotEmpty() || draft.avoid.isNotEmpty() || draft.have.isNotEmpty() ||
        draft.macros.isNotEmpty()
    // Transform needs a direct reference plus new filters and no comparatives. Otherwise "show"
    // fires in two cases: details wording with any reference, or an ordinal in a message of at
    // most five tokens with no comparatives.
    if (hasDirectReference && hasNewFilters && comparatives.isEmpty()) {
        list.add(ActionInfo("transform", 0.85))
    } else if (IntentPatterns.detailsPattern.containsMatchIn(text) && hasReference || (draft.refs.ordinal != null && draft.tokens <= 5) && comparatives.isEmpty()) {
        list.add(ActionInfo("show", 0.8))
    }
    // Request wording with constraints scores 0.65. Otherwise a message of at most nine tokens
    // that carries constraints scores 0.5.
    if (IntentPatterns.generalRequestPattern.containsMatchIn(text) && hasContentSlot(draft)) {
        list.add(ActionInfo("find", 0.65))
    } else if (hasContentSlot(draft) && draft.tokens <= 9) {
        list.add(ActionInfo("find", 0.5))
    }
    return list.sortedWith(compareByDescending { it.conf })
}

/**
 * Comparatives and reference options do not count as constraints.
 */
fun hasContentSlot(draft: Frame): Boolean {
    return draft.have.isNotEmpty() || draft.avoid.isNotEmpty() || draft.diet.isNotEmpty() ||
            draft.macros.isNotEmpty() || draft.cuisine.isNotEmpty() || draft.meals.isNotEmpty() ||
            draft.time != null || draft.flavor.isNotEmpty() || draft.methods.isNotEmpty() ||
            draft.difficulty != null || draft.occasion.isNotEmpty() || draft.servings != null ||
            draft.titleHint.length > 0
}

/**
 * Stores both the raw and the singular form, so either spelling in the query is recognised.
 */
fun addWordVariants(set: HashSet<String>, s: String) {
    for (word: String in IngredientNormalizer.tokenize(s)) {
        set.add(word)
        set.add(IngredientNormalizer.singularize(word))
    }
}

/**
 * With keep false, the previous state is dropped and only the draft and sticky values apply.
 * Single values from the draft replace the old ones only when present. Lists are unioned in order.
 * Flavor and deltas keep the latest entry per name.
 */
fun mergeConstraints(state: Constraints, draft: Frame?, keep: Boolean, sticky: Sticky?): Constraints {
    var have: MutableList<IngRef> = if (keep) state.have.toMutableList()
        else ArrayList()
    var avoid: MutableList<IngRef> = if (keep) state.avoid.toMutableList()
        else ArrayList()
    var diet: MutableList<String> = if (keep) state.diet.toMutableList()
        else ArrayList()
    val macros: MutableList<String> = if (keep) state.macros.toMutableList()
        else ArrayList()
    var cuisine: List<String> = if (keep) state.cuisine else emptyList()
    var cuisineLabel: String = if (keep) state.cuisineLabel else ""
    var meals: List<String> = if (keep) state.meals else emptyList()
    var time: TimeLimit? = if (keep) state.time else null
    var servings: Int? = if (keep) state.servings else null
    val flavor: MutableList<Adjustment> = if (keep) state.flavor.toMutableList()
        else ArrayList()
    val methods: MutableList<String> = if (keep) state.methods.toMutableList()
        else ArrayList()
    var difficulty: Int? = if (keep) state.difficulty else null
    val occasion: MutableList<String> = if (keep) state.occasion.toMutableList()
        else ArrayList()
    val deltas: MutableList<Adjustment> = if (keep) state.deltas.toMutableList()
        else ArrayList()
    var title: String = if (keep) state.title else ""
    if (draft != null) {
        // A newly wanted ingredient is no longer avoided, and the other way round.
        for (mention: IngRef in draft.have) {
            // Conflicts are removed before the new mentions are added, so the same key never sits
            // in both have and avoid.
            avoid = avoid.filter { it.key() != mention.key() }.toMutableList()
        }
        for (mention: IngRef in draft.avoid) {
            have = have.filter { it.key() != mention.key() }.toMutableList()
        }
        // Mentions are rebuilt from tokens and label only before being stored.
        addAllDistinctBy(have, draft.have.map { IngRef(it.stems, it.name) }) { it.key() }
        addAllDistinctBy(avoid, draft.avoid.map { IngRef(it.stems, it.name) }) { it.key() }
        addAllDistinct(diet, draft.diet)
        addAllDistinct(macros, draft.macros)
        // Cuisines and their label are replaced together, never merged.
        if (draft.cuisine.isNotEmpty()) {
            cuisine = draft.cuisine.toList()
            cuisineLabel = draft.cuisineLabel
        }
        meals = if (draft.meals.isNotEmpty()) draft.meals.toList() else meals
        time = draft.time ?: time
        servings = draft.servings ?: servings
        for (adjustment: Adjustment in draft.flavor) {
            flavor.removeAll { it.dim == adjustment.dim }
            flavor.add(adjustment)
        }
        addAllDistinct(methods, draft.methods)
        difficulty = draft.difficulty ?: difficulty
        addAllDistinct(occasion, draft.occasion)
        title = if (draft.titleHint.length > 0) draft.titleHint else title
        for (adjustment: Adjustment in draft.comparative) {
            deltas.removeAll { it.dim == adjustment.dim }
            deltas.add(adjustment)
        }
    }
    if (diet.contains("vegan")) {
        diet = diet.filter { it != "vegetarian" }
            .toMutableList()
    }
    // Applied after the vegan rule and even when keep is false, so sticky diet and avoid entries
    // survive a reset.
    if (sticky != null) {
        addAllDistinct(diet, sticky.diet)
        addAllDistinctBy(avoid, sticky.avoid) { it.key() }
    }
    return Constraints(have, avoid, diet, macros, cuisine, cuisineLabel, meals, time, servings, flavor, methods,
        difficulty, occasion, deltas, title)
}

/**
 * Keeps target order and lets the first item with a key win. Repeats within items are skipped too,
 * because target grows as items are added.
 */
fun <T> addAllDistinctBy(target: MutableList<T>, items: List<T>, keyOf: (T) -> Any?) {
    for (item: T in items) {
        if (target.isEmpty() || target.none { keyOf(it) == keyOf(item) }) {
            target.add(item)
        }
    }
}

fun <T> addAllDistinct(target: MutableList<T>, items: List<T>) {
    for (item: T in items) {
        if (target.isEmpty() || !target.contains(item)) {
            target.add(item)
        }
    }
}

/**
 * Accepts plain digits with an optional decimal part, or a word from numberWords. "1.5" gives 1.5,
 * "dozen" gives 12.0, and "-3", "1," or null give null.
 */
fun parseNumber(s: String?): Double? {
    if (s != null) {
        if (Pattern.compile("^\\d+(\\.\\d+)?$").matcher(s).matches()) {
            return s.toDouble()
        }
        val integer: Int? = numberWords[s]
        if (integer != null) {
            return integer.toDouble()
        }
    }
    return null
}

fun parse(text: String, catalog: ChefKnowledge): Frame {
    val trimmed: String = text.trim()
    val normalized: String = IngredientNormalizer.normalize(trimmed)
    // Joins a number to its minute unit in one spelling: "15-min" and "15mins" both become "15
    // minutes".
    val withMinutes: String = Regex("\\b(\\d+)\\s*(?:-)?\\s*(min|mins|minutes|minute)\\b").replace(normalized, "$1 minutes")
    // "hr" and "hrs" become "hours" so the time rules below see one unit word.
    val query: String = Regex("\\bhrs?\\b").replace(withMinutes, "hours")
    val draft: Frame = Frame(trimmed, query)
    // Counted on the raw trimmed text. detectIntents uses this count to decide whether a message
    // is short.
    draft.tokens = IngredientNormalizer.tokenize(trimmed).size
    val ordinalMatch: MatchResult? = Regex("\\b(?:the\\s+)?(first|1st|second|2nd|third|3rd|fourth|4th|fifth|5th|last|top|bottom)\\s*(?:one|recipe|option|dish|result|card|pick|choice)?\\b").find(query)
    val ordinal: Int? = if (ordinalMatch != null) ordinalWords[ordinalMatch.groupValues[1]] else null
    // Only a single digit is captured. "Option 12" does not match, because the \b after the digit
    // fails.
    val numberMatch: MatchResult? = Regex("\\b(?:number|no\\.?|option|recipe|result|pick|choice|#)\\s*(\\d)\\b").find(query)
    val number: Int? = if (numberMatch != null) Integer.parseInt(numberMatch.groupValues[1]) else null
    val refersBack: Boolean = Regex("\\b(it|that|this|them|those|these|that one|this one|the same|its)\\b").containsMatchIn(query)
    val pointsAtOne: Boolean = Regex("\\b(that one|this one|the one with|the one that|the one from|the one i)\\b").containsMatchIn(query)
    val wantsAnother: Boolean = Regex("\\b(another|something else|something different|different one|what else|other options?|other ideas?|more options|show more|more ideas|next one|one more|anything else|alternatives?|else\\b)").containsMatchIn(query)
    val wantsSimilar: Boolean = Regex("\\b(more like|similar|like that|like this|something like|same (?:but|as|thing)|same kind|along those lines|in that style|just like)\\b").containsMatchIn(query)
    draft.refs = Refs(ordinal, refersBack, wantsAnother, wantsSimilar, number, pointsAtOne)
    draft.newSearch = refinePattern.containsMatchIn(query)
    draft.question = IntentPatterns.questionPattern.containsMatchIn(query) || trimmed.endsWith("?")
    // An empty query still gets its reference options and new-search flag, but no filters or
    // intents.
    if (query.isEmpty()) {
        return draft
    }
    var diets: List<String> = dietPatterns.filter { it.second.containsMatchIn(query) }.map { it.first }
    // Vegan already implies vegetarian, so only the stricter label is kept.
    if (diets.contains("vegan")) {
        diets = diets.filter { it != "vegetarian" }
    }
    val diet: ArrayList<String> = draft.diet
    diet.addAll(diets)
    draft.macros.addAll(nutritionPatterns.filter { it.second.containsMatchIn(query) }.map { it.first })
    val cuisines: LinkedHashSet<String> = LinkedHashSet()
    var cuisineLabel: String = ""
    var firstCuisine: String = ""
    for (entry in cuisineSynonyms.entries) {
        val key: String = entry.key
        val value: List<String> = entry.value
        // Hyphens in a key match a hyphen or a space, so "tex-mex" also matches "tex mex".
        val pattern: String = "\\b".plus(key.replace("-", "[- ]"))
            .plus("(?:\\s+(?:style|food|cuisine|inspired|dish|dishes|kitchen))?\\b")
        if (Regex(pattern).containsMatchIn(query)) {
            cuisines.addAll(value)
            // The first matching key in map order sets the label, capitalised as typed. "Thai or
            // korean" gives cuisines [Thai, Korean] with label "Thai". The LinkedHashSet drops
            // repeats when broad keys such as "mediterranean" overlap with "greek".
            if (firstCuisine.isEmpty()) {
                firstCuisine = key.replaceFirstChar { it.uppercase() }
            }
        }
    }
    val cuisineList: List<String> = cuisines.toList()
    draft.cuisine.addAll(cuisineList)
    if (cuisineList.isNotEmpty()) {
        cuisineLabel = firstCuisine
    }
    draft.cuisineLabel = cuisineLabel
    val meals: ArrayList<String> = ArrayList()
    for (meal: String in MEALS.keys) {
        // "Sweet" is not a course inside dish names like "sweet potato". "Drink" is not a course
        // in a pairing question like "what to drink".
        if (Regex("\\b".plus(meal).plus("s?\\b")).containsMatchIn(query) &&
            (meal != "sweet" || !Regex("\\b(sweet potato|sweet and sour|sweet chili|sweet corn|sweet onion)\\b").containsMatchIn(query)) &&
            (meal != "side" || Regex("\\bside( dish| dishes)?\\b|\\bsides\\b").containsMatchIn(query)) &&
            (meal != "drink" || !Regex("\\bdrink with\\b|\\bwhat to drink\\b").containsMatchIn(query))) {
            meals.add(meal)
        }
    }
    draft.meals.addAll(meals)
    // The time rules are tried in order, from explicit limits to vague wording, and the first
    // match wins. "Half an hour" needs a limiting word such as "under" somewhere in the query.
    val time: TimeLimit? = if (Regex("\\bhalf an? hour\\b|\\bhalf hour\\b").containsMatchIn(query) &&
        (Regex("\\b(under|less than|within|in|max|at most|up to|no more than)\\b").containsMatchIn(query) ||
            Regex("\\b(or less|or under)\\b").containsMatchIn(query))) {
        TimeLimit(max = 30, label = "\u2264 30 min")
    } else if (Regex("\\ban hour and a half\\b|\\b1\\.5 hours?\\b").containsMatchIn(query)) {
        TimeLimit(max = 90, label = "\u2264 90 min")
    } else {
        // Leading form, e.g. "under 2 hours" gives 120 minutes, labelled "≤ 2 h". "Under 45
        // minutes" gives "≤ 45 min".
        val limitMatch: MatchResult? = Regex("(?:under|less than|within|in under|in|max(?:imum)?|at most|no more than|up to|ready in|done in|takes? less than|takes?|<=?)\\s*(\\d+(?:\\.\\d+)?|a|an|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|fifteen|twenty|thirty|forty|fifty|sixty)\\s*(minutes?|hours?)\\b").find(query)
        val limitAmount: Double? = if (limitMatch != null) parseNumber(limitMatch.groupValues[1]) else null
        if (limitMatch != null && limitAmount != null) {
            var minutes: Double = limitAmount
            if (limitMatch.groupValues[2].startsWith("hour")) {
                minutes *= 60
            }
            // Truncates. "Under 0.5 hours" gives 30, and "under 2.5 minutes" gives 2.
            val total: Int = minutes.toInt()
            val amountLabel: String = if (total >= 60 && total % 60 == 0) "${total / 60} h" else "$total min"
            TimeLimit(max = total, label = "\u2264 ".plus(amountLabel))
        } else {
            // Trailing form, e.g. "20 minutes or less" gives 20. The label is always in minutes,
            // so "2 hours tops" gives "≤ 120 min".
            val orLessMatch: MatchResult? = Regex("(\\d+(?:\\.\\d+)?|a|an|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|fifteen|twenty|thirty|forty|fifty|sixty)\\s*(minutes?|hours?)\\s*(?:or less|or under|max|tops|or fewer|or quicker)").find(query)
            val orLessAmount: Double? = if (orLessMatch != null) parseNumber(orLessMatch.groupValues[1]) else null
            if (orLessMatch != null && orLessAmount != null) {
                val total: Int = (if (orLessMatch.groupValues[2].startsWith("hour")) orLessAmount * 60 else orLessAmount).toInt()
                TimeLimit(max = total, label = "\u2264 $total min")
            } else {
                // Example: "30 minute meal" gives a limit of 35.
                val dishMinutesMatch: MatchResult? = Regex("\\b(\\d+(?:\\.\\d+)?|a|an|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|fifteen|twenty|thirty|forty|fifty|sixty) minutes? (?:meal|dinner|lunch|dish|recipe|pasta|soup|salad|breakfast)").find(query)
                val dishMinutes: Double? = if (dishMinutesMatch != null) parseNumber(dishMinutesMatch.groupValues[1]) else null
                if (dishMinutesMatch != null && dishMinutes != null) {
                    // Allow a little slack over the named duration.
                    val total: Int = dishMinutes.toInt() + 5
                    TimeLimit(max = total, label = "\u2264 $total min")
                } else if (Regex("\\ban hour\\b|\\b1 hour\\b").containsMatchIn(query) && Regex("\\b(under|within|in|less than|up to|only have)\\b").containsMatchIn(query)) {
                    // Matches "an hour" or "1 hour" when one of the limiting words appears
                    // anywhere in the query.
                    TimeLimit(max = 60, label = "\u2264 1 h")
                } else if (Regex("\\b(in a hurry|no time|short on time|super quick|really quick|very quick|lightning|speedy|asap|right now|barely any time)\\b").containsMatchIn(query)) {
                    // Vague limits come from mood words, not a stated number.
                    TimeLimit(max = 20, label = "\u2264 20 min", soft = true)
                } else if (Regex("\\b(quick|fast|rapid|weeknight|busy|lazy|express|quickly|speedily)\\b").containsMatchIn(query)) {
                    TimeLimit(max = 30, label = "\u2264 30 min", soft = true)
                } else if (Regex("\\b(slow|all day|low and slow|weekend project|take my time|leisurely)\\b").containsMatchIn(query)) {
                    // Only a minimum is set. buildTitle renders a limit without maxMinutes as
                    // "worth taking your time over".
                    TimeLimit(min = 90, label = "slow", soft = true)
                } else {
                    null
                }
            }
        }
    }
    draft.time = time
    // The lookahead stops durations and amounts being read as people. "Cook for 20 minutes" sets
    // no servings, while "dinner for 6" gives 6.
    val servingsMatch: MatchResult? = Regex("\\b(?:for|feeds|serves|serving|party of|family of|table of|cooking for|dinner for|lunch for|makes enough for)\\s+(\\d+(?:\\.\\d+)?|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|fifteen|twenty|thirty|forty|fifty|sixty)\\b(?!\\s*(?:minutes?|hours?|min|cups?|grams?|g|tbsp|tsp|oz|lbs?))").find(query)
    val statedServings: Int? = if (servingsMatch != null) parseNumber(servingsMatch.groupValues[1])?.toInt() else null
    // Only stated counts from 1 to 40 are accepted. Anything else falls through to the phrase
    // rules, and a stated count in range always wins over them.
    val servings: Int? = if (statedServings != null && statedServings >= 1 && statedServings < 41) {
        statedServings
    } else if (Regex("\\b(just me|for me|for myself|solo|single serving|only me|one person)\\b").containsMatchIn(query)) {
        1
    } else if (Regex("\\b(for us two|for the two of us|date night|couple|for two)\\b").containsMatchIn(query)) {
        2
    } else if (Regex("\\b(family of four)\\b").containsMatchIn(query)) {
        4
    } else if (Regex("\\b(crowd|big group|potluck|party)\\b").containsMatchIn(query)) {
        8
    } else {
        null
    }
    draft.servings = servings

    val flavors: ArrayList<Adjustment> = ArrayList()
    val seenFlavors: HashSet<String> = HashSet()
    for ((name, amount, pattern) in tastePatterns) {
        // The key joins name and direction, e.g. "spicy1" and "spicy-1", so the two directions of
        // a taste are tracked separately.
        if (pattern.containsMatchIn(query) && seenFlavors.add(name + amount)) {
            flavors.add(Adjustment(name, amount))
        }
    }
    // A "less of" taste cancels the plain mention of the same taste.
    val loweredNames: Set<String> = flavors.filter { it.dir < 0 }.map { it.dim }.toSet()
    val keptFlavors: ArrayList<Adjustment> = ArrayList()
    for (adjustment: Adjustment in flavors) {
        if (adjustment.dir >= 0 && loweredNames.contains(adjustment.dim)) {
            continue
        }
        keptFlavors.add(adjustment)
    }
    val flavor: ArrayList<Adjustment> = draft.flavor
    flavor.addAll(keptFlavors)
    val methods: ArrayList<String> = draft.methods
    methods.addAll(methodPatterns.filter { it.second.containsMatchIn(query) }.map { it.first })
    draft.difficulty = difficultyPatterns.firstOrNull { it.second.containsMatchIn(query) }?.first
    draft.occasion.addAll(occasionPatterns.filter { it.second.containsMatchIn(query) }.map { it.first })

    val deltas: ArrayList<Adjustment> = ArrayList()
    for ((name, amount, pattern) in comparativePatterns) {
        if (pattern.containsMatchIn(query)) {
            deltas.add(Adjustment(name, amount))
        }
    }
    val tasteWords: Map<String, String> = mapOf(Pair("spicy", "spicy"), Pair("sweet", "sweet"), Pair("salty", "salty"),
        Pair("creamy", "rich"), Pair("tangy", "sour"), Pair("sour", "sour"),
        Pair("smoky", "smoky"), Pair("fresh", "fresh"), Pair("cheesy", "rich"),
        Pair("savory", "umami"), Pair("herby", "fresh"), Pair("garlicky", "umami"))
    // Captures "more/less X" phrases. A word with no entry in tasteWords, such as "crispy", is
    // dropped at the null check.
    for (match: MatchResult in Regex("\\b(more|less|extra|add more|a bit more|a little more|a bit less|less of)\\s+(spicy|sweet|salty|creamy|tangy|sour|smoky|fresh|garlicky|cheesy|crispy|savory|herby)\\b").findAll(query)) {
        val name: String? = tasteWords[match.groupValues[2]]
        if (name != null) {
            // Any form containing "less" ("a bit less", "less of") gives -1. "More" and "extra"
            // forms give +1.
            val amount: Int = if (match.groupValues[1].contains("less")) -1 else 1
            deltas.add(Adjustment(name, amount))
        }
    }
    // De-duplicates by name and direction, so opposite directions of one taste can both remain.
    val seenDeltas: HashSet<String> = HashSet()
    val uniqueDeltas: ArrayList<Adjustment> = ArrayList()
    for (adjustment: Adjustment in deltas) {
        if (seenDeltas.add(adjustment.dim + adjustment.dir)) {
            uniqueDeltas.add(adjustment)
        }
    }
    val comparatives: ArrayList<Adjustment> = draft.comparative
    comparatives.addAll(uniqueDeltas)
    // A comparative replaces the plain taste of the same name. "Spicier" matches both spicy +1 in
    // tastePatterns and spicy +1 in comparativePatterns. It ends up only in comparatives, not in flavor.
    if (comparatives.isNotEmpty()) {
        flavor.removeAll { taste -> draft.comparative.any { it.dim == taste.dim } }
    }

    // Words that describe the request itself rather than an ingredient.
    val requestWords: Set<String> = "vegetarian vegan veggie meatless pescatarian gluten dairy nut egg free lactose keto low carb protein healthy light spicy sweet mild hot creamy crispy fresh smoky tangy quick fast easy simple fancy breakfast brunch lunch dinner supper dessert appetizer starter snack soup salad side drink beverage smoothie italian mexican chinese japanese thai indian french korean greek spanish asian mediterranean american bake baked roast grill grilled fry fried steam steamed"
        .split(" ").toSet()
    // Tokens come from the trimmed original text, not the normalized query, so labels keep the
    // user's wording. words and stems line up index for index.
    val words: List<String> = IngredientNormalizer.tokenize(trimmed)
    val stems: List<String> = words.map { IngredientNormalizer.singularize(it) }
    val mentions: ArrayList<IngRef> = ArrayList()
    val used: BooleanArray = BooleanArray(words.size)
    var index: Int = 0
    // Greedy scan. At each unused word, try the longest indexed phrase of three, then two, then
    // one stem, and mark its words used so they are not matched again.
    while (index < stems.size) {
        if (used[index]) {
            index++
            continue
        }
        // Longest known ingredient phrase of up to three words starting here.
        var length: Int = minOf(3, stems.size - index)
        while (true) {
            if (length < 1) {
                length = 0
                break
            }
            val phrase: String = stems.subList(index, index + length).joinToString(" ")
            // Multi-word phrases are accepted on the index lookup alone. A single word must also
            // not be a request, common or generic word, so words like "spicy" or "dinner" never
            // become ingredients.
            if (catalog.vocab.containsKey(phrase) && (length != 1 || !requestWords.contains(words[index]) &&
                    !IngredientNormalizer.commonWords.contains(stems[index]) &&
                    !IngredientNormalizer.genericWords.contains(stems[index]))) {
                break
            }
            length--
        }
        if (length > 0) {
            for (offset in 0 until length) {
                used[index + offset] = true
            }
            // Negation scope is at most the four words before the mention. A negation word marks
            // the mention as avoided. A connector ("but", "with", "using", "plus", "and") at least
            // two words after the last negation clears the mark. In "no onion and garlic" the
            // garlic is wanted; in "no cheese or garlic" it stays avoided.
            var cursor: Int = maxOf(0, index - 4)
            // Starting well below zero lets a connector before any negation pass the distance
            // test, which only clears a flag that is still false.
            var lastNegation: Int = -9
            var negated: Boolean = false
            while (cursor < index) {
                if (negationPattern.containsMatchIn(words[cursor])) {
                    lastNegation = cursor
                    negated = true
                } else if (setOf("but", "with", "using", "plus", "and").contains(words[cursor]) &&
                    cursor > lastNegation + 1) {
                    negated = false
                }
                cursor++
            }
            val end: Int = index + length
            val tokens: List<String> = stems.subList(index, end).toList()
            val label: String = words.subList(index, end).joinToString(" ")
            mentions.add(IngRef(tokens, label, negated, index))
            index = end
            continue
        }
        index++
    }
    // Fuzzy match of longer unknown words against the ingredient vocabulary.
    for (position in 0 until words.size) {
        if (!used[position] && words[position].length >= 5 && !IngredientNormalizer.commonWords.contains(words[position]) &&
            !requestWords.contains(words[position])) {
            if (!Regex("^\\d").containsMatchIn(words[position]) && !querySkipWords.contains(words[position])) {
                val allowed: Int = if (words[position].length >= 8) 2 else 1
                var best: Int = allowed
                var bestName: String? = null
                var ties: Int = 0
                for (name: String in catalog.singles) {
                    if (abs(name.length - stems[position].length) <= best) {
                        val distance: Int = IngredientNormalizer.editDistance(stems[position], best, name)
                        // The first candidate within the allowed distance is taken even at the
                        // limit. Another name at the same distance counts as a tie, and a strictly
                        // closer name resets the ties. If any tie remains, the word is treated as
                        // ambiguous and not matched.
                        if (distance >= best && (distance != best || bestName != null)) {
                            if (distance == best && name != bestName) {
                                ties++
                            }
                        } else {
                            if (distance < best) {
                                ties = 0
                            }
                            bestName = name
                            best = distance
                        }
                    }
                }
                if (bestName != null && ties == 0) {
                    // The winner is checked once more against the allowed distance before it
                    // becomes a mention.
                    if (IngredientNormalizer.editDistance(stems[position], 2, bestName) <= allowed) {
                        var cursor: Int = maxOf(0, position - 4)
                        var negated: Boolean = false
                        // Unlike exact matches, any negation among the four previous words marks a
                        // fuzzy match as avoided, and connectors do not clear it.
                        while (cursor < position) {
                            if (negationPattern.containsMatchIn(words[cursor])) {
                                negated = true
                            }
                            cursor++
                        }
                        mentions.add(IngRef(listOf(bestName), bestName, negated, position, true, words[position]))
                        used[position] = true
                    }
                }
            }
        }
    }
    // Fuzzy mentions were appended after the exact ones. Sorting restores sentence order, so the
    // de-duplication below keeps the earliest mention of each key.
    if (mentions.size > 1) {
        mentions.sortWith(compareBy { it.pos })
    }
    val seenKeys: HashSet<String> = HashSet()
    val uniqueMentions: List<IngRef> = mentions.filter { seenKeys.add(it.key()) }
    for (mention: IngRef in uniqueMentions) {
        if (mention.stems.size == 1 && requestWords.contains(mention.stems[0])) {
            continue
        }
        (if (mention.negated) draft.avoid else draft.have).add(mention)
    }
    // Avoiding nuts is a diet rather than an ingredient.
    val avoidIterator: MutableIterator<IngRef> = draft.avoid.iterator()
    while (avoidIterator.hasNext()) {
        val mention: IngRef = avoidIterator.next()
        if (mention.key() != "nut" && mention.key() != "peanut") {
            continue
        }
        // diet is the same list as draft.diet, so this writes straight into the draft. The label
        // is added once even if both nut and peanut are named.
        if (!diet.contains("nut-free")) {
            diet.add("nut-free")
        }
        avoidIterator.remove()
    }
    // Words already accounted for by mentions, filter vocabulary or cuisine names are kept out of
    // the title text.
    val knownSet: HashSet<String> = HashSet()
    for (mention: IngRef in draft.have) {
        addWordVariants(knownSet, mention.name)
        addWordVariants(knownSet, mention.original)
    }
    for (mention: IngRef in draft.avoid) {
        addWordVariants(knownSet, mention.name)
        addWordVariants(knownSet, mention.original)
    }
    knownSet.addAll(knownWords)
    for (key: String in cuisineSynonyms.keys) {
        knownSet.addAll(IngredientNormalizer.tokenize(key))
    }
    val titleWords: ArrayList<String> = ArrayList()
    // Title words come from the normalized query. A word must appear in the catalog's title
    // vocabulary by its singular form, but it is kept as typed and in order.
    for (word: String in IngredientNormalizer.tokenize(query)) {
        if (!Regex("^\\d").containsMatchIn(word) && !stopWords.contains(word) && !foreignStopWords.contains(word) &&
            !knownSet.contains(word) && !knownSet.contains(IngredientNormalizer.singularize(word))) {
            val stem: String = IngredientNormalizer.singularize(word)
            if (catalog.hasTitleToken(stem)) {
                titleWords.add(word)
            }
        }
    }
    draft.titleHint = titleWords.joinToString(" ")
    val dishMatch: MatchResult? = Regex("\\b(stir fry|fried rice|fried chicken|grilled cheese|roast chicken|baked potato|ice cream|sweet potato|pan seared)\\b").find(query)
    if (dishMatch != null) {
        val dish: String = dishMatch.groupValues[1]
        // The dish phrase is appended, and repeated words are then dropped keeping the first.
        // Title "chicken" plus dish "fried chicken" gives "chicken fried".
        draft.titleHint = (draft.titleHint + " " + dish).split(" ").filter { it.length > 0 }.distinct().joinToString(" ")
        // The dish name is not a cooking method or taste request of its own.
        methods.removeAll { method -> methodPatterns.any { it.first == method && it.second.containsMatchIn(dish) } }
        flavor.removeAll { taste -> tastePatterns.any { it.first == taste.dim && it.third.containsMatchIn(dish) } }
    }
    // Set only when the user speaks about themselves or someone close and also names a diet or an
    // allergy.
    if (Regex("\\b(i am|i'm|im|we are|we're|were|my (?:wife|husband|partner|son|daughter|kid|kids|friend|mom|dad|mother|father|boyfriend|girlfriend|family|guest|guests)(?: is| are)?|i can'?t eat|i cannot eat|i don'?t eat|i do not eat|allergic|on a|following a|i follow)\\b").containsMatchIn(query) &&
        (diet.isNotEmpty() || query.contains("allerg"))) {
        draft.sticky = true
    }
    // Must run last, because detectIntents reads every field set above. topIntent is null when no
    // intent fires.
    draft.acts = detectIntents(draft, query)
    draft.act = draft.acts.firstOrNull()?.type
    return draft
}

/**
 * Priority order: explicit number, then ordinal, then descriptive scoring of shown recipes, then
 * pronoun fallback to the current recipe. Returns null when nothing points at a recipe.
 */
fun resolveRef(draft: Frame, state: BrainState, catalog: ChefKnowledge): String? {
    val cuisines: ArrayList<String> = draft.cuisine
    val currentId: String? = state.focus
    var shownIds: List<String> = state.list
    if (shownIds.isEmpty()) {
        // With no list of shown recipes, the current recipe alone acts as the list, so "the first
        // one" resolves to it.
        shownIds = if (currentId != null) listOf(currentId) else emptyList()
    }
    val number: Int? = draft.refs.byNumber
    if (number != null) {
        // Numbers are 1-based. An out-of-range number falls through to the ordinal rules.
        val id: String? = shownIds.getOrNull(number - 1)
        if (id != null) {
            return id
        }
    }
    val ordinal: Int? = draft.refs.ordinal
    if (ordinal != null) {
        if (ordinal == -1) {
            // With an ordinal of -1 ("last", "bottom") this returns directly and yields null on an
            // empty list rather than falling through.
            return shownIds.lastOrNull()
        }
        val id: String? = shownIds.getOrNull(ordinal - 1)
        if (id != null) {
            return id
        }
    }
    // This runs on draft.q, so phrases like "The spicy one" also trigger scoring without
    // pointsAtOne.
    if (draft.refs.demonstr || Regex("\\bthe (?:\\w+ )?one\\b").containsMatchIn(draft.q)) {
        // Score each shown recipe by how well it fits what the message describes.
        var bestId: String? = null
        var bestScore: Double = 0.0
        for (id: String in shownIds) {
            val recipe: CatalogRecipe? = catalog.byId[id]
            val profile = if (recipe != null) catalog.feats[id] else null
            if (recipe != null && profile != null) {
                // Weights: 2 per wanted ingredient found, 2 for a named cuisine, 1.5 per satisfied
                // diet, 1 for fitting the time limit, 1.5 for spicy when spicier was asked, and 3
                // for a title hit. Two matched ingredients plus the cuisine give 6.
                var score: Double = 0.0
                for (mention: IngRef in draft.have) {
                    for (ingredient in profile.units) {
                        if (ChefKnowledge.unitMatches(ingredient, mention.stems)) {
                            score += 2
                            break
                        }
                    }
                }
                if (cuisines.isNotEmpty() && cuisines.contains(recipe.recipe.cuisine)) {
                    score += 2
                }
                for (wantedDiet: String in draft.diet) {
                    if (profile.diet[wantedDiet] == true) {
                        score += 1.5
                    }
                }
                val maxMinutes: Int? = draft.time?.max
                if (maxMinutes != null) {
                    val totalMinutes: Int? = profile.minutes
                    if (totalMinutes != null && totalMinutes <= maxMinutes) {
                        score += 1
                    }
                }
                if (draft.flavor.any { it.dim == "spicy" && it.dir > 0 }) {
                    if (profile.spicy) {
                        score += 1.5
                    }
                }
                if (draft.titleHint.length > 0) {
                    if (IngredientNormalizer.normalize(recipe.recipe.title).contains(draft.titleHint)) {
                        score += 3
                    }
                }
                // The score must be strictly greater, so the earliest shown recipe wins ties. A
                // recipe scoring zero is never picked, and the lookup falls through to the pronoun
                // rules.
                if (score > bestScore) {
                    bestId = id
                    bestScore = score
                }
            }
        }
        if (bestId != null) {
            return bestId
        }
    }
    val refs: Refs = draft.refs
    if (!refs.pronoun && !refs.demonstr && !refs.same) {
        return null
    }
    // A pronoun prefers the current recipe, then the first shown one.
    if (currentId == null) {
        return shownIds.firstOrNull()
    }
    return currentId
}

/** A turn worded as a follow-up ("only vegetarian", "make it quicker") rather than a new request. */
fun looksLikeRefinement(f: Frame): Boolean = !f.newSearch && followUpPattern.containsMatchIn(f.q)

/**
 * What a relax turn asks to drop: "all", "diet:<diet>", "avoid:<key>", "have:<key>" or a slot
 * name. A turn that names nothing clears everything.
 */
fun relaxTarget(f: Frame): String = when {
    Regex("\\b(all|everything|start over|reset)\\b").containsMatchIn(f.q) -> "all"
    f.diet.isNotEmpty() -> "diet:" + f.diet[0]
    f.avoid.isNotEmpty() -> "avoid:" + f.avoid[0].key()
    f.have.isNotEmpty() -> "have:" + f.have[0].key()
    f.cuisine.isNotEmpty() || Regex("\\bcuisines?\\b").containsMatchIn(f.q) -> "cuisine"
    f.meals.isNotEmpty() -> "meal"
    f.time != null || Regex("\\b(time|minutes?|hours?)\\b").containsMatchIn(f.q) -> "time"
    f.difficulty != null -> "difficulty"
    f.methods.isNotEmpty() -> "method"
    f.flavor.isNotEmpty() -> "flavor"
    f.macros.isNotEmpty() -> "macros"
    f.occasion.isNotEmpty() -> "occasion"
    else -> "all"
}

/** The constraints without what [relaxTarget] named. */
fun relaxConstraint(c: Constraints, target: String): Constraints = when {
    target == "all" -> Constraints()
    target.startsWith("diet:") -> c.copy(diet = c.diet.filter { "diet:$it" != target })
    target.startsWith("avoid:") -> c.copy(avoid = c.avoid.filter { "avoid:${it.key()}" != target })
    target.startsWith("have:") -> c.copy(have = c.have.filter { "have:${it.key()}" != target })
    target == "cuisine" -> c.copy(cuisine = emptyList(), cuisineLabel = "")
    target == "meal" -> c.copy(meals = emptyList())
    target == "time" -> c.copy(time = null)
    target == "difficulty" -> c.copy(difficulty = null)
    target == "method" -> c.copy(methods = emptyList())
    target == "flavor" -> c.copy(flavor = emptyList())
    target == "macros" -> c.copy(macros = emptyList())
    target == "occasion" -> c.copy(occasion = emptyList())
    else -> c
}
}
