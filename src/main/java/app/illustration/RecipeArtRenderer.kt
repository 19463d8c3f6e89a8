/*
 * Renders recipe tiles and ingredient-swap tiles into new ARGB bitmaps by mapping a 500×368 design
 * space onto the requested pixel size. renderRecipe tests lowercased recipe text against the
 * keyword tables below to choose a dish layout, a tint and up to seven ingredient glyph kinds.
 * renderSubstitute chooses glyphs for an ingredient and for its best-ranked substitute. Both
 * functions draw the background and vessels straight onto the output, paint the food into an
 * offscreen layer, then composite a blurred shadow and that layer in device pixels. Every random
 * choice comes from one generator, seeded by the slug or swap key and read in a fixed order, so
 * adding or removing a draw shifts every later position.
 */
package app.illustration

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import com.torleria.nativeapp.art.PlateRng as SeededRandom
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.data.SubDbEntry
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Draws catalog tiles for recipes and for ingredient swaps. A recipe tile shows an
 * enamel background, a small cookbook page, a plate or bowl with the dish and its
 * ingredient glyphs, and a fork and knife. A swap tile shows two bowls with the
 * original and the substitute, joined by an arrow.
 *
 * Drawing runs in a fixed 500×368 design space so shapes keep their
 * relative size regardless of the actual destination rect.
 */
internal object RecipeArtRenderer {

    /**
     * Word-bounded keyword sets tested against the lowercased search text. Some words appear in
     * two sets, such as ramen in soup and noodle or congee in soup and rice; the order of the when
     * in renderRecipe decides which set wins.
     */
    private val soupPattern = Regex("\\b(soup|stew|chowder|bisque|chili con|broth bowl|ramen|pho|congee|dal|curry|laksa)\\b")
    private val pizzaPattern = Regex("\\b(pizza|flatbread|pide|lahmacun)\\b")
    private val noodlePattern = Regex("\\b(spaghetti|pasta|noodle|linguine|fettuccine|penne|macaroni|udon|rigatoni|lasagna|vermicelli|tagliatelle|orzo|ramen)\\b")
    private val ricePattern = Regex("\\b(rice|risotto|biryani|pilaf|paella|congee|sushi)\\b")
    private val breadPattern = Regex("\\b(tortilla|pita|bread|naan|bun|roti|wrap|taco|burger|sandwich|toast|pancake|waffle|crepe|simit|gozleme|bazlama|pogaca|pisi)\\b")

    /**
     * Broth colours for soup dishes, scanned in list order, and the first regex found anywhere in
     * the search text wins. So "tomato pumpkin soup" takes the tomato entry, which is listed
     * earlier. The patterns have no word boundaries, so "beet" also hits "beetroot".
     */
    private val soupTints = listOf(
        Regex("beet") to 0xFFA8243Fu.toInt(),
        Regex("tomato|marinara") to 0xFFD9482Bu.toInt(),
        Regex("pumpkin|squash|carrot|sweet potato|lentil|turmeric|curry|masala") to 0xFFE8922Fu.toInt(),
        Regex("spinach|pea\\b|peas\\b|herb|broccoli|kale|zucchini|basil|green") to 0xFF86B85Au.toInt(),
        Regex("black bean|bean") to 0xFF6B4330u.toInt(),
        Regex("coconut") to 0xFFF2E0AEu.toInt(),
        Regex("mushroom|potato|cauliflower|cream|chowder|corn") to 0xFFE9D6AAu.toInt(),
        Regex("miso") to 0xFFD9B36Bu.toInt()
    )

    /**
     * Sauce tint used by the noodle, pizza and plain layouts. The first hit in list order wins, so
     * "beef in tomato sauce" takes the tomato entry even though beef appears in a later entry.
     * With no hit, dishTintFallback is used.
     */
    private val dishTints = listOf(
        Regex("tomato|marinara|arrabbiata") to 0xFFD9482Bu.toInt(),
        Regex("pesto|basil|spinach|herb") to 0xFF6EA64Fu.toInt(),
        Regex("soy|hoisin|teriyaki|oyster|miso|beef") to 0xFF6B3F2Au.toInt(),
        Regex("curry|turmeric|masala|saffron") to 0xFFE8A02Fu.toInt(),
        Regex("cream|alfredo|carbonara|cheese|egg") to 0xFFF6E6B4u.toInt()
    )

    private val dishTintFallback = 0xFFE9C46Fu.toInt()

    /**
     * Maps ingredient names to glyphs: a pattern, a shape name handled by drawIngredientShape,
     * base and accent colours, and a count. The first matching spec wins, so specific entries sit
     * before general ones: "cherry tomato" before "tomato", "red onion" before "onion", "sweet
     * potato" before "potato", "black bean" before "bean", and "eggplant" before "\begg". For
     * "grains" the count is the number of kernels per glyph; for other shapes it is how many
     * copies a recipe tile places.
     */
    private val ingredientSpecs = listOf(
        spec("cherry tomato|grape tomato", "slice", 0xFFD63A1F, 0xFFF26A4C, 4),
        spec("tomato", "slice", 0xFFD63A1F, 0xFFF26A4C, 3),
        spec("bell pepper|capsicum", "strip", 0xFFE0392B, 0xFFF4685A, 4),
        spec("jalape|chili|chile|serrano|habanero", "strip", 0xFF2F8A3A, 0xFF6CBD5C, 3),
        spec("lemon(?!grass)", "wedge", 0xFFF4CF2E, 0xFFFFF3A8, 2),
        spec("lime", "wedge", 0xFF6FBB3D, 0xFFDCF2A8, 2),
        spec("orange|grapefruit", "wedge", 0xFFF08A1A, 0xFFFFC873, 2),
        spec("avocado", "cap", 0xFF4A8A34, 0xFFD7E88A, 2),
        spec("cucumber|zucchini|courgette", "slice", 0xFF4F9A4A, 0xFFD7EFB0, 4),
        spec("scallion|green onion|chive|leek", "strip", 0xFF3F9D46, 0xFFD8F0B4, 5),
        spec("red onion|shallot", "ring", 0xFFA63A7A, 0xFFE8B4D4, 3),
        spec("onion", "ring", 0xFFE8DCC0, 0xFFFFF8E8, 3),
        spec("garlic", "cube", 0xFFF2E9D2, 0xFFFFFAF0, 3),
        spec("ginger", "cube", 0xFFE4C27A, 0xFFF5E0A8, 3),
        spec(
            "basil|cilantro|coriander|parsley|mint|dill|spinach|kale|arugula|lettuce|herb|thyme|rosemary|sage|chard|leaves|watercress|bok choy|cabbage|napa",
            "leaf", 0xFF2F8A46, 0xFF1D5F33, 5
        ),
        spec("broccoli", "cap", 0xFF2F8A3A, 0xFF6DBB5E, 3),
        spec("cauliflower", "cap", 0xFFEFE8D2, 0xFFFFFBE9, 3),
        spec("mushroom|shiitake|cremini|portobello", "cap", 0xFFC9A47A, 0xFFECD7B4, 3),
        spec("eggplant|aubergine", "slice", 0xFF5B2A66, 0xFFA56BB2, 3),
        spec("carrot", "slice", 0xFFEE7A1C, 0xFFFFB866, 4),
        spec("sweet potato|squash|pumpkin", "cube", 0xFFE27A2C, 0xFFF8B36E, 4),
        spec("potato", "cube", 0xFFE8C872, 0xFFFBE8AA, 4),
        spec("corn(?!starch|meal|flour| ?tortilla)", "grains", 0xFFF6C62E, 0xFFFFE27A, 22),
        spec("\\bpeas?\\b|edamame|green bean", "grains", 0xFF5DB04A, 0xFF9BD27C, 14),
        spec("bean sprout|noodle|vermicelli", "strip", 0xFFF3E6B8, 0xFFFFF7DA, 5),
        spec("black bean", "grains", 0xFF2B1F1E, 0xFF52403C, 14),
        spec("bean|lentil|chickpea|garbanzo", "grains", 0xFFC9893C, 0xFFE3B56A, 14),
        spec("rice|quinoa|couscous|bulgur|freekeh|orzo", "grains", 0xFFFFFDF2, 0xFFE8DCB4, 16),
        spec("sesame|poppy|seeds?", "grains", 0xFFFFF3D0, 0xFFD9C188, 14),
        spec("peanut|almond|walnut|cashew|pecan|nut", "chunk", 0xFFC28A4A, 0xFFE0B574, 4),
        spec("shrimp|prawn", "shrimp", 0xFFF2705A, 0xFFFFB09A, 3),
        spec("salmon|tuna|cod|fish|snapper|halibut|tilapia|trout", "chunk", 0xFFF08C6B, 0xFFFFC1A3, 3),
        spec("chicken|turkey|duck", "chunk", 0xFFD9A45E, 0xFFF2CF94, 4),
        spec("beef|steak|brisket|sirloin|chuck|lamb|meatball|veal|kofte|kebab", "chunk", 0xFF7A3B2A, 0xFFA8604A, 4),
        spec("pork|ham|sausage|sucuk|chorizo|bacon|pepperoni|prosciutto|pastirma", "chunk", 0xFFD98A6A, 0xFFF4B99E, 4),
        spec("\\begg", "egg", 0xFFFFFFFF, 0xFFF5B50E, 2),
        spec("tofu|paneer|queso|feta|mozzarella|cheese|parmesan|halloumi", "cube", 0xFFF6E3A0, 0xFFFFF6CC, 4),
        spec("apple|pear|peach|mango|pineapple|banana", "slice", 0xFFE8B83A, 0xFFFFF0A0, 3),
        spec("strawberr|raspberr|cherr|cranberr|pomegranate", "ring", 0xFFC4284F, 0xFFF08AA6, 5),
        spec("blueberr|blackberr|grape|olive|caper", "grains", 0xFF3A4D9C, 0xFF6C80C8, 9),
        spec("chocolate|cocoa", "cube", 0xFF4A2A1C, 0xFF7A4A30, 3),
        spec("tortilla|pita|naan|bread|bun", "cube", 0xFFE2B872, 0xFFF3D9A2, 2),
        spec("lemongrass|bamboo", "strip", 0xFFB9C97A, 0xFFE6EFB4, 3)
    )

    /**
     * Pantry items, checked before ingredientSpecs in renderRecipe, so a hit drops the whole line.
     * "olive oil" is dropped by "oil" although "olive" has a spec, and "thyme" is dropped although
     * the leaf spec lists it. The lookbehind keeps "garlic cloves" but drops a bare "cloves". The
     * anchored alternative drops only a bare pepper name, so "bell pepper" still reaches its spec.
     */
    private val stopwordPattern = Regex(
        "\\b(salt|water|oil|vinegar|sugar|flour|baking (powder|soda)|yeast|stock|broth|butter|ghee|milk|cream|vanilla|honey|sauce|paste|wine|beer|mirin|cornstarch|starch|extract|syrup|powder|garam|cumin|turmeric|paprika|cinnamon|nutmeg|oregano|thyme|bay|seasoning|zest|juice|ketchup|mustard|mayo|mayonnaise|breadcrumbs|msg|(?<!garlic )cloves?|cardamom|saffron|coriander|sriracha|gochujang|harissa|miso|tahini|worcestershire|soy|peppercorns?|cayenne)\\b|^(black |white |ground )?pepper$|pepper flakes",
        RegexOption.IGNORE_CASE
    )

    /**
     * Every coordinate in this object is in this design space; the 250 and 184 used throughout the
     * drawing code are its centre.
     */
    private const val W = 500f
    private const val H = 368f
    /**
     * The golden angle in radians. Stepping each item by this angle, while the radius grows with
     * the square root of the index, spreads glyphs evenly without rings or gaps.
     */
    private const val GOLDEN_ANGLE = 2.39996323

    /**
     * Turns the 0xFF-prefixed Long literals into Int ARGB values. toInt keeps the low 32 bits, so
     * the alpha byte lands in the sign bit.
     */
    private fun spec(pattern: String, shape: String, colorA: Long, colorB: Long, count: Int) =
        IngredientSpec(Regex(pattern), shape, colorA.toInt(), colorB.toInt(), count)

    /**
     * Returns a bitmap of max(1, widthPx) by max(1, heightPx) pixels, so zero or negative sizes
     * give a 1×1 tile.
     */
    fun renderRecipe(recipe: CatalogRecipe, widthPx: Int, heightPx: Int): Bitmap {
        val w = max(1, widthPx)
        val h = max(1, heightPx)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Map the fixed 500×368 design space to the destination rect (aspect fill).
        val scale = max(w / W, h / H)
        canvas.translate((w - W * scale) / 2f, (h - H * scale) / 2f)
        canvas.scale(scale, scale)

        val fam = recipe.family
        // All random draws in this tile come from this one generator, in program order, starting
        // from the recipe slug.
        val rng = SeededRandom(recipe.slug)
        val titleText = recipe.recipe.title.orEmpty()
        val category = recipe.recipe.category.orEmpty().lowercase()
        // The leading space and the " | " separator keep ingredient names apart, so a
        // word-boundary pattern cannot join the end of one name to the start of the next; the
        // title follows the ingredients.
        val searchText = buildString {
            append(" ")
            append(recipe.recipe.ingredients.orEmpty().joinToString(" | ") { it.name.orEmpty().lowercase() })
            append(" ")
            append(titleText.lowercase())
        }

        drawBackground(canvas, fam)

        // Dish-shape resolution. Category first so a recipe categorized "soup"/"salad"
        // reads correctly even when its title/ingredients are generic. Soups and
        // salads get a bowl, everything else a plate.
        val dish = when {
            // Example: "Shoyu Ramen" with category "main" hits soupPattern here before
            // noodlePattern is tried, so it gets a bowl and broth. The categories "salad" and
            // "dessert" win only when no soup word is present.
            category == "soup" || soupPattern.containsMatchIn(searchText) -> "soup"
            category == "salad" -> "salad"
            category == "dessert" -> "sweet"
            pizzaPattern.containsMatchIn(searchText) -> "pizza"
            noodlePattern.containsMatchIn(searchText) -> "noodle"
            ricePattern.containsMatchIn(searchText) -> "rice"
            breadPattern.containsMatchIn(searchText) -> "bread"
            else -> "plain"
        }
        // The vessel is drawn straight onto the main canvas, not the food layer, so it stays out
        // of the food shadow and keeps its own offset oval shadow.
        val isBowl = dish == "soup" || dish == "salad"
        drawBowl(canvas, 250f, isBowl, fam, 142f)

        // Pick ingredient layers from the ingredient list, skipping pantry staples.
        // Limit to the first 7 distinct shape/colour kinds in input order.
        val layers = mutableListOf<IngredientSpec>()
        val seenLayers = mutableSetOf<String>()
        for (raw in recipe.recipe.ingredients.orEmpty()) {
            val cleaned = raw.name.orEmpty().lowercase()
            if (cleaned.isEmpty()) continue
            // The stopword test runs on the whole name, so "chicken stock" is skipped entirely
            // rather than drawn as chicken.
            if (stopwordPattern.containsMatchIn(cleaned)) continue
            // Names with no matching spec are skipped without any trace; the first matching spec
            // decides the glyph.
            val match = ingredientSpecs.firstOrNull { it.pattern.containsMatchIn(cleaned) } ?: continue
            // The key is the shape plus colorA in signed decimal, so two specs that share both
            // collapse: "tomato" after "cherry tomatoes" adds nothing because both use slice with
            // the same base colour.
            val key = "${match.shape}${match.colorA}"
            if (key in seenLayers) continue
            seenLayers += key
            layers += match
            // At most 7 kinds are kept; later ingredients are ignored even when they would add a
            // new kind.
            if (layers.size >= 7) break
        }

        // Dish tint from keywords in the ingredients and title, with a fallback.
        val dishTint = dishTints.firstOrNull { (re, _) -> re.containsMatchIn(searchText) }?.second
            ?: dishTintFallback

        // Draw the food into its own layer so one soft drop shadow can sit under
        // the whole composite toward bottom-right, with the crisp layer on top.
        val userMatrix = canvas.matrix
        // mapRadius(1) gives the device pixels per design unit (1.3587 in the example above). Blur
        // and shadow offset are scaled by it because they are applied later in device pixels. The
        // 0.01 floor keeps the factor positive.
        val devScale = userMatrix.mapRadius(1f).let { if (it < 0.01f) 0.01f else it }
        // A full-size device-pixel layer that takes the main canvas transform. Food can then be
        // drawn in design units and composited one to one under an identity matrix.
        val foodLayer = Bitmap.createBitmap(
            max(1, canvas.width), max(1, canvas.height), Bitmap.Config.ARGB_8888
        )
        val foodCanvas = Canvas(foodLayer)
        foodCanvas.matrix = userMatrix

        when (dish) {
            "soup" -> {
                // The broth falls back to a fixed colour when no soupTints entry matches.
                val broth = soupTints.firstOrNull { (re, _) -> re.containsMatchIn(searchText) }?.second
                    ?: 0xFFE6B04Au.toInt()
                foodCanvas.drawCircle(250f, 184f, 100f, fillPaint(broth, 1f))
                // With these points arcThrough centres near (251,184), as worked out in its
                // example, so the steam stroke curves inside the broth's upper-left edge.
                val steam = Path().apply {
                    moveTo(250f - 88, 184f - 22)
                    arcThrough(this, 250f - 88, 184f - 22, 92f, 250f + 20, 184f - 90)
                }
                foodCanvas.drawPath(steam, strokePaint(7f, 0.32f, 0xFFFFFFFF.toInt()))
                // Nine bubbles between 20 and 86 units from the centre; each bubble uses three
                // draws.
                repeat(9) {
                    val a = rng.next() * Math.PI * 2
                    val rr = 20 + rng.next() * 66
                    val sx = 250f + (cos(a) * rr).toFloat()
                    val sy = 184f + (sin(a) * rr).toFloat()
                    val sr = 2.5f + (rng.next() * 4).toFloat()
                    foodCanvas.drawCircle(sx, sy, sr, fillPaint(0xFFFFFFFF.toInt(), 0.28f))
                }
            }
            "noodle" -> {
                // Sauce disc and tomato garnish share the dish tint; the twirled
                // noodles stay cream-coloured.
                foodCanvas.drawCircle(250f, 184f + 4, 86f, fillPaint(dishTint, 0.28f))
                val noodles = intArrayOf(0xFFF1D27C.toInt(), 0xFFE8C25E.toInt(), 0xFFF6DD98.toInt())
                // Each strand is a quadratic curve. It starts at radius r1 and angle a, bends
                // through a control point 1.9 to 2.9 radians further round at radius r2, and ends
                // 3.7 radians round at radius r1+24. Strand colours cycle through the three
                // entries by index.
                repeat(13) { k ->
                    val a = rng.next() * 2 * Math.PI
                    val r1 = 22 + rng.next() * 38
                    val r2 = 40 + rng.next() * 52
                    val ex = 250f + (cos(a) * r1).toFloat()
                    val ey = 184f + (sin(a) * r1).toFloat()
                    val ca = a + 1.9 + rng.next()
                    val cxp = 250f + (cos(ca) * r2).toFloat()
                    val cyp = 184f + (sin(ca) * r2).toFloat()
                    val fx = 250f + (cos(a + 3.7) * (r1 + 24)).toFloat()
                    val fy = 184f + (sin(a + 3.7) * (r1 + 24)).toFloat()
                    val noodle = Path().apply {
                        moveTo(ex, ey)
                        quadTo(cxp, cyp, fx, fy)
                    }
                    // (next*3).toInt() gives 0, 1 or 2 while next() stays below 1, so strokes are
                    // 7, 8 or 9 units wide.
                    foodCanvas.drawPath(noodle, strokePaint(((rng.next() * 3).toInt() + 7).toFloat(), 1f, noodles[k % noodles.size]))
                }
                // Tomato garnish in the middle of the noodle ring.
                foodCanvas.drawCircle(250f + 8, 184f - 6, 30f, fillPaint(dishTint, 0.8f))
                foodCanvas.drawCircle(250f + 2, 184f - 12, 12f, fillPaint(0xFFFFFFFF.toInt(), 0.18f))
            }
            "rice" -> {
                // White mound with tiny elongated grains.
                val cx = 250f - 6
                val cy = 184f + 2
                foodCanvas.drawOval(rectAround(cx, cy, 84f, 74f), fillPaint(0xFFFBF5E2.toInt(), 1f))
                val grainFill = fillPaint(0xFFFFFDF4.toInt(), 1f)
                val grainRim = strokePaint(0.8f, 1f, 0xFFE8DCB4.toInt())
                repeat(70) {
                    val a = rng.next() * Math.PI * 2
                    // The square root of a uniform draw spreads grains evenly by area over radius
                    // 72 instead of bunching them at the centre. x is stretched by 1.1 and y by
                    // 0.96 to follow the 84 by 74 mound.
                    val r = sqrt(rng.next()) * 72
                    val gx = (cx + cos(a) * r * 1.1).toFloat()
                    val gy = (cy + sin(a) * r * 0.96).toFloat()
                    val rot = (rng.next() * 180).toInt().toFloat()
                    // save and restore isolate each grain's rotation, so turns do not add up
                    // across iterations.
                    foodCanvas.save(); foodCanvas.rotate(rot, gx, gy)
                    val g = rectAround(gx, gy, 5.5f, 2.4f)
                    foodCanvas.drawOval(g, grainFill)
                    foodCanvas.drawOval(g, grainRim)
                    foodCanvas.restore()
                }
            }
            "pizza" -> {
                foodCanvas.drawCircle(250f, 184f, 104f, fillPaint(0xFFD9A55Au.toInt(), 1f))
                // When no dishTints entry matched, the pizza uses its own fixed sauce colour
                // instead of the generic fallback.
                foodCanvas.drawCircle(250f, 184f, 90f, fillPaint(if (dishTint != dishTintFallback) dishTint else 0xFFD9482B.toInt(), 1f))
                repeat(16) {
                    // Sixteen blobs lie up to 78 units out with an even area spread, each with
                    // radius 11 to 19. Each blob uses 4 draws here plus the 8 inside drawBlob.
                    val a = rng.next() * Math.PI * 2
                    val rr = sqrt(rng.next()) * 78
                    val bx = 250f + (cos(a) * rr).toFloat()
                    val by = 184f + (sin(a) * rr).toFloat()
                    val br = 11 + rng.next() * 8
                    drawBlob(foodCanvas, bx, by, br.toFloat(), rng, 0xFFFFF3C4u.toInt(), 0xFFFFFBE6u.toInt())
                }
            }
            "bread" -> {
                // A corn or tortilla mention anywhere in the text switches both discs to the other
                // colour pair.
                val isCorn = searchText.contains("corn") || searchText.contains("tortilla")
                val outerColor = if (isCorn) 0xFFE8C779.toInt() else 0xFFE0B36Au.toInt()
                val innerColor = if (isCorn) 0xFFF4DC9D.toInt() else 0xFFF1D08Fu.toInt()
                // Two overlapping discs, offset down-left and up-right, each with a 10-unit outer
                // ring around an inner fill. The second disc is drawn last, so it sits on top.
                foodCanvas.drawCircle(250f - 14, 184f + 10, 76f, fillPaint(outerColor, 1f))
                foodCanvas.drawCircle(250f - 14, 184f + 10, 66f, fillPaint(innerColor, 1f))
                foodCanvas.drawCircle(250f + 22, 184f - 12, 76f, fillPaint(outerColor, 1f))
                foodCanvas.drawCircle(250f + 22, 184f - 12, 66f, fillPaint(innerColor, 1f))
                // seeds/spots on the top flatbread
                repeat(10) {
                    // Offsets span ±41.6 in x and ±38.4 in y around the top disc's centre
                    // (272,172).
                    val dx = (rng.next() * 104 - 52) * 0.8
                    val dy = (rng.next() * 96 - 48) * 0.8
                    val sx = (250f + 22 + dx).toFloat()
                    val sy = (184f - 12 + dy).toFloat()
                    foodCanvas.drawCircle(sx, sy, (2 + rng.next() * 3).toFloat(), fillPaint(0xFFB98336.toInt(), 0.5f))
                }
            }
            "salad" -> {
                val leaves = intArrayOf(
                    0xFF2F8A46u.toInt(), 0xFF4FA85Au.toInt(), 0xFF86C46Bu.toInt(), 0xFF1F6B3Au.toInt(), 0xFFA8D889u.toInt()
                )
                val garnishInk = 0xFF1F5A2Au.toInt()
                // A pale disc of radius 92 under 15 leaves. Leaves are placed 12 to 82 units out,
                // sized 30 to 46 and turned freely, and their colours cycle by index.
                foodCanvas.drawCircle(250f, 184f, 92f, fillPaint(0xFF6FB866u.toInt(), 0.35f))
                repeat(15) { k ->
                    val a = rng.next() * Math.PI * 2
                    val rr = 12 + rng.next() * 70
                    val lx = 250f + (cos(a) * rr).toFloat()
                    val ly = 184f + (sin(a) * rr).toFloat()
                    val sz = 30 + rng.next() * 16
                    val ang = rng.next() * 360
                    drawLeafShape(foodCanvas, lx, ly, sz.toFloat(), ang.toFloat(), leaves[k % leaves.size], garnishInk)
                }
            }
            "sweet" -> {
                // isChocolate switches the cake, crumb and frosting colours together.
                val isChocolate = searchText.contains("chocolate") || searchText.contains("cocoa") || searchText.contains("brownie")
                foodCanvas.drawCircle(250f, 184f, 88f, fillPaint(if (isChocolate) 0xFF5A2F1E.toInt() else 0xFFE8B872.toInt(), 1f))
                foodCanvas.drawCircle(250f, 184f, 76f, fillPaint(if (isChocolate) 0xFF7A4730.toInt() else 0xFFF5D59C.toInt(), 1f))
                // frosting drip
                val drip = Path().apply {
                    moveTo(250f - 70, 184f - 10)
                    rQuadTo(14f, -52f, 70f, -58f)
                    rQuadTo(58f, 4f, 72f, 54f)
                    rQuadTo(-22f, 22f, -44f, -4f)
                    rQuadTo(-22f, 26f, -48f, 4f)
                    rQuadTo(-26f, 20f, -50f, 4f)
                    close()
                }
                foodCanvas.drawPath(drip, fillPaint(if (isChocolate) 0xFFFBE3EA.toInt() else 0xFFFFF7E0.toInt(), 1f))
                val sprinkle = intArrayOf(0xFFE04A74.toInt(), 0xFFF5B50E.toInt(), 0xFF3D9142.toInt(), 0xFF2B57B3.toInt())
                // Sprinkles sit in an ellipse 52 wide and 31.2 tall, centred 20 units above the
                // middle. Each one is a 9 by 3.4 rounded bar anchored at its top-left corner and
                // rotated about that corner.
                repeat(14) { k ->
                    val a = rng.next() * Math.PI * 2
                    val rr = sqrt(rng.next()) * 52
                    val sx = (250f + cos(a) * rr).toFloat()
                    val sy = (184f - 20 + sin(a) * rr * 0.6).toFloat()
                    val ang = (rng.next() * 180).toInt()
                    foodCanvas.save(); foodCanvas.rotate(ang.toFloat(), sx, sy)
                    foodCanvas.drawRoundRect(RectF(sx, sy, sx + 9f, sy + 3.4f), 1.7f, 1.7f, fillPaint(sprinkle[k % sprinkle.size], 1f))
                    foodCanvas.restore()
                }
            }
            else -> {
                // Plain dishes get two soft overlapping ovals in the dish tint, which the
                // ingredient glyphs or fallback blobs then cover.
                val tint = dishTint
                foodCanvas.drawOval(rectAround(250f + 2, 184f + 6, 88f, 78f), fillPaint(tint, 0.38f))
                foodCanvas.drawOval(rectAround(250f - 10, 184f - 8, 54f, 44f), fillPaint(tint, 0.32f))
            }
        }

        // Main ingredients: food-shaped tokens fill the vessel/plate.
        if (layers.isEmpty()) {
            // With no recognised ingredients, only a plain dish gets the two fallback blobs; other
            // dishes keep just their base food.
            if (dish == "plain") {
                drawBlob(foodCanvas, 250f, 184f, 34f, rng, 0xFFD9A45Eu.toInt(), 0xFFF2CF94u.toInt())
                drawBlob(foodCanvas, 250f + 40, 184f + 22, 22f, rng, 0xFFD9A45Eu.toInt(), 0xFFF2CF94u.toInt())
            }
        } else {
            val expanded = mutableListOf<IngredientSpec>()
            for (layer in layers) {
                // A grains glyph already draws a scattered cluster, so it gets one copy; other
                // shapes place count copies. Soups halve this, rounding up: 5 becomes 3, 2 becomes
                // 1, and 1 stays 1.
                var n = if (layer.shape == "grains") 1 else layer.count
                if (dish == "soup") n = max(1, ceil(n / 2.0).toInt())
                repeat(n) { expanded += layer }
            }
            // Fisher-Yates shuffle with our SeededRandom for deterministic order.
            for (i in expanded.size - 1 downTo 1) {
                // Fisher-Yates swaps each position i with a j in 0..i, which stays in range only
                // while next() returns values below 1. The shuffle mixes kinds so copies of one
                // kind are not neighbours on the spiral.
                val j = floor(rng.next() * (i + 1)).toInt()
                val tmp = expanded[i]; expanded[i] = expanded[j]; expanded[j] = tmp
            }
            // On rice dishes, items with the rice spec's base colour are removed so rice grains
            // are not drawn over the rice mound. If that leaves nothing, nothing more is drawn.
            val items = if (dish == "rice") expanded.filter { it.colorA != 0xFFFFFDF2u.toInt() } else expanded
            if (items.isNotEmpty()) {
                val total = max(1, items.size)
                val clusterRadius = if (dish == "soup") 66.0 else if (dish == "plain") 92.0 else 86.0
                // Glyphs shrink as their number grows. 4 items give 150/2 × 0.86 = 64.5, clamped
                // to 38; 36 items give 21.5; 64 items give 16.1, raised to 19. Up to 11 items keep
                // the full 38.
                val elementSize = max(19.0, min(38.0, 150.0 / sqrt(total.toDouble()) * 0.86))
                val baseAngle = rng.next() * Math.PI * 2
                items.forEachIndexed { index, layer ->
                    val radial = clusterRadius * sqrt((index + 0.5) / total)
                    val theta = baseAngle + index * GOLDEN_ANGLE + (rng.next() - 0.5) * 0.5
                    val px = (250f + cos(theta) * radial).toFloat()
                    val py = (184f + sin(theta) * radial).toFloat()
                    // Each glyph's size is scaled by a factor from 0.85 to 1.2.
                    val widthMul = 0.85 + rng.next() * 0.35
                    val tilt = (rng.next() * 360).toFloat()
                    drawIngredientShape(
                        foodCanvas, layer.shape, px, py, (widthMul * elementSize).toFloat(), tilt,
                        layer.colorA, layer.colorB, rng, layer.count
                    )
                }
            }
        }

        // Apply one soft drop shadow to the composite, tinted with the family's
        // deep colour.
        val shadowPaint = Paint().apply { maskFilter = BlurMaskFilter(max(0.5f, 4.4f * devScale), BlurMaskFilter.Blur.NORMAL) }
        val offset = IntArray(2)
        // extractAlpha returns an alpha-only bitmap blurred past the layer's edges. It writes that
        // bitmap's top-left shift into offset, which may be negative, and adding the shift puts
        // the shadow back under the shapes.
        val foodAlpha = foodLayer.extractAlpha(shadowPaint, offset)
        canvas.save()
        // The identity matrix inside save and restore draws both bitmaps pixel for pixel; restore
        // brings back the design-space transform for the cutlery.
        canvas.matrix = Matrix()
        // An alpha-only bitmap is drawn with the paint's colour, so the shadow takes the family's
        // deep colour at 30% of its alpha.
        canvas.drawBitmap(foodAlpha, 1.5f * devScale + offset[0], 3f * devScale + offset[1], Paint().apply { color = withAlpha(fam.deep, 0.30f) })
        canvas.drawBitmap(foodLayer, 0f, 0f, null)
        canvas.restore()
        // Both bitmaps are recycled only after they have been drawn; their pixels remain in bmp.
        foodAlpha.recycle()
        foodLayer.recycle()

        // Cutlery: a fork on the left and a knife on the right, each with a small
        // random tilt and the same soft shadow as the food layer.
        val handRotation = (rng.next() * 6 - 8).toFloat()
        val handTilt = (5.0 - rng.next() * 5.0).toFloat()
        val handMatrix = canvas.matrix
        // After the restore above, the canvas again holds the design transform, so handScale
        // matches devScale.
        val handScale = handMatrix.mapRadius(1f).let { if (it < 0.01f) 0.01f else it }
        val handLayer = Bitmap.createBitmap(
            max(1, canvas.width), max(1, canvas.height), Bitmap.Config.ARGB_8888
        )
        val handCanvas = Canvas(handLayer)
        handCanvas.matrix = handMatrix
        handCanvas.save()
        // The left piece is placed at (52,66) and turned about that point; its parts below use
        // local coordinates.
        handCanvas.translate(52f, 66f)
        handCanvas.rotate(handRotation, 0f, 0f)
        // The next three paths are parallel 4.5-unit bars running from y 0 to 52, centred near x
        // -10, 0 and 10.
        val fingers = Path().apply {
            addRoundRect(RectF(-12f, 0f, -7.5f, 52f), 2.2f, 2.2f, Path.Direction.CW)
        }
        drawGradientPath(handCanvas, fingers)
        val thumb = Path().apply {
            addRoundRect(RectF(-2.2f, 0f, 2.3f, 52f), 2.2f, 2.2f, Path.Direction.CW)
        }
        drawGradientPath(handCanvas, thumb)
        val palm = Path().apply {
            addRoundRect(RectF(7.5f, 0f, 12f, 52f), 2.2f, 2.2f, Path.Direction.CW)
        }
        drawGradientPath(handCanvas, palm)
        // Joins the three bars from y 46 down to a rounded point near y 78.
        val cuff = Path().apply {
            moveTo(-12f, 46f); rLineTo(24f, 0f); rLineTo(0f, 8f)
            rCubicTo(0f, 14f, -8f, 18f, -12f, 24f)
            rCubicTo(-4f, -6f, -12f, -10f, -12f, -24f)
            close()
        }
        drawGradientPath(handCanvas, cuff)
        // A bar 10 units wide at y 74 that narrows to 7 units at y 244. The arcTo appends a half
        // circle through (0,247.5) to round the end, and close returns to the start.
        val sauce = Path().apply {
            moveTo(-5f, 74f); rLineTo(10f, 0f); rLineTo(-1.5f, 170f)
            arcTo(RectF(-3.5f, 240.5f, 3.5f, 247.5f), 0f, 180f)
            close()
        }
        drawGradientPath(handCanvas, sauce)
        handCanvas.restore()

        handCanvas.save()
        // The right piece is placed at (452,70) and turned by handTilt.
        handCanvas.translate(452f, 70f)
        handCanvas.rotate(handTilt, 0f, 0f)
        val bristles = Path().apply {
            // A curved edge bowing out to about x 11 over 156 units, against a straight left edge
            // at x -9.
            moveTo(-9f, 0f)
            cubicTo(9f, 12f, 11f, 84f, 5f, 156f)
            lineTo(-9f, 156f)
            close()
        }
        drawGradientPath(handCanvas, bristles)
        val handle = Path().apply {
            // A 14-unit handle from y 154 to 244, with a half-circle end of radius 7 centred at
            // (-2,244).
            moveTo(-9f, 154f); rLineTo(14f, 0f); rLineTo(0f, 90f)
            arcTo(RectF(-9f, 237f, 5f, 251f), 0f, 180f)
            close()
        }
        drawGradientPath(handCanvas, handle)
        handCanvas.restore()
        // Same shadow compositing as the food layer, with its own blur scaled by handScale.
        val handShadow = Paint().apply { maskFilter = BlurMaskFilter(max(0.5f, 4.4f * handScale), BlurMaskFilter.Blur.NORMAL) }
        val handOffset = IntArray(2)
        val handAlpha = handLayer.extractAlpha(handShadow, handOffset)
        canvas.save()
        canvas.matrix = Matrix()
        canvas.drawBitmap(handAlpha, 1.5f * handScale + handOffset[0], 3f * handScale + handOffset[1], Paint().apply { color = withAlpha(fam.deep, 0.30f) })
        canvas.drawBitmap(handLayer, 0f, 0f, null)
        canvas.restore()
        handAlpha.recycle()
        handLayer.recycle()

        return bmp
    }

    /**
     * Builds a swap tile with the same aspect-fill mapping as renderRecipe; the key is the
     * original ingredient, and its slug seeds the random draws.
     */
    fun renderSubstitute(key: String, entry: SubDbEntry, widthPx: Int, heightPx: Int): Bitmap {
        val w = max(1, widthPx)
        val h = max(1, heightPx)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Map the fixed 500×368 design space to the destination rect (aspect fill).
        val scale = max(w / W, h / H)
        canvas.translate((w - W * scale) / 2f, (h - H * scale) / 2f)
        canvas.scale(scale, scale)

        // The family comes from the entry's category, so tile colours follow the category rather
        // than the key.
        val fam = KitchenCatalog.familyForSub(entry.category)
        val rng = SeededRandom("swap-" + KitchenCatalog.slugify(key))
        drawBackground(canvas, fam)
        val original = key.lowercase()

        // The best-ranked substitute goes in the right bowl; a blank or missing
        // name falls back to the original ingredient.
        val rank = mapOf("drop-in" to 0, "minor" to 1, "compromise" to 2, "science" to 3)
        // sortedBy is stable, so list order decides among equal ranks, and confidences missing
        // from the map sort last. Example: [compromise "A", drop-in "B"] gives "B". An empty list
        // gives null, and the right bowl repeats the original.
        val best = entry.substitutes.sortedBy { rank[it.confidence] ?: Int.MAX_VALUE }.firstOrNull()
        val swap = (best?.name?.takeUnless { it.isBlank() } ?: original).lowercase()

        // Two bowls of radius 98, centred at x 150 and 350.
        drawBowl(canvas, 150f, true, fam, 98f)
        drawBowl(canvas, 350f, true, fam, 98f)

        val userMatrix = canvas.matrix
        val devScale = userMatrix.mapRadius(1f).let { if (it < 0.01f) 0.01f else it }
        val foodLayer = Bitmap.createBitmap(
            max(1, canvas.width), max(1, canvas.height), Bitmap.Config.ARGB_8888
        )
        val foodCanvas = Canvas(foodLayer)
        foodCanvas.matrix = userMatrix
        // Both clusters share rng, so the right cluster's layout depends on how many draws the
        // left one used.
        drawIngredientCluster(foodCanvas, 150f, original, rng)
        drawIngredientCluster(foodCanvas, 350f, swap, rng)

        // Same shadow compositing as in renderRecipe.
        val shadowPaint = Paint().apply { maskFilter = BlurMaskFilter(max(0.5f, 4.4f * devScale), BlurMaskFilter.Blur.NORMAL) }
        val offset = IntArray(2)
        val foodAlpha = foodLayer.extractAlpha(shadowPaint, offset)
        canvas.save()
        canvas.matrix = Matrix()
        canvas.drawBitmap(foodAlpha, 1.5f * devScale + offset[0], 3f * devScale + offset[1], Paint().apply { color = withAlpha(fam.deep, 0.30f) })
        canvas.drawBitmap(foodLayer, 0f, 0f, null)
        canvas.restore()
        foodAlpha.recycle()
        foodLayer.recycle()

        // Arrow from the original to the substitute.
        val arrowPaint = strokePaint(7f, 1f, 0xFFFFFFFF.toInt())
        val arc = Path().apply {
            moveTo(214f, 96f)
            cubicTo(236f, 62f, 264f, 62f, 286f, 96f)
        }
        canvas.drawPath(arc, arrowPaint)
        val head = Path().apply {
            moveTo(270f, 88f)
            lineTo(288f, 98f)
            lineTo(272f, 112f)
        }
        canvas.drawPath(head, arrowPaint)

        return bmp
    }

    // ---- background + plate ----------------------------------------------

    private fun drawBackground(c: Canvas, fam: EnamelFamily) {
        // A solid family fill comes first; the spotlight and the page are translucent layers over
        // it.
        c.drawRect(0f, 0f, W, H, Paint().apply { color = fam.solid })
        // Large radial spotlight, squashed vertically into an ellipse.
        val grad = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Scaling the shader's local matrix by 0.736 in y (equal to H/W) moves its centre from
            // y 230 to about 169 and squashes the 350 radius to 257.6 vertically, matching the
            // tile's proportions.
            val mat = Matrix(); mat.setScale(1f, 0.736f)
            // The gradient runs from the tint at 55% at the centre to the deep colour at 30% at
            // the radius, and CLAMP holds the deep colour beyond it.
            shader = RadialGradient(
                250f, 230f, 350f,
                intArrayOf(withAlpha(fam.tint, 0.55f), withAlpha(fam.deep, 0.30f)),
                null, Shader.TileMode.CLAMP
            ).apply { setLocalMatrix(mat) }
        }
        c.drawRect(0f, 0f, W, H, grad)

        // Small tilted cookbook page on the left.
        c.save()
        // The page and its two lines turn -6 degrees about (70,200); save and restore keep the
        // turn from reaching later drawing.
        c.rotate(-6f, 70f, 200f)
        c.drawRoundRect(RectF(14f, 40f, 126f, 290f), 6f, 6f, fillPaint(0xFFFFFFFF.toInt(), 0.16f))
        val lines = strokePaint(2f, 0.14f, 0xFFFFFFFF.toInt()).apply { strokeCap = Paint.Cap.BUTT }
        c.drawLine(14f, 118f, 126f, 118f, lines)
        c.drawLine(14f, 124f, 126f, 124f, lines)
        c.restore()
    }

    // ---- dish primitives (draw into the fixed design space) ---------------

    private fun drawBowl(c: Canvas, cx: Float, isBowl: Boolean, fam: EnamelFamily, radius: Float) {
        // An offset oval shadow, 6 right and 12 down and slightly wider than tall, drawn first so
        // the basin covers most of it.
        c.drawOval(rectAround(cx + 6, 184f + 12, radius + 3, radius - 1), fillPaint(fam.deep, 0.38f))
        val basin = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The gradient centre sits at (cx-0.2r, 184-0.32r) with radius 1.5r, which puts the
            // lightest spot up and to the left. For r = 142 that is (cx-28.4, 138.6) with radius
            // 213.
            shader = RadialGradient(
                cx - radius + radius * 0.8f, 184f - radius + radius * 0.68f, radius * 1.5f,
                0xFFFFFFFF.toInt(), 0xFFE9EEEC.toInt(), Shader.TileMode.CLAMP
            )
        }
        c.drawCircle(cx, 184f, radius, basin)
        c.drawCircle(cx, 184f, radius - 1, strokePaint(1.5f, 1f, 0xFFD4DCDA.toInt()))
        // Bowls get wider, deeper rings (0.86r and 0.8r) than plates (0.8r and 0.745r).
        if (isBowl) {
            c.drawCircle(cx, 184f, radius * 0.86f, fillPaint(0xFFE3E9E7.toInt(), 1f))
            c.drawCircle(cx, 184f, radius * 0.8f, fillPaint(0xFFF3F6F5.toInt(), 1f))
        } else {
            c.drawCircle(cx, 184f, radius * 0.8f, fillPaint(0xFFE9EEEC.toInt(), 1f))
            c.drawCircle(cx, 184f, radius * 0.745f, fillPaint(0xFFFBFCFB.toInt(), 1f))
        }
        // A white highlight arc on the upper left, between two points about 0.87r from the centre,
        // with radius 0.88r.
        val gap = Path().apply {
            moveTo(cx - radius * 0.8f, 184f - radius * 0.34f)
            arcThrough(this, cx - radius * 0.8f, 184f - radius * 0.34f, radius * 0.88f, cx - radius * 0.34f, 184f - radius * 0.8f)
        }
        c.drawPath(gap, strokePaint(5f, 0.9f, 0xFFFFFFFF.toInt()))
    }

    // ---- ingredient shapes ------------------------------------------------

    private fun drawIngredientCluster(c: Canvas, cx: Float, ingredientName: String, rng: SeededRandom) {
        // Spec matches take precedence over the butter, dairy, liquid and powder groups below,
        // except for a milk, oil or vinegar, which the dairy and liquid groups draw. Those groups
        // are tried in order, and the first that matches draws and returns.
        var spec = ingredientSpecs.firstOrNull { it.pattern.containsMatchIn(ingredientName) }
            ?.takeUnless { Regex("\\b(milk|oil|vinegar)\\b").containsMatchIn(ingredientName) }
        // Examples: "almond milk" matches the almond spec, but the milk check resets it, so it
        // lands in the dairy group. "olive oil" likewise goes to the liquid group. "peanut butter"
        // keeps the peanut spec because only milk, oil and vinegar reset it.
        if (spec == null) {
            // The lookahead keeps "buttermilk" out of the butter block, so it reaches the dairy
            // group.
            if (ingredientName.contains(Regex("butter(?!milk)|margarine|shortening|ghee"))) {
                c.save(); c.rotate(-8f, cx, 184f)
                c.drawRoundRect(RectF(cx - 38, 184f - 22, cx + 38, 184f + 22), 7f, 7f, fillPaint(0xFFF7DC7A.toInt(), 1f))
                c.drawRoundRect(RectF(cx - 38, 184f - 22, cx + 38, 184f - 8), 7f, 7f, fillPaint(0xFFFFF0A8.toInt(), 1f))
                c.restore(); return
            }
            if (ingredientName.contains(Regex("milk|cream|yogurt|buttermilk|half|mascarpone|sour|kefir|coconut milk|oat|almond milk|soy milk"))) {
                c.drawCircle(cx, 184f, 56f, fillPaint(0xFFFFFDF4u.toInt(), 1f))
                c.drawCircle(cx - 14, 184f - 16, 14f, fillPaint(0xFFFFFFFF.toInt(), 0.9f))
                return
            }
            if (ingredientName.contains(Regex("oil|vinegar|juice|wine|stock|broth|beer|sauce|syrup|honey|molasses|sriracha|mustard|mayo|ketchup"))) {
                c.drawCircle(cx, 184f, 51.8f, fillPaint(0xFFE8A826u.toInt(), 1f))
                c.drawCircle(cx - 16, 184f - 18, 12f, fillPaint(0xFFFFFFFF.toInt(), 0.35f))
                return
            }
            if (ingredientName.contains(Regex("sugar|flour|starch|salt|powder|soda|yeast|cocoa|spice|cinnamon|paprika|pepper|cumin|nutmeg|cayenne|garam"))) {
                // Names from this shorter list get the darker powder tint; sugar, flour, salt and
                // the rest get the pale one.
                val tint = if (ingredientName.contains(Regex("cocoa|cinnamon|paprika|cayenne|garam|cumin")))
                    0xFFB8602Au.toInt() else 0xFFFBF6EC.toInt()
                val mound = Path().apply {
                    moveTo(cx - 52, 184f + 28)
                    quadTo(cx, 184f - 62, cx + 52, 184f + 28)
                    close()
                }
                c.drawPath(mound, fillPaint(tint, 1f))
                val scoop = Path().apply {
                    moveTo(cx - 30, 184f + 12); quadTo(cx, 184f - 40, cx + 30, 184f + 12)
                }
                c.drawPath(scoop, strokePaint(5f, 0.5f, 0xFFFFFFFF.toInt()))
                return
            }
            // Names no group matches get a generic chunk spec, so every name draws something.
            spec = IngredientSpec(Regex("x"), "chunk", 0xFFD9A45Eu.toInt(), 0xFFF2CF94u.toInt(), 5)
        }
        val shape = spec.shape
        // A grains glyph draws its own 6 to 12 kernels, so it is called once. Other shapes take 3
        // to 6 copies: a leaf count of 5 stays 5, and a wedge count of 2 becomes 3.
        val count = if (shape == "grains") 1 else max(3, min(6, spec.count))
        val baseAngle = rng.next() * 6.28
        repeat(count) { index ->
            val radial = (70f - 22) * sqrt((index + 0.5) / count)
            val theta = baseAngle + index * GOLDEN_ANGLE
            // Sizes run from 25 to 32.
            val size = 25 + rng.next() * 7
            val tilt = (rng.next() * 360).toFloat()
            val px = (cx + cos(theta) * radial).toFloat()
            val py = (184f + sin(theta) * radial).toFloat()
            drawIngredientShape(c, shape, px, py, size.toFloat(), tilt, spec.colorA, spec.colorB, rng, spec.count)
        }
    }

    /**
     * Draws one glyph centred at (x,y) in the current canvas space. size sets every dimension and
     * angle the turn; count is read only by "grains". "chunk" and unknown shape names draw a blob,
     * and each case that transforms the canvas wraps the change in save and restore.
     */
    private fun drawIngredientShape(
        c: Canvas, shape: String, x: Float, y: Float, size: Float, angle: Float,
        baseColor: Int, accentColor: Int, rng: SeededRandom, count: Int
    ) {
        // Rotations snap to whole degrees.
        val turn = angle.toInt().toFloat()
        when (shape) {
            "cube" -> {
                // A rounded square 0.9 × size wide, with a translucent accent band over its top
                // 42%, inset 2 units from the left and top edges.
                val side = size * 0.9f
                c.save(); c.translate(x, y); c.rotate(turn, 0f, 0f)
                c.drawRoundRect(RectF(-side / 2, -side / 2, side / 2, side / 2), side * 0.22f, side * 0.22f, fillPaint(baseColor, 1f))
                val inset = -side / 2 + 2
                c.drawRoundRect(
                    RectF(inset, inset, side - 4 + inset, side * 0.42f + inset),
                    side * 0.18f, side * 0.18f, fillPaint(accentColor, 0.75f)
                )
                c.restore()
            }
            "chunk" -> drawBlob(c, x, y, size * 0.8f, rng, baseColor, accentColor)
            "strip" -> {
                // Both arcs are built in place and then turned about (x,y): a thick arc 1.4 × size
                // wide, with a thin arc following it slightly above.
                c.save(); c.rotate(turn, x, y)
                c.drawPath(Path().apply { moveTo(x - size * 0.7f, y); rQuadTo(size * 0.7f, -size * 0.8f, size * 1.4f, 0f) }, strokePaint(size * 0.3f, 1f, baseColor))
                c.drawPath(Path().apply { moveTo(x - size * 0.5f, y - 2); rQuadTo(size * 0.5f, -size * 0.55f, size, 0f) }, strokePaint(size * 0.08f, 0.7f, accentColor))
                c.restore()
            }
            "slice" -> {
                // An outer band 0.12 × size wide around an accent disc. Five seed ovals sit 72
                // degrees apart at 0.24 × size from the centre, and each is turned so its long
                // axis points outward.
                c.drawCircle(x, y, size * 0.62f, fillPaint(baseColor, 1f))
                c.drawCircle(x, y, size * 0.5f, fillPaint(accentColor, 1f))
                repeat(5) { index ->
                    val theta = Math.toRadians((angle + index * 72).toDouble())
                    val dx = (x + cos(theta) * size * 0.24).toFloat()
                    val dy = (y + sin(theta) * size * 0.24).toFloat()
                    c.save(); c.rotate((angle + index * 72 + 90).toInt().toFloat(), dx, dy)
                    c.drawOval(rectAround(dx, dy, size * 0.07f, size * 0.11f), fillPaint(baseColor, 0.55f))
                    c.restore()
                }
            }
            "ring" -> {
                // Two stroked circles of the same radius: a thick base band 0.2 × size wide with a
                // thin accent line along its middle.
                c.drawCircle(x, y, size * 0.5f, strokePaint(size * 0.2f, 1f, baseColor).apply { strokeCap = Paint.Cap.BUTT })
                c.drawCircle(x, y, size * 0.5f, strokePaint(size * 0.06f, 1f, accentColor).apply { strokeCap = Paint.Cap.BUTT })
            }
            "wedge" -> {
                c.save(); c.translate(x, y); c.rotate(turn, 0f, 0f)
                // The lower half of a disc of radius 0.72 × size: Android measures angles
                // clockwise from +x, so a -180 sweep from 180 passes 90, the bottom. An accent
                // half disc of 0.58 × size is raised 1 unit, and three segment lines run down from
                // the centre.
                val r = size * 0.72f
                c.drawPath(Path().apply { moveTo(-r, 0f); arcTo(RectF(-r, -r, r, r), 180f, -180f); close() }, fillPaint(baseColor, 1f))
                val rim = size * 0.58f
                c.drawPath(Path().apply { moveTo(-rim, -1f); arcTo(RectF(-rim, -rim - 1, rim, rim - 1), 180f, -180f); close() }, fillPaint(accentColor, 1f))
                c.drawLine(0f, 0f, 0f, size * 0.55f, strokePaint(1.6f, 0.6f, baseColor).apply { strokeCap = Paint.Cap.BUTT })
                c.drawLine(-size * 0.3f, 0f, -size * 0.4f, size * 0.38f, strokePaint(1.6f, 0.6f, baseColor).apply { strokeCap = Paint.Cap.BUTT })
                c.drawLine(size * 0.3f, 0f, size * 0.4f, size * 0.38f, strokePaint(1.6f, 0.6f, baseColor).apply { strokeCap = Paint.Cap.BUTT })
                c.restore()
            }
            "grains" -> { // corn kernels / peas / rice / seeds
                // The kernel count is clamped to 6..12, so corn's 22 becomes 12 and blueberry's 9
                // stays 9. Kernels scatter within 1.15 × size, evenly by area, and every third
                // kernel uses the accent colour.
                val n = max(6, min(12, count))
                repeat(n) { k ->
                    val a2 = rng.next() * Math.PI * 2
                    val rr = sqrt(rng.next()) * size * 1.15
                    val gx = (x + cos(a2) * rr).toFloat()
                    val gy = (y + sin(a2) * rr).toFloat()
                    val rot = (rng.next() * 180).toInt().toFloat()
                    c.save(); c.rotate(rot, gx, gy)
                    c.drawOval(rectAround(gx, gy, size * 0.17f, size * 0.12f), fillPaint(if (k % 3 != 0) baseColor else accentColor, 1f))
                    c.restore()
                }
            }
            "leaf" -> drawLeafShape(c, x, y, size * 1.5f, angle, baseColor, accentColor)
            "shrimp" -> {
                c.save(); c.translate(x, y); c.rotate(turn, 0f, 0f)
                // The body is one thick arched stroke, so the round cap from strokePaint rounds
                // both ends; three short accent marks cross its back.
                c.drawPath(Path().apply { moveTo(-size * 0.6f, size * 0.1f); cubicTo(-size * 0.6f, -size * 0.7f, size * 0.6f, -size * 0.7f, size * 0.6f, size * 0.1f) }, strokePaint(size * 0.42f, 1f, baseColor))
                val ink = strokePaint(2.2f, 1f, accentColor)
                c.drawLine(-size * 0.3f, -size * 0.28f, -size * 0.3f, -size * 0.08f, ink)
                c.drawLine(0f, -size * 0.38f, 0f, -size * 0.18f, ink)
                c.drawLine(size * 0.3f, -size * 0.28f, size * 0.3f, -size * 0.08f, ink)
                c.restore()
            }
            "cap" -> { // broccoli / mushroom
                c.save(); c.translate(x, y); c.rotate(turn, 0f, 0f)
                // A dome closed across its base, with a smaller translucent accent dome inside it.
                c.drawPath(Path().apply { moveTo(-size * 0.7f, size * 0.28f); cubicTo(-size * 0.8f, -size * 0.6f, size * 0.8f, -size * 0.6f, size * 0.7f, size * 0.28f); close() }, fillPaint(baseColor, 1f))
                c.drawPath(Path().apply { moveTo(-size * 0.46f, size * 0.2f); cubicTo(-size * 0.5f, -size * 0.3f, size * 0.5f, -size * 0.3f, size * 0.46f, size * 0.2f); close() }, fillPaint(accentColor, 0.7f))
                c.restore()
            }
            "egg" -> {
                c.save(); c.translate(x, y); c.rotate(turn, 0f, 0f)
                // The white outline is filled, then stroked with the same path, followed by a yolk
                // circle and a small highlight.
                c.drawPath(Path().apply {
                    moveTo(-size * 0.8f, 0f)
                    cubicTo(-size * 0.8f, -size * 0.8f, size * 0.5f, -size * 0.95f, size * 0.8f, -size * 0.1f)
                    cubicTo(size * 0.95f, size * 0.7f, -size * 0.4f, size * 0.9f, -size * 0.8f, 0f)
                    close()
                }, fillPaint(0xFFFFFFFF.toInt(), 1f))
                c.drawPath(Path().apply {
                    moveTo(-size * 0.8f, 0f)
                    cubicTo(-size * 0.8f, -size * 0.8f, size * 0.5f, -size * 0.95f, size * 0.8f, -size * 0.1f)
                    cubicTo(size * 0.95f, size * 0.7f, -size * 0.4f, size * 0.9f, -size * 0.8f, 0f)
                    close()
                }, strokePaint(1.5f, 1f, 0xFFE9ECEA.toInt()))
                c.drawCircle(size * 0.02f, -size * 0.02f, size * 0.34f, fillPaint(accentColor, 1f))
                c.drawCircle(-size * 0.08f, -size * 0.12f, size * 0.1f, fillPaint(0xFFFFFFFF.toInt(), 0.5f))
                c.restore()
            }
            else -> drawBlob(c, x, y, size * 0.8f, rng, baseColor, accentColor)
        }
    }

    /**
     * A leaf whose length equals size and whose half width is 0.34 × size, built from two mirrored
     * cubics running tip to tip, with a midrib slightly shorter than the leaf. Its turn snaps to
     * whole degrees.
     */
    private fun drawLeafShape(c: Canvas, x: Float, y: Float, size: Float, angle: Float, baseColor: Int, accentColor: Int) {
        val lengthHalf = size / 2
        val widthHalf = size * 0.34f
        c.save(); c.translate(x, y); c.rotate(angle.toInt().toFloat(), 0f, 0f)
        val leaf = Path().apply {
            moveTo(0f, -lengthHalf)
            cubicTo(widthHalf * 1.5f, -lengthHalf * 0.5f, widthHalf * 1.3f, lengthHalf * 0.6f, 0f, lengthHalf)
            cubicTo(-widthHalf * 1.3f, lengthHalf * 0.6f, -widthHalf * 1.5f, -lengthHalf * 0.5f, 0f, -lengthHalf)
            close()
        }
        c.drawPath(leaf, fillPaint(baseColor, 1f))
        c.drawLine(0f, -lengthHalf * 0.85f, 0f, lengthHalf * 0.9f, strokePaint(1.6f, 0.55f, accentColor))
        c.restore()
    }

    // ---- shared primitives ------------------------------------------------

    private fun drawBlob(c: Canvas, x: Float, y: Float, radius: Float, rng: SeededRandom, baseColor: Int, accentColor: Int) {
        val steps = 8
        val xs = FloatArray(steps); val ys = FloatArray(steps)
        for (i in 0 until steps) {
            val t = i.toDouble() / steps
            val angle = t * Math.PI * 2
            val r = radius * (0.8 + rng.next() * 0.32)
            xs[i] = (x + cos(angle) * r).toFloat()
            ys[i] = (y + sin(angle) * r * 0.88).toFloat()
        }
        val path = Path().apply {
            // Starting at the midpoint between the last and first points lets the loop end exactly
            // where it began, since j wraps to 0 on the last step.
            moveTo((xs[0] + xs[steps - 1]) / 2f, (ys[0] + ys[steps - 1]) / 2f)
            for (i in 0 until steps) {
                val j = (i + 1) % steps
                quadTo(xs[i], ys[i], (xs[i] + xs[j]) / 2f, (ys[i] + ys[j]) / 2f)
            }
            close()
        }
        c.drawPath(path, fillPaint(baseColor, 1f))
        // The outline colour scales each channel of the base colour to 78% and comes out opaque,
        // because Color.rgb sets full alpha.
        val edge = Color.rgb(
            (Color.red(baseColor) * 0.78f).toInt(), (Color.green(baseColor) * 0.78f).toInt(), (Color.blue(baseColor) * 0.78f).toInt()
        )
        c.drawPath(path, strokePaint(1.4f, 1f, edge))
        // A translucent accent highlight, offset up and to the left of the centre.
        c.drawOval(rectAround(x - radius * 0.18f, y - radius * 0.2f, radius * 0.46f, radius * 0.3f), fillPaint(accentColor, 0.7f))
    }

    /**
     * Fills a path with a horizontal gradient across its own bounds, lightest at 45% of the width,
     * then adds a 1-unit outline. The bounds are in the path's local coordinates, and the canvas
     * transform applies to the shader too, so the shading follows each part after the turn.
     */
    private fun drawGradientPath(c: Canvas, path: Path) {
        val bounds = RectF(); path.computeBounds(bounds, true)
        val grad = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                bounds.left, 0f, bounds.right, 0f,
                intArrayOf(0xFFC9D1D0.toInt(), 0xFFF7F9F9u.toInt(), 0xFFB9C3C2u.toInt()),
                floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP
            )
        }
        c.drawPath(path, grad)
        val edge = strokePaint(1f, 1f, 0xFFAEB9B8.toInt()).apply { strokeCap = Paint.Cap.BUTT }
        c.drawPath(path, edge)
    }

    /**
     * Builds a rect from a centre and half extents; every oval in this object uses it.
     */
    private fun rectAround(cx: Float, cy: Float, halfW: Float, halfH: Float) = RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH)

    /**
     * Stroke paints default to round caps and joins, which some callers switch to BUTT. alpha
     * multiplies the colour's own alpha through withAlpha.
     */
    private fun strokePaint(width: Float, alpha: Float, color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = width; strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND; this.color = withAlpha(color, alpha)
    }

    private fun fillPaint(color: Int, alpha: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL; this.color = withAlpha(color, alpha)
    }

    /**
     * Scales the existing alpha byte by the clamped factor and truncates: an opaque colour at 0.28
     * gives 255 × 0.28 = 71.4, so 71. ushr reads the top byte without sign extension.
     */
    private fun withAlpha(color: Int, alpha: Float): Int {
        val a = (alpha.coerceIn(0f, 1f) * ((color ushr 24) and 0xFF)).toInt()
        return (color and 0x00FFFFFF) or (a shl 24)
    }

    // Appends a circular arc with radius at least r from the start point to the
    // end point, with its centre on the left of the chord, swept clockwise.
    private fun arcThrough(path: Path, startX: Float, startY: Float, r: Float, endX: Float, endY: Float) {
        // Worked example from the soup steam: start (162,162), end (270,94), r 92. The half chord
        // is (54,-34), length 63.8, and moving sqrt(92² − 4072) = 66.3 along the perpendicular
        // gives a centre near (251.3,184.1). The start angle is about -166°, the end about -78°,
        // and the sweep about 88°.
        val halfChordX = (endX - startX) / 2.0; val halfChordY = (endY - startY) / 2.0
        val d2 = halfChordX * halfChordX + halfChordY * halfChordY
        // When r is shorter than half the chord, the radius becomes half the chord and the centre
        // falls on the chord midpoint, giving a half circle. max(0, ...) keeps a rounding-negative
        // discriminant at zero.
        val radius = max(r.toDouble(), sqrt(d2))
        val disc = max(0.0, radius * radius - d2); val sqrtDisc = sqrt(disc)
        val chordMidX = (startX + endX) / 2.0; val chordMidY = (startY + endY) / 2.0
        // The floor on dist avoids division by zero when start equals end; both angles then match
        // and the sweep is 0.
        val dist = max(sqrt(d2), 1e-6)
        val cx = chordMidX - halfChordY / dist * (sqrtDisc * 1); val cy = chordMidY + halfChordX / dist * (sqrtDisc * 1)
        val a0 = Math.toDegrees(atan2(startY - cy, startX - cx))
        val a1 = Math.toDegrees(atan2(endY - cy, endX - cx))
        // delta is brought into 0..360 so arcTo always sweeps with a positive angle, which runs
        // clockwise on screen. arcTo joins from the path's current point with a line, so callers
        // move to the start first.
        var delta = a1 - a0; if (delta < 0) delta += 360.0
        path.arcTo(RectF((cx - radius).toFloat(), (cy - radius).toFloat(), (cx + radius).toFloat(), (cy + radius).toFloat()), a0.toFloat(), delta.toFloat())
    }
}
