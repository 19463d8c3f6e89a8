/*
 * Draws a repeatable enamel-plate illustration into a new bitmap, either for a recipe or for an
 * ingredient beside its substitute. Each public entry creates the bitmap and sets a cover-fit
 * transform onto a 500×368 view box. The draw routine then paints back to front: the frame, one or
 * two plates, a shadowed layer holding the dish and its ingredient glyphs, and, for recipes only,
 * shadowed cutlery. Ordered regex tables, first hit wins, turn the lowercased ingredient names and
 * title into a dish kind, a sauce or broth colour and up to seven glyph rules. All variation comes
 * from a single PlateRng per image, seeded from the slug or swap key and read in a fixed call
 * order, so reordering any draw call changes every image.
 */
package com.torleria.nativeapp.art

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader

import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.data.Substitute

import java.util.Locale

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Enamel-plate illustration engine. Draws a stylized dish on a plate onto a
 * Canvas: dish-aware styling, ingredient recognition (food-specific glyphs),
 * and a composite drop-shadow.
 *
 * All shapes are authored on a 500×368 view box and rendered **scaled to
 * fill** the target, cropping any aspect mismatch.
 *
 * Each shadowed element renders into a scratch bitmap, gets its silhouette
 * blurred into a soft shadow, then composites. Decorative marks use a seeded
 * generator (see [PlateRng]) so styling is deterministic.
 */
object PlateArt {
    // ── Geometry / color constants ─────────────────────────────────────
    const val VIEW_W = 500f
    /**
     * Every drawing coordinate below is in this 500×368 space; render() maps it to pixels, and
     * frame() squashes its gradient by 368/500 = 0.736 to match.
     */
    const val VIEW_H = 368f

    /** Recognizers — first-match-wins, ordered. */
    private val RE_SOUP = Regex("\\b(soup|stew|chowder|bisque|chili con|broth bowl|ramen|pho|congee|dal|curry|laksa)\\b")
    private val RE_PIZZA = Regex("\\b(pizza|flatbread)\\b")
    /**
     * "ramen" also appears in RE_SOUP, and baseKind tests soup first, so a ramen title is drawn as
     * soup and never as noodles.
     */
    private val RE_NOODLE = Regex("\\b(spaghetti|pasta|noodle|linguine|fettuccine|penne|macaroni|udon|rigatoni|lasagna|vermicelli|tagliatelle|orzo|ramen)\\b")
    /**
     * "congee" overlaps RE_SOUP the same way, so soup claims it first.
     */
    private val RE_RICE = Regex("\\b(rice|risotto|biryani|pilaf|paella|congee|sushi)\\b")
    /**
     * Matches whole words only: "bun" and "burger bun" match, but "buns" has no word boundary
     * after "bun" and does not.
     */
    private val RE_BREAD = Regex("\\b(tortilla|pita|bread|naan|bun|roti|wrap|taco|burger|sandwich|toast|pancake|waffle|crepe)\\b")

    /** soup broth color — first regex that matches the corpus, in order. */
    private val SOUP_COLORS: List<Pair<Regex, Int>> = listOf(
        Regex("beet") to 4289209407L.toInt(),
        Regex("tomato|marinara") to 4292429867L.toInt(),
        Regex("pumpkin|squash|carrot|sweet potato|lentil|turmeric|curry|masala") to 4293431855L.toInt(),
        Regex("spinach|pea\\b|peas\\b|herb|broccoli|kale|zucchini|basil|green") to 4287019098L.toInt(),
        Regex("black bean|bean") to 4285219632L.toInt(),
        Regex("coconut") to 4294107310L.toInt(),
        Regex("mushroom|potato|cauliflower|cream|chowder|corn") to 4293514922L.toInt(),
        Regex("miso") to 4292457323L.toInt(),
    )

    /** sauce / filling color — first regex that matches the corpus, in order. */
    private val SAUCE_COLORS: List<Pair<Regex, Int>> = listOf(
        Regex("tomato|marinara|arrabbiata") to 4292429867L.toInt(),
        Regex("pesto|basil|spinach|herb") to 4285441615L.toInt(),
        Regex("soy|hoisin|teriyaki|oyster|miso|beef") to 4285218602L.toInt(),
        Regex("curry|turmeric|masala|saffron") to 4293435439L.toInt(),
        Regex("cream|alfredo|carbonara|cheese|egg") to 4294370996L.toInt(),
    )

    /** default sauce colour when nothing in the corpus matches */
    private const val DEFAULT_SAUCE = -1457041

    // ── Ingredient → glyph rules (regex matched in order; first hit wins) ──
    private class Rule(
        val re: Regex,
        val glyph: String,
        val c1: Int,
        val c2: Int,
        val n: Int,
    )

    /**
     * Order decides the glyph, with specific patterns ahead of general ones. "cherry tomato" gets
     * n=4 before plain "tomato" gets 3, "sweet potato" is matched before "potato", "green onion"
     * becomes a strip before "onion" becomes a ring, and "eggplant" is caught by its slice rule
     * before "\begg" is tried. For most glyphs n is the copy count; for "grains" it is the cluster
     * size passed to glyph().
     */
    private val RULES: List<Rule> = listOf(
        rule("cherry tomato|grape tomato", "slice", 4292229663L, 4294077004L, 4),
        rule("tomato", "slice", 4292229663L, 4294077004L, 3),
        rule("bell pepper|capsicum", "strip", 4292884779L, 4294207578L, 4),
        rule("jalape|chili|chile|serrano|habanero", "strip", 4281305658L, 4285316444L, 3),
        rule("lemon(?!grass)", "wedge", 4294233902L, 4294964136L, 2),
        rule("lime", "wedge", 4285512509L, 4292670120L, 2),
        rule("orange|grapefruit", "wedge", 4293954074L, 4294953075L, 2),
        rule("avocado", "cap", 4283075124L, 4292339850L, 2),
        rule("cucumber|zucchini|courgette", "slice", 4283406922L, 4292341680L, 4),
        rule("scallion|green onion|chive|leek", "strip", 4282359110L, 4292407476L, 5),
        rule("red onion|shallot", "ring", 4289084026L, 4293440724L, 3),
        rule("onion", "ring", 4293450944L, 4294965480L, 3),
        rule("garlic", "cube", 4294109650L, 4294966000L, 3),
        rule("ginger", "cube", 4293182074L, 4294303912L, 3),
        rule(
            "basil|cilantro|coriander|parsley|mint|dill|spinach|kale|arugula|" +
                "lettuce|herb|thyme|rosemary|sage|chard|leaves|watercress|bok choy|cabbage|napa",
            "leaf", 4281305670L, 4280114995L, 5,
        ),
        rule("broccoli", "cap", 4281305658L, 4285381470L, 3),
        rule("cauliflower", "cap", 4293912786L, 4294966249L, 3),
        rule("mushroom|shiitake|cremini|portobello", "cap", 4291404922L, 4293711796L, 3),
        rule("eggplant|aubergine", "slice", 4284164710L, 4289031090L, 3),
        rule("carrot", "slice", 4293818908L, 4294948966L, 4),
        rule("sweet potato|squash|pumpkin", "cube", 4293032492L, 4294488942L, 4),
        rule("potato", "cube", 4293445746L, 4294699178L, 4),
        rule("corn(?!starch|meal|flour| ?tortilla)", "grains", 4294362670L, 4294959738L, 22),
        rule("\\bpeas?\\b|edamame|green bean", "grains", 4284330058L, 4288402044L, 14),
        rule("bean sprout|noodle|vermicelli", "strip", 4294174392L, 4294965210L, 5),
        rule("black bean", "grains", 4281016094L, 4283580476L, 14),
        rule("bean|lentil|chickpea|garbanzo", "grains", 4291397948L, 4293113194L, 14),
        rule("rice|quinoa|couscous", "grains", 4294966770L, 4293450932L, 16),
        rule("sesame|poppy|seeds?", "grains", 4294964176L, 4292460936L, 14),
        rule("peanut|almond|walnut|cashew|pecan|nut", "chunk", 4290939466L, 4292916596L, 4),
        rule("shrimp|prawn", "shrimp", 4294078554L, 4294946970L, 3),
        rule("salmon|tuna|cod|fish|snapper|halibut|tilapia|trout", "chunk", 4293954667L, 4294951331L, 3),
        rule("chicken|turkey|duck", "chunk", 4292453470L, 4294102932L, 4),
        rule("beef|steak|brisket|sirloin|chuck|lamb|meatball|veal", "chunk", 4286200618L, 4289224778L, 4),
        rule("pork|ham|sausage|chorizo|bacon|pepperoni|prosciutto", "chunk", 4292446826L, 4294228382L, 4),
        rule("\\begg", "egg", 4294967295L, 4294292750L, 2),
        rule("tofu|paneer|queso|feta|mozzarella|cheese|parmesan|halloumi", "cube", 4294370208L, 4294964940L, 4),
        rule("apple|pear|peach|mango|pineapple|banana", "slice", 4293441594L, 4294963360L, 3),
        rule("strawberr|raspberr|cherr|cranberr|pomegranate", "ring", 4291045455L, 4293954214L, 5),
        rule("blueberr|blackberr|grape|olive|caper", "grains", 4282011036L, 4285300936L, 9),
        rule("chocolate|cocoa", "cube", 4283050524L, 4286204464L, 3),
        rule("tortilla|pita|naan|bread|bun", "cube", 4293048434L, 4294171042L, 2),
        rule("lemongrass|bamboo", "strip", 4290365818L, 4293324724L, 3),
    )

    /**
     * Staples / non-visual items — never used as filling. Case-insensitive.
     */
    private val STAPLES = Regex(
        "\\b(salt|water|oil|vinegar|sugar|flour|baking (powder|soda)|yeast|stock|broth|butter|ghee|milk|cream|vanilla|honey|sauce|paste|wine|beer|mirin|cornstarch|starch|extract|syrup|powder|garam|cumin|turmeric|paprika|cinnamon|nutmeg|oregano|thyme|bay|seasoning|zest|juice|ketchup|mustard|mayo|mayonnaise|breadcrumbs|msg|(?<!garlic )cloves?|cardamom|saffron|coriander|sriracha|gochujang|harissa|miso|tahini|worcestershire|soy|peppercorns?|cayenne)\\b|^(black |white |ground )?pepper$|pepper flakes",
        RegexOption.IGNORE_CASE,
    )

    // ── Public entry points ────────────────────────────────────────────
    /**
     * Renders a recipe plate into a [w]×[h] bitmap, auto-sized to fill.
     */
    fun renderRecipe(r: CatalogRecipe, w: Int, h: Int): Bitmap = render(w, h) { drawRecipe(it, r) }

    /**
     * Renders a swap card ([key] = the removed item, [entry] = its DB row) into
     * a [w]×[h] bitmap.
     */
    fun renderSwap(key: String, entry: SubDbEntry, w: Int, h: Int): Bitmap = render(w, h) { drawSwap(it, key, entry) }

    /**
     * Every image goes through here: it allocates the bitmap, applies the view-box transform, runs
     * [draw] once and returns the bitmap to the caller.
     */
    private fun render(w: Int, h: Int, draw: (Canvas) -> Unit): Bitmap {
        // Clamped to 1 because Bitmap.createBitmap rejects zero or negative sizes.
        val bw = max(1, w)
        val bh = max(1, h)
        val bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // Taking the larger ratio makes the view box cover the bitmap; for a 1000×368 bitmap,
        // max(2.0, 1.0) = 2.0, so the art spans 1000×736 pixels.
        val scale = maxOf(bw / VIEW_W, bh / VIEW_H)
        // Centres the scaled art and splits the overflow evenly; in the 1000×368 case the y shift
        // is (368 − 736)/2 = −184, cropping 184 px from both top and bottom.
        c.translate(((bw - VIEW_W * scale) / 2f), ((bh - VIEW_H * scale) / 2f))
        // The translate comes before the scale, so the offset is in pixels while all later
        // coordinates are in view units.
        c.scale(scale, scale)
        draw(c)
        return bmp
    }

    // ── Dish / plate selection ─────────────────────────────────────────
    private fun drawRecipe(c: Canvas, rec: CatalogRecipe) {
        // The family supplies every palette colour outside the food itself: background, plate
        // shadow and drop shadows.
        val fam = rec.family
        // One generator serves the whole image and is seeded by slug, so a recipe always yields
        // the same picture as long as the sequence of next() calls below stays the same.
        val rng = PlateRng(rec.slug)
        // Lowercased with Locale.ROOT so matching does not depend on the device locale; null names
        // become empty strings and chooseIngredients skips them.
        val names = rec.recipe.ingredients.orEmpty()
            .map { it.name.orEmpty().lowercase(Locale.ROOT) }
        // This string is the corpus for every regex test: a leading space, the names joined by " |
        // ", then the title. For example, names ["Rice","Egg"] with title "Fried Rice" give " rice
        // | egg fried rice".
        val all = " " + names.joinToString(" | ") + " ${rec.recipe.title.orEmpty().lowercase(Locale.ROOT)}"
        // baseKind compares the category exactly, so only "soup", "salad" and "dessert" have any
        // effect.
        val cat = rec.recipe.category.orEmpty().lowercase(Locale.ROOT)

        // Paint order runs back to front: frame, plate, shadowed dish layer, then shadowed
        // cutlery.
        frame(c, fam)
        val base = baseKind(all, cat)
        // Soups and salads get the deeper bowl rings; every other kind sits on a flat plate.
        plate(c, 250f, 184f, bowl = base == "soup" || base == "salad", fam = fam)

        // Built from ingredient names only, not the title, so the glyphs reflect the ingredient
        // list.
        val chosen = chooseIngredients(names)
        // Computed once and shared by the noodle, pizza and plain branches.
        val sauce = sauceColor(all)

        // base dish and its filling / garnish share one shadowed layer
        shadowed(c, fam) {
            // Each branch reads the generator a different number of times, so the scatter
            // positions that follow depend on which dish kind was picked.
            when (base) {
                "noodle" -> noodles(it, 250f, 184f, rng, sauce)
                "rice" -> riceMound(it, 250f, 184f, rng)
                "soup" -> soup(it, 250f, 184f, rng, soupColor(all))
                "salad" -> saladLeaves(it, 250f, 184f, rng)
                "pizza" -> pizza(it, 250f, 184f, rng, sauce)
                "bread" -> flatbreads(it, 250f, 184f, rng, all)
                "sweet" -> sweet(it, 250f, 184f, rng, all)
                else -> {
                    // plain: two sauce blobs
                    it.drawOval(oval(252f, 190f, 88f, 78f), fill(sauce, 0.38f))
                    // Plain dishes get two translucent sauce ovals; any glyphs or fallback chunks
                    // come from scatter.
                    it.drawOval(oval(240f, 176f, 54f, 44f), fill(sauce, 0.32f))
                }
            }
            // Drawn inside the same shadowed block, so the glyphs and the base cast one combined
            // shadow.
            scatter(it, 250f, 184f, chosen, base, rng)
        }
        // Gets its own scratch layer and shadow. It reads two more values from the generator,
        // after all the scatter values.
        cutlery(c, fam, rng)
    }

    /**
     * Draws two bowls, the removed item on the left and its preferred substitute on the right,
     * joined by an arrow.
     */
    private fun drawSwap(c: Canvas, key: String, entry: SubDbEntry) {
        val fam = KitchenCatalog.familyForSub(entry.category)
        // The seed depends only on the slugified key, so the same swap key always gives the same
        // pile layout.
        val rng = PlateRng("swap-" + KitchenCatalog.slugify(key))
        frame(c, fam)
        val origName = key.lowercase(Locale.ROOT)
        // Confidence ranks; any value not listed gets 9 and sorts after all of them.
        val order = mapOf("drop-in" to 0, "minor" to 1, "compromise" to 2, "science" to 3)
        // Picks one substitute: lowest rank first, then ratios starting with "1:1". sortedWith is
        // stable, so among equal keys the original list order decides.
        val sub = entry.substitutes
            .sortedWith(
                compareBy<Substitute> { order[it.confidence] ?: 9 }
                    .thenBy { if (it.ratio.startsWith("1:1")) 0 else 1 },
            )
            .firstOrNull()
        // With no substitute, or a blank name, this falls back to the original name, and both
        // bowls show the same pile.
        val subName = (sub?.name?.takeUnless { it.isBlank() } ?: origName).lowercase(Locale.ROOT)

        // Both bowls use r = 98, so centres 200 units apart leave a 4-unit gap between the rims
        // (248 to 252).
        plate(c, 150f, 184f, bowl = true, fam = fam, r = 98f)
        plate(c, 350f, 184f, bowl = true, fam = fam, r = 98f)
        // Both piles share one shadow layer and read the generator left pile first.
        shadowed(c, fam) {
            pile(it, 150f, 184f, 70f, origName, rng)
            pile(it, 350f, 184f, 70f, subName, rng)
        }
        // swap connector arrow
        val paint = stroke(0xFFFFFFFF.toInt(), 7f)
        // The arch runs over the gap between the bowls, from x 214 to x 286 at y 96.
        val arrow = Path().apply {
            moveTo(214f, 96f)
            cubicTo(236f, 62f, 264f, 62f, 286f, 96f)
        }
        c.drawPath(arrow, paint)
        // The stroke paint draws this open chevron as two lines at the arrow's right end.
        val head = Path().apply {
            moveTo(270f, 88f); lineTo(288f, 98f); lineTo(272f, 112f)
        }
        c.drawPath(head, paint)
    }

    // ── Enamel-plate frame + plate + cutlery ───────────────────────────
    private fun frame(c: Canvas, fam: EnamelFamily) {
        // Solid base colour; the rect is axis-aligned and fills the whole view box, so no
        // anti-aliasing flag is set.
        c.drawRect(0f, 0f, VIEW_W, VIEW_H, Paint().apply { color = fam.solid })
        val ramp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Runs from tint at 55 % to deep at 30 % of their own alpha, centred at (250, 230)
            // with radius 350 before the local matrix is applied.
            shader = RadialGradient(
                250f, 230f, 350f,
                intArrayOf(withAlpha(fam.tint, 0.55f), withAlpha(fam.deep, 0.3f)),
                null, Shader.TileMode.CLAMP,
            ).also {
                // The local matrix scales about the origin, not about the gradient centre. The
                // centre moves to y = 230 × 0.736 ≈ 169.3 and the vertical radius becomes 350 ×
                // 0.736 = 257.6, so the ellipse has the view box's proportions.
                it.setLocalMatrix(Matrix().apply { setScale(1f, 0.736f) })
            }
        }
        c.drawRect(0f, 0f, VIEW_W, VIEW_H, ramp)
        // tilted translucent panel with two bands along the left edge
        c.save()
        // Rotation pivots at (70, 200), so the panel and both bands tilt together; save and
        // restore keep the rotation off later drawing.
        c.rotate(-6f, 70f, 200f)
        c.drawRoundRect(RectF(14f, 40f, 126f, 290f), 6f, 6f, fill(0xFFFFFFFF.toInt(), 0.16f))
        // withAlpha multiplies the colour's alpha, so opaque 0xFFFFFFFF at 0.14 ends up with alpha
        // 35.
        val band = stroke(0xFFFFFFFF.toInt(), 2f, 0.14f).apply { strokeCap = Paint.Cap.BUTT }
        c.drawLine(14f, 118f, 126f, 118f, band)
        c.drawLine(14f, 124f, 126f, 124f, band)
        c.restore()
    }

    /**
     * Draws one plate or bowl of outer radius r centred at (cx, cy); recipes use the default 142
     * and swaps use 98. Nothing here reads the generator.
     */
    private fun plate(c: Canvas, cx: Float, cy: Float, bowl: Boolean, fam: EnamelFamily, r: Float = 142f) {
        // soft contact shadow, offset down-right
        c.drawOval(oval(cx + 6f, cy + 12f, r + 3f, r - 1f), fill(fam.deep, 0.38f))
        // rim gradient
        val rim = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The focus sits at (cx − 0.2r, cy − 0.32r) with radius 1.5r, so the rim is brightest
            // toward the upper left.
            shader = RadialGradient(
                cx - r + 0.80f * r, cy - r + 0.68f * r, 1.5f * r,
                0xFFFFFFFF.toInt(), -1446164, Shader.TileMode.CLAMP,
            )
        }
        c.drawCircle(cx, cy, r, rim)
        // outer rim ring
        c.drawCircle(cx, cy, r - 1f, stroke(-2827046, 1.5f))
        // A bowl gets a ring out to 0.86r and a floor at 0.80r; a plate gets a ring out to 0.80r
        // and a well at 0.745r. Each circle covers the previous one, so order matters.
        if (bowl) {
            c.drawCircle(cx, cy, 0.86f * r, fill(-1840665))
            c.drawCircle(cx, cy, 0.80f * r, fill(-788747))
        } else {
            c.drawCircle(cx, cy, 0.80f * r, fill(-1446164))
            c.drawCircle(cx, cy, 0.745f * r, fill(-262917))
        }
        // specular crescent
        val spec = Path().apply {
            moveTo(cx - 0.80f * r, cy - 0.34f * r)
            // Traced through svgArc, the chord from (cx − 0.8r, cy − 0.34r) to (cx − 0.34r, cy −
            // 0.8r) with radius 0.88r puts the arc centre at about (cx + 0.008r, cy + 0.008r). The
            // crescent therefore follows the plate's own curve in its upper-left quarter.
            svgArc(this, cx - 0.80f * r, cy - 0.34f * r, 0.88f * r, false, true, cx - 0.34f * r, cy - 0.80f * r)
        }
        c.drawPath(spec, stroke(0xFFFFFFFF.toInt(), 5f, 0.90f))
    }

    private fun cutlery(c: Canvas, fam: EnamelFamily, rng: PlateRng) {
        // With next() in [0, 1), the fork tilts by −8 to −2 degrees and the knife by 0 to 5
        // degrees.
        val fork = (-8 + rng.next() * 6).toFloat()
        val knife = (5 - rng.next() * 5).toFloat()
        shadowed(c, fam) {
            // fork
            it.save()
            // Each utensil is built in its own local frame, with the origin at its top end and y
            // running down its length, then placed by translate and rotate about that origin.
            it.translate(52f, 66f)
            it.rotate(fork)
            // Three tines, each 4.5 units wide and 52 long.
            steel(it, Path().apply { addRoundRect(RectF(-12f, 0f, -7.5f, 52f), 2.2f, 2.2f, Path.Direction.CW) })
            steel(it, Path().apply { addRoundRect(RectF(-2.2f, 0f, 2.3f, 52f), 2.2f, 2.2f, Path.Direction.CW) })
            steel(it, Path().apply { addRoundRect(RectF(7.5f, 0f, 12f, 52f), 2.2f, 2.2f, Path.Direction.CW) })
            // The head starts at y 46, overlapping the last 6 units of the tines, and narrows to a
            // point at (0, 78).
            val back = Path().apply {
                moveTo(-12f, 46f); rLineTo(24f, 0f); rLineTo(0f, 8f)
                rCubicTo(0f, 14f, -8f, 18f, -12f, 24f)
                rCubicTo(-4f, -6f, -12f, -10f, -12f, -24f)
                close()
            }
            steel(it, back)
            val handle = Path().apply {
                // The handle tapers from y 74 to y 244 and is closed by a half-circle end reaching
                // y 247.5.
                moveTo(-5f, 74f); rLineTo(10f, 0f); rLineTo(-1.5f, 170f); arcTo(RectF(-3.5f, 240.5f, 3.5f, 247.5f), 0f, 180f); close()
            }
            steel(it, handle)
            it.restore()
            // knife
            it.save()
            // The knife is placed near the right edge, mirroring the fork.
            it.translate(452f, 70f)
            it.rotate(knife)
            val blade = Path().apply {
                // The blade has a straight back edge at x −9 and a curved cutting edge, and is 156
                // units long.
                moveTo(-9f, 0f); cubicTo(9f, 12f, 11f, 84f, 5f, 156f); lineTo(-9f, 156f); close()
            }
            steel(it, blade)
            val knHandle = Path().apply {
                // The handle starts at y 154, overlapping the blade by 2 units, and ends in a
                // rounded butt reaching y 251.
                moveTo(-9f, 154f); rLineTo(14f, 0f); rLineTo(0f, 90f); arcTo(RectF(-9f, 237f, 5f, 251f), 0f, 180f); close()
            }
            steel(it, knHandle)
            it.restore()
        }
    }

    /** Fills [path] with a horizontal steel gradient, then outlines it. */
    private fun steel(c: Canvas, path: Path) {
        // The gradient spans the path's own bounds, so every part gets the full sweep whatever its
        // width or position.
        val b = RectF()
        path.computeBounds(b, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Three stops (edge, bright band at 45 %, edge), with y held constant, so the shading
            // runs across the utensil in its rotated frame.
            shader = LinearGradient(
                b.left, 0f, b.right, 0f,
                intArrayOf(-3550768, -525831, -4602942),
                floatArrayOf(0f, 0.45f, 1f),
                Shader.TileMode.CLAMP,
            )
        }
        c.drawPath(path, paint)
        // The thin outline is drawn after the fill so it stays visible on top.
        val edge = stroke(-5326408, 1f).apply { strokeCap = Paint.Cap.BUTT }
        c.drawPath(path, edge)
    }

    // ── Dish picker (first-match-wins buckets) ─────────────────────────
    internal fun baseKind(all: String, cat: String): String = when {
        // The first matching line wins. Soup comes first, so "chicken noodle soup" gives "soup",
        // not "noodle". Salad and dessert come only from the category, and after them the pizza,
        // noodle, rice and bread regexes are tried in that order.
        cat == "soup" || RE_SOUP.containsMatchIn(all) -> "soup"
        cat == "salad" -> "salad"
        cat == "dessert" -> "sweet"
        RE_PIZZA.containsMatchIn(all) -> "pizza"
        RE_NOODLE.containsMatchIn(all) -> "noodle"
        RE_RICE.containsMatchIn(all) -> "rice"
        // Example: " tortilla | beans chicken tacos" contains no soup, pizza, noodle or rice word,
        // and "tortilla" matches RE_BREAD, so the kind is "bread".
        RE_BREAD.containsMatchIn(all) -> "bread"
        else -> "plain"
    }

    /**
     * The first listed regex found anywhere in the corpus wins, with no word boundaries, so
     * "beetroot" matches "beet". "curry" sits in the third entry, ahead of "coconut", so a coconut
     * curry takes the third colour.
     */
    private fun soupColor(all: String): Int =
        SOUP_COLORS.firstOrNull { it.first.containsMatchIn(all) }?.second ?: -1658806

    /**
     * Same first-hit scan. pizza() compares the result with DEFAULT_SAUCE to detect that nothing
     * matched.
     */
    private fun sauceColor(all: String): Int =
        SAUCE_COLORS.firstOrNull { it.first.containsMatchIn(all) }?.second ?: DEFAULT_SAUCE

    // ── Base dishes ────────────────────────────────────────────────────
    private fun noodles(c: Canvas, cx: Float, cy: Float, rng: PlateRng, sauce: Int) {
        // flat translucent disk of the sauce colour; strands draw on top of it
        c.drawCircle(cx, cy + 4f, 86f, fill(sauce, 0.28f))
        // Colours cycle by i % 3, so across 13 strands the first colour is used five times and the
        // others four times each.
        val colors = intArrayOf(-929156, -1523106, -598632)
        // Each strand reads six values: angle, start radius, control radius, one angle jitter each
        // for the control point's x and y, and stroke width.
        for (i in 0 until 13) {
            val a = rng.next() * PI * 2
            val len = 22 + rng.next() * 38
            val arc = 40 + rng.next() * 52
            // The start point lies 22–60 units out; the end point is 3.7 rad further round at len
            // + 24, so each strand sweeps across the middle.
            val x0 = cx + cos(a) * len; val y0 = cy + sin(a) * len
            val x1 = cx + cos(a + 1.9 + rng.next()) * arc
            val y1 = cy + sin(a + 1.9 + rng.next()) * arc
            val x2 = cx + cos(a + 3.7) * (len + 24)
            val y2 = cy + sin(a + 3.7) * (len + 24)
            val p = Path().apply {
                moveTo(x0.f(), y0.f()); quadTo(x1.f(), y1.f(), x2.f(), y2.f())
            }
            // The width is 7, 8 or 9: the truncated value of next() × 3, added to 7.
            c.drawPath(p, stroke(colors[i % 3], (7 + (rng.next() * 3).toInt()).toFloat()))
        }
        // denser sauce pool near the center, with a highlight
        c.drawCircle(cx + 8, cy - 6, 30f, fill(sauce, 0.8f))
        // A small translucent highlight, up-left on the denser sauce pool drawn just before it.
        c.drawCircle(cx + 2, cy - 12, 12f, fill(0xFFFFFFFF.toInt(), 0.18f))
    }

    private fun riceMound(c: Canvas, cx: Float, cy: Float, rng: PlateRng) {
        // base mound, then scattered outlined grains
        c.drawOval(oval(cx - 6f, cy + 2f, 84f, 74f), fill(-264734))
        // One paint pair is shared by all 70 grains. These locals shadow the fill and stroke
        // helpers for the rest of this method.
        val fill = fill(-524)
        val stroke = stroke(-1516364, 0.8f)
        for (i in 0 until 70) {
            val a = rng.next() * PI * 2
            // Taking the sqrt of a uniform value spreads grains evenly by area instead of crowding
            // the centre. r is at most 72, so with the 1.1 stretch x stays within 79.2, inside the
            // mound's 84.
            val r = sqrt(rng.next()) * 72
            val x = cx - 6 + cos(a) * r * 1.1
            val y = cy + 2 + sin(a) * r * 0.96
            val w = 5.5f; val h = 2.4f
            // Rotation is truncated to whole degrees; each grain reads three values in all.
            val rot = (rng.next() * 180).toInt().toFloat()
            // Each grain rotates about its own centre, and save/restore stops the rotations from
            // piling up.
            c.save()
            c.rotate(rot, x.f(), y.f())
            val grain = oval(x.f(), y.f(), w, h)
            c.drawOval(grain, fill)
            c.drawOval(grain, stroke)
            c.restore()
        }
    }

    private fun soup(c: Canvas, cx: Float, cy: Float, rng: PlateRng, color: Int) {
        // The broth disc has radius 100, inside the bowl floor at 0.80 × 142 = 113.6.
        c.drawCircle(cx, cy, 100f, fill(color))
        // faint highlight arc
        val wisp = Path().apply {
            moveTo(cx - 88, cy - 22)
            // A radius-92 arc from the left of the broth up toward its top, stroked as a faint
            // sheen.
            svgArc(this, cx - 88, cy - 22, 92f, false, true, cx + 20, cy - 90)
        }
        c.drawPath(wisp, stroke(0xFFFFFFFF.toInt(), 7f, 0.32f))
        // Nine bubbles 20–86 units from the centre with radii 2.5–6.5; each reads three values.
        for (i in 0 until 9) {
            val a = rng.next() * PI * 2
            val r = 20 + rng.next() * 66
            c.drawCircle((cx + cos(a) * r).f(), (cy + sin(a) * r).f(), (2.5 + rng.next() * 4).f(), fill(0xFFFFFFFF.toInt(), 0.28f))
        }
    }

    private fun saladLeaves(c: Canvas, cx: Float, cy: Float, rng: PlateRng) {
        // Leaf colours cycle by i % 5, so each of the five is used three times across 15 leaves;
        // the vein colour is passed separately.
        val colors = intArrayOf(-13661626, -11556774, -7945109, -14718150, -5711735)
        c.drawCircle(cx, cy, 92f, fill(-9455514, 0.35f))
        for (i in 0 until 15) {
            val a = rng.next() * PI * 2
            // Leaves sit 12–82 units out, 30–46 long, at any rotation; each reads four values.
            val r = 12 + rng.next() * 70
            val len = 30 + rng.next() * 16
            val rot = rng.next() * 360
            leaf(c, (cx + cos(a) * r).f(), (cy + sin(a) * r).f(), len.f(), rot.f(), colors[i % 5], -14722518)
        }
    }

    private fun pizza(c: Canvas, cx: Float, cy: Float, rng: PlateRng, sauce: Int) {
        // The crust disc is 104 and the sauce disc 90 on top of it, leaving a 14-unit crust ring.
        c.drawCircle(cx, cy, 104f, fill(-2513574))
        // When sauceColor matched nothing it returns DEFAULT_SAUCE, and this fixed pizza colour is
        // used instead.
        c.drawCircle(cx, cy, 90f, fill(if (sauce == DEFAULT_SAUCE) -2537429 else sauce))
        // 16 toppings within radius 78, sized 11–19. Each takes three values here plus eight more
        // inside chunk().
        for (i in 0 until 16) {
            val a = rng.next() * PI * 2
            val r = sqrt(rng.next()) * 78
            chunk(c, (cx + cos(a) * r).f(), (cy + sin(a) * r).f(), (11 + rng.next() * 8).f(), rng, -3132, -1050)
        }
    }

    private fun flatbreads(c: Canvas, cx: Float, cy: Float, rng: PlateRng, all: String) {
        val tile: Int
        val edge: Int
        // Substring test, without word boundaries, over the whole corpus including the title.
        if (Regex("corn|tortilla").containsMatchIn(all)) {
            tile = -1521799; edge = -729955
        } else {
            tile = -2051222; edge = -929649
        }
        // two overlapping tortillas/flatbreads, seared dots on the top one
        c.drawCircle(cx - 14f, cy + 10f, 76f, fill(tile))
        // Each bread is two circles, 76 then 66, leaving a 10-unit border.
        c.drawCircle(cx - 14f, cy + 10f, 66f, fill(edge))
        // The second bread is drawn last, so it overlaps the first and carries the dots.
        c.drawCircle(cx + 22f, cy - 12f, 76f, fill(tile))
        c.drawCircle(cx + 22f, cy - 12f, 66f, fill(edge))
        for (i in 0 until 10) {
            // Offsets span ±52 × 0.8 = ±41.6 in x and ±48 × 0.8 = ±38.4 in y around the top bread.
            // Even the farthest corner with the largest dot, about 61.6 out, stays inside its
            // 66-unit inner circle.
            val ox = cx + 22f + (-52 + rng.next() * 104) * 0.8
            val oy = cy - 12f + (-48 + rng.next() * 96) * 0.8
            c.drawCircle(ox.f(), oy.f(), (2 + rng.next() * 3).f(), fill(-4619466, 0.5f))
        }
    }

    private fun sweet(c: Canvas, cx: Float, cy: Float, rng: PlateRng, all: String) {
        val choc = Regex("chocolate|cocoa|brownie").containsMatchIn(all)
        // Two-tone base, outer 88 and inner 76, with both tones chosen by the chocolate test.
        c.drawCircle(cx, cy, 88f, fill(if (choc) -10866914 else -1525646))
        c.drawCircle(cx, cy, 76f, fill(if (choc) -8763600 else -666212))
        // The topping starts at the left, arches over the top to the right, then returns in three
        // scallops along the bottom to its start point.
        val top = Path().apply {
            moveTo(cx - 70f, cy - 10f)
            rQuadTo(14f, -52f, 70f, -58f)
            rQuadTo(58f, 4f, 72f, 54f)
            rQuadTo(-22f, 22f, -44f, -4f)
            rQuadTo(-22f, 26f, -48f, 4f)
            rQuadTo(-26f, 20f, -50f, 4f)
            close()
        }
        c.drawPath(top, fill(if (choc) -269334 else -2080))
        // Sprinkle colours cycle by i % 4.
        val colors = intArrayOf(-2078092, -674546, -12742334, -13936717)
        for (i in 0 until 14) {
            val a = rng.next() * PI * 2
            // Sprinkles fill an ellipse of radius 52 by 31.2, centred 20 units above the dish
            // centre on the topping.
            val r = sqrt(rng.next()) * 52
            val x = cx + cos(a) * r
            val y = cy - 20f + sin(a) * r * 0.6
            val rot = (rng.next() * 180).toInt().toFloat()
            c.save()
            c.rotate(rot, x.f(), y.f())
            // Each sprinkle is a 9 × 3.4 bar whose corner (x, y), not its centre, is the rotation
            // pivot.
            c.drawRoundRect(RectF(x.f(), y.f(), x.f() + 9f, y.f() + 3.4f), 1.7f, 1.7f, fill(colors[i % 4]))
            c.restore()
        }
    }

    // ── Scatter ────────────────────────────────────────────────────────
    private fun rule(re: String, glyph: String, c1: Long, c2: Long, n: Int) =
        Rule(Regex(re), glyph, c1.toInt(), c2.toInt(), n)

    private fun chooseIngredients(names: List<String>): List<Rule> {
        val out = mutableListOf<Rule>()
        val seen = HashSet<String>()
        for (raw in names) {
            val n = raw
            // Empty names and staples are dropped before any rule is tried, so "olive oil" never
            // reaches the olive rule. "black pepper" is a staple through the whole-name anchor,
            // while "red bell pepper" is not. "garlic cloves" escapes the cloves pattern through
            // the lookbehind and reaches the garlic rule.
            if (n.isEmpty() || STAPLES.containsMatchIn(n)) continue
            // A name that no rule matches is skipped, not drawn.
            val rl = RULES.firstOrNull { it.re.containsMatchIn(n) } ?: continue
            // Duplicates are judged by glyph plus first colour: "cherry tomatoes" and "tomato"
            // share slice and the same c1, so only whichever comes first is kept.
            val key = rl.glyph + rl.c1
            if (!seen.contains(key)) { seen.add(key); out.add(rl) }
            // Checked after adding, so at most seven distinct rules survive and any later
            // ingredients are ignored.
            if (out.size >= 7) break
        }
        return out
    }

    private fun scatter(c: Canvas, cx: Float, cy: Float, chosen: List<Rule>, base: String, rng: PlateRng) {
        // With no recognized ingredients, plain dishes get two fixed-colour chunks and every other
        // kind keeps only its base.
        if (chosen.isEmpty()) {
            if (base == "plain") {
                chunk(c, cx, cy, 34f, rng, -2513826, -864364)
                chunk(c, cx + 40, cy + 22, 22f, rng, -2513826, -864364)
            }
            return
        }
        var plan = mutableListOf<Rule>()
        for (r in chosen) {
            // A grains rule adds a single entry because glyph() already draws a cluster of 6–12
            // grains; every other rule adds n copies.
            var n = if (r.glyph == "grains") 1 else r.n
            // Soup halves the count, rounding up, with a minimum of 1: 4 → 2, 3 → 2, 1 → 1.
            if (base == "soup") n = max(1, ceil(n / 2.0).toInt())
            repeat(n) { plan.add(r) }
        }
        // Fisher–Yates shuffle with the shared seeded generator
        for (i in plan.size - 1 downTo 1) {
            // j stays in 0..i as long as next() returns values in [0, 1); each swap reads one
            // value.
            val j = Math.floor(rng.next() * (i + 1)).toInt()
            val t = plan[i]; plan[i] = plan[j]; plan[j] = t
        }
        // no rice-grain glyphs on top of a rice mound
        if (base == "rice") plan = plan.filter { it.c1 != -526 }.toMutableList()
        // The plan can be empty here when rice-rule entries were all it held.
        if (plan.isEmpty()) return
        val count = max(1, plan.size)
        // Outer radius of the layout: 66 inside soup broth, 92 on plain dishes, 86 for every other
        // kind.
        val floor = if (base == "soup") 66.0 else if (base == "plain") 92.0 else 86.0
        // Glyphs shrink as the plate fills, clamped to 19..38. 4 items give 150/2 × 0.86 = 64.5 →
        // 38; 25 give 25.8; 64 give 16.1 → 19.
        val scale = max(19.0, min(38.0, (150.0 / sqrt(count.toDouble()) * 0.86)))
        // A random starting bearing, so different dishes do not all start the spiral at the same
        // angle.
        val phase = rng.next() * PI * 2
        plan.forEachIndexed { i, r ->
            val rad = sqrt((i + 0.5) / count) * floor
            // Each item advances a fixed 2.39996323 rad plus up to ±0.25 rad of jitter, so
            // consecutive items land far apart around the centre.
            val ang = phase + i * 2.39996323 + (rng.next() - 0.5) * 0.5
            val x = cx + cos(ang) * rad
            val y = cy + sin(ang) * rad
            // Size varies from 0.85 to 1.2 times scale. The rotation is read next, and glyph() may
            // then read more values of its own.
            val s = scale * (0.85 + rng.next() * 0.35)
            val rot = rng.next() * 360
            glyph(c, r.glyph, x.f(), y.f(), s.f(), rot.f(), r.c1, r.c2, rng, r.n)
        }
    }

    /**
     * Draws one ingredient as a small heap in a bowl whose inner radius is r; used for both sides
     * of a swap.
     */
    private fun pile(c: Canvas, cx: Float, cy: Float, r: Float, name: String, rng: PlateRng) {
        // Takes the first RULES hit, but drops it when the name holds the whole word milk, oil or
        // vinegar. "almond milk" therefore skips the nut rule and reaches the second branch below.
        val rl = RULES.firstOrNull { it.re.containsMatchIn(name) }
            ?.takeUnless { Regex("\\b(milk|oil|vinegar)\\b").containsMatchIn(name) } ?: when {
            // Shapes for names without a usable rule, tried in order; each draws and returns
            // early. "butter(?!milk)" passes buttermilk on to the next branch.
            Regex("butter(?!milk)|margarine|shortening|ghee").containsMatchIn(name) -> {
                c.save()
                c.rotate(-8f, cx, cy)
                val w = 38f; val h = 22f
                c.drawRoundRect(RectF(cx - w, cy - h, cx + w, cy + h), 7f, 7f, fill(-533382))
                // The top band covers the block's upper 14 units, from cy − 22 to cy − 8.
                c.drawRoundRect(RectF(cx - w, cy - h, cx + w, cy - 8), 7f, 7f, fill(-3928))
                c.restore()
                return
            }
            // Substring matching, so words such as "half" or "oat" anywhere in the name select
            // this branch.
            Regex("milk|cream|yogurt|buttermilk|half|mascarpone|sour|kefir|coconut milk|oat|almond milk|soy milk").containsMatchIn(name) -> {
                c.drawCircle(cx, cy, 0.80f * r, fill(-524))
                c.drawCircle(cx - 14, cy - 16, 14f, fill(0xFFFFFFFF.toInt(), 0.9f))
                return
            }
            Regex("oil|vinegar|juice|wine|stock|broth|beer|sauce|syrup|honey|molasses|sriracha|mustard|mayo|ketchup").containsMatchIn(name) -> {
                c.drawCircle(cx, cy, 0.74f * r, fill(-1529818))
                c.drawCircle(cx - 16, cy - 18, 12f, fill(0xFFFFFFFF.toInt(), 0.35f))
                return
            }
            // Reached only after the earlier branches fail, so a name like "black pepper", which
            // no rule matches, lands here.
            Regex("sugar|flour|starch|salt|powder|soda|yeast|cocoa|spice|cinnamon|paprika|pepper|cumin|nutmeg|cayenne|garam").containsMatchIn(name) -> {
                val mound = Path().apply {
                    moveTo(cx - 52f, cy + 28f); quadTo(cx, cy - 62f, cx + 52f, cy + 28f); close()
                }
                // Spice names get one tone and all other powders get another.
                val tone = if (Regex("cocoa|cinnamon|paprika|cayenne|garam|cumin").containsMatchIn(name)) -4693974 else -264468
                c.drawPath(mound, fill(tone))
                val mid = Path().apply {
                    moveTo(cx - 30f, cy + 12f); quadTo(cx, cy - 40f, cx + 30f, cy + 12f)
                }
                c.drawPath(mid, stroke(0xFFFFFFFF.toInt(), 5f, 0.5f))
                return
            }
            // plain chunk fallback
            else -> Rule(Regex("x"), "chunk", -2513826, -864364, 5)
        }
        // A grains rule draws one clustered glyph; any other rule draws 3–6 copies whatever its n.
        val n = if (rl.glyph == "grains") 1 else max(3, min(6, rl.n))
        // With r = 70, glyph centres stay within 48 units of the bowl centre, leaving room for the
        // glyphs themselves.
        val ring = r - 22
        // 6.28 is about 2π, so the starting angle can be anywhere on the full turn.
        val start = rng.next() * 6.28
        repeat(n) { i ->
            val dist = ring * sqrt((0.5 + i) / n)
            val ang = start + i * 2.39996323
            val x = cx + cos(ang) * dist
            val y = cy + sin(ang) * dist
            // Glyph size is 25–32 whatever the count.
            val among = 25 + rng.next() * 7
            val rot = (rng.next() * 360)
            glyph(c, rl.glyph, x.f(), y.f(), among.f(), rot.f(), rl.c1, rl.c2, rng, rl.n)
        }
    }

    // ── Glyphs ─────────────────────────────────────────────────────────
    private fun glyph(
        c: Canvas, g: String, x: Float, y: Float, size: Float, rot: Float,
        c1: Int, c2: Int, rng: PlateRng, n: Int,
    ) {
        // Draws one glyph about size units across, centred on (x, y). "ring" ignores rot, and
        // "grains" and "chunk" take their variation from the generator instead.
        when (g) {
            "grains" -> {
                // The cluster size is n clamped to 6..12: the rice rule's 16 becomes 12 and
                // blueberries' 9 stays 9.
                val count = max(6, min(12, n))
                for (k in 0 until count) {
                    val a = rng.next() * PI * 2
                    // Grains fall within 1.15 × size of the centre, spread evenly by area.
                    val d = sqrt(rng.next()) * size * 1.15
                    val gx = (x + cos(a) * d).f()
                    val gy = (y + sin(a) * d).f()
                    val gr = (rng.next() * 180).toInt().toFloat()
                    c.save(); c.rotate(gr, gx, gy)
                    // Grains with k % 3 == 0 use c2 and the rest use c1, so about a third take the
                    // second tone.
                    c.drawOval(oval(gx, gy, 0.17f * size, 0.12f * size), fill(if (k % 3 != 0) c1 else c2))
                    c.restore()
                }
            }
            "slice" -> {
                // The outer disc is c1 and the inner disc c2. Five seed ovals sit 72 degrees
                // apart, offset by rot, at 0.24 × size from the centre.
                c.drawCircle(x, y, 0.62f * size, fill(c1))
                c.drawCircle(x, y, 0.50f * size, fill(c2))
                for (k in 0 until 5) {
                    val a = k * 72 + rot
                    val fx = x + cos(Math.toRadians(a.toDouble())) * size * 0.24
                    val fy = y + sin(Math.toRadians(a.toDouble())) * size * 0.24
                    // Rotating by a + 90 turns each oval's long axis to point along its radius.
                    c.save(); c.rotate((a + 90).toInt().toFloat(), fx.f(), fy.f())
                    c.drawOval(oval(fx.f(), fy.f(), 0.07f * size, 0.11f * size), fill(c1, 0.55f))
                    c.restore()
                }
            }
            "strip" -> {
                // An arched stroke 1.4 × size long, rotated about (x, y), the midpoint between its
                // ends.
                c.save(); c.rotate(rot.toInt().toFloat(), x, y)
                val body = Path().apply {
                    moveTo(x - size * 0.7f, y)
                    rQuadTo(size * 0.7f, -size * 0.8f, size * 1.4f, 0f)
                }
                c.drawPath(body, stroke(c1, 0.30f * size))
                val vein = Path().apply {
                    moveTo(x - size * 0.5f, y - 2)
                    rQuadTo(size * 0.5f, -size * 0.55f, size * 1.0f, 0f)
                }
                // A thinner vein in c2 at 70 %, 2 units higher and shorter than the body.
                c.drawPath(vein, stroke(c2, 0.08f * size, 0.7f))
                c.restore()
            }
            "wedge" -> {
                c.save(); c.translate(x, y); c.rotate(rot.toInt().toFloat())
                val rind = Path().apply {
                    // arcTo from 180 degrees with a −180 sweep passes through 90, the +y side, so
                    // the rind is the half-disc below the flat edge in the local frame.
                    moveTo(-0.72f * size, 0f); arcTo(RectF(-0.72f * size, -0.72f * size, 0.72f * size, 0.72f * size), 180f, -180f); close()
                }
                c.drawPath(rind, fill(c1))
                // The flesh is a half-disc of radius 0.58 × size shifted up 1 unit, leaving a 0.14
                // × size rind border along the curve.
                val flesh = Path().apply {
                    moveTo(-0.58f * size, -1f); arcTo(RectF(-0.58f * size, -1f - 0.58f * size, 0.58f * size, -1f + 0.58f * size), 180f, -180f); close()
                }
                c.drawPath(flesh, fill(c2))
                val seed = stroke(c1, 1.6f, 0.6f).apply { strokeCap = Paint.Cap.BUTT }
                // Three segment lines fan from the flat edge into the flesh.
                c.drawLine(0f, 0f, 0f, size * 0.55f, seed)
                val alt = -size
                c.drawLine(alt * 0.3f, 0f, alt * 0.4f, size * 0.38f, seed)
                c.drawLine(size * 0.3f, 0f, size * 0.4f, size * 0.38f, seed)
                c.restore()
            }
            "ring" -> {
                // Two strokes on the same radius: a thick band in c1 with a thin line in c2 along
                // its middle.
                c.drawCircle(x, y, 0.5f * size, stroke(c1, 0.2f * size).apply { strokeCap = Paint.Cap.BUTT })
                c.drawCircle(x, y, 0.5f * size, stroke(c2, 0.06f * size).apply { strokeCap = Paint.Cap.BUTT })
            }
            "leaf" -> leaf(c, x, y, 1.5f * size, rot, c1, c2)
            "cap" -> {
                c.save(); c.translate(x, y); c.rotate(rot.toInt().toFloat())
                // A dome closed by a straight base at 0.28 × size, with a smaller inner dome in c2
                // at 70 % on top.
                val cap = Path().apply {
                    moveTo(-0.7f * size, 0.28f * size)
                    cubicTo(-0.8f * size, -0.6f * size, 0.8f * size, -0.6f * size, 0.7f * size, 0.28f * size)
                    close()
                }
                c.drawPath(cap, fill(c1))
                val stem = Path().apply {
                    moveTo(-0.46f * size, 0.20f * size)
                    cubicTo(-0.50f * size, -0.30f * size, 0.50f * size, -0.30f * size, 0.46f * size, 0.20f * size)
                    close()
                }
                c.drawPath(stem, fill(c2, 0.7f))
                c.restore()
            }
            "cube" -> {
                // A square of 0.9 × size with corners rounded at 22 %. A second rect inset 2 units
                // covers its top 42 % as a highlight.
                val s = 0.9f * size
                c.save(); c.translate(x, y); c.rotate(rot.toInt().toFloat())
                c.drawRoundRect(RectF(-s / 2, -s / 2, s / 2, s / 2), 0.22f * s, 0.22f * s, fill(c1))
                c.drawRoundRect(RectF(-s / 2 + 2, -s / 2 + 2, -s / 2 + 2 + (s - 4), -s / 2 + 2 + 0.42f * s), 0.18f * s, 0.18f * s, fill(c2, 0.75f))
                c.restore()
            }
            "chunk" -> chunk(c, x, y, 0.8f * size, rng, c1, c2)
            "egg" -> {
                // The white and its outline use fixed colours and the yolk uses c2, so c1 is never
                // drawn for eggs.
                c.save(); c.translate(x, y); c.rotate(rot.toInt().toFloat())
                val blob = Path().apply {
                    moveTo(-0.8f * size, 0f)
                    cubicTo(-0.8f * size, -0.8f * size, 0.5f * size, -0.95f * size, 0.8f * size, -0.1f * size)
                    cubicTo(0.95f * size, 0.7f * size, -0.4f * size, 0.9f * size, -0.8f * size, 0f)
                    close()
                }
                c.drawPath(blob, fill(0xFFFFFFFF.toInt()))
                c.drawPath(blob, stroke(-1446678, 1.5f))
                c.drawCircle(0.02f * size, -0.02f * size, 0.34f * size, fill(c2))
                c.drawCircle(-0.08f * size, -0.12f * size, 0.10f * size, fill(0xFFFFFFFF.toInt(), 0.5f))
                c.restore()
            }
            "shrimp" -> {
                c.save(); c.translate(x, y); c.rotate(rot.toInt().toFloat())
                // An open arc stroked thick in c1 forms the body, and three short c2 strokes cross
                // it.
                val body = Path().apply {
                    moveTo(-0.60f * size, 0.10f * size)
                    cubicTo(-0.60f * size, -0.70f * size, 0.60f * size, -0.70f * size, 0.60f * size, 0.10f * size)
                }
                c.drawPath(body, stroke(c1, 0.42f * size))
                val legs = stroke(c2, 2.2f)
                c.drawLine(-0.30f * size, -0.28f * size, -0.30f * size, -0.08f * size, legs)
                c.drawLine(0f, -0.38f * size, 0f, -0.18f * size, legs)
                c.drawLine(0.30f * size, -0.28f * size, 0.30f * size, -0.08f * size, legs)
                c.restore()
            }
            else -> chunk(c, x, y, 0.8f * size, rng, c1, c2)
        }
    }

    /**
     * Draws a pointed leaf of length len centred at (x, y), rotated by whole degrees.
     */
    private fun leaf(c: Canvas, x: Float, y: Float, len: Float, rot: Float, c1: Int, c2: Int) {
        val bulge = 0.34f * len
        c.save(); c.translate(x, y); c.rotate(rot.toInt().toFloat())
        val blade = Path().apply {
            moveTo(0f, -len / 2)
            // Two mirrored cubics, with controls at ±1.5 and ±1.3 × bulge, form the blade between
            // the tips at ±len/2.
            cubicTo(bulge * 1.5f, -len / 2 * 0.5f, bulge * 1.3f, len / 2 * 0.6f, 0f, len / 2)
            cubicTo(-bulge * 1.3f, len / 2 * 0.6f, -bulge * 1.5f, -len / 2 * 0.5f, 0f, -len / 2)
            close()
        }
        c.drawPath(blade, fill(c1))
        // The midrib stops short of both tips, at 0.85 and 0.9 of the half length.
        c.drawLine(0f, -len / 2 * 0.85f, 0f, len / 2 * 0.9f, stroke(c2, 1.6f, 0.55f))
        c.restore()
    }

    /**
     * An irregular rounded blob: eight spokes at 45-degree steps with radii of 0.8–1.12 × r and y
     * squashed to 0.88. Each call reads eight values.
     */
    private fun chunk(c: Canvas, x: Float, y: Float, r: Float, rng: PlateRng, c1: Int, c2: Int) {
        val n = 8
        val xs = FloatArray(n); val ys = FloatArray(n)
        for (k in 0 until n) {
            val a = k.toDouble() / n * PI * 2
            val rr = r * (0.8 + rng.next() * 0.32)
            xs[k] = (x + cos(a) * rr).f()
            ys[k] = (y + sin(a) * rr * 0.88).f()
        }
        // closed quadratic blob (q midpoints between control points)
        val p = Path()
        // The path starts at the midpoint of the last and first points. Each quadTo uses a spoke
        // point as its control and ends at the next midpoint, so the outline is smooth and closes
        // where it began.
        p.moveTo((xs[0] + xs[n - 1]) / 2, (ys[0] + ys[n - 1]) / 2)
        for (k in 0 until n) {
            val nx = (k + 1) % n
            p.quadTo(xs[k], ys[k], (xs[k] + xs[nx]) / 2, (ys[k] + ys[nx]) / 2)
        }
        p.close()
        c.drawPath(p, fill(c1))
        // The outline is c1 with each channel scaled to 78 % by shade().
        c.drawPath(p, stroke(shade(c1, 0.78f), 1.4f))
        // A highlight oval in c2, up-left of the centre.
        c.drawOval(oval(x - 0.18f * r, y - 0.2f * r, 0.46f * r, 0.3f * r), fill(c2, 0.7f))
    }

    // ── Drop shadow ────────────────────────────────────────────────────
    private fun shadowed(c: Canvas, fam: EnamelFamily, draw: (Canvas) -> Unit) {
        // Draw the element into a scratch bitmap at full size, blur its
        // silhouette into a soft shadow (blur radius and offset scaled by the
        // canvas matrix), then composite.
        val m = c.matrix
        // mapRadius(1) gives pixels per view unit, for example 2.0 for a 1000×368 bitmap; the 0.01
        // floor keeps the blur radius positive.
        val s = m.mapRadius(1f).coerceAtLeast(0.01f)
        // The scratch bitmap matches the whole target canvas, so pixels line up when it is drawn
        // back at identity.
        val w = max(1, c.width); val h = max(1, c.height)
        val src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Copies the current transform, so [draw] works in view units just as on the real canvas.
        val sc = Canvas(src).apply { setMatrix(m) }
        draw(sc)
        val blur = Paint().apply {
            // The blur radius is 4.4 view units converted to pixels, never below 0.5 px.
            maskFilter = BlurMaskFilter(max(0.5f, 4.4f * s), BlurMaskFilter.Blur.NORMAL)
        }
        val off = IntArray(2)
        // Returns the blurred alpha mask and writes into off the position of the mask's top-left
        // corner relative to src.
        val shadow = src.extractAlpha(blur, off)
        // An identity matrix places both bitmaps in pixels; restore brings back the view
        // transform.
        c.save(); c.setMatrix(Matrix())
        // An alpha-only bitmap is drawn in the paint's colour, here deep at 30 %, shifted 1.5 by 3
        // view units down and to the right.
        c.drawBitmap(
            shadow,
            off[0] + 1.5f * s,
            off[1] + 3f * s,
            Paint().apply { color = withAlpha(fam.deep, 0.3f) },
        )
        // The element itself is drawn over its own shadow.
        c.drawBitmap(src, 0f, 0f, null)
        c.restore()
        // Each call allocates two full-canvas bitmaps and frees both here; a recipe image makes
        // two such calls.
        shadow.recycle()
        src.recycle()
    }

    // ── Color / path helpers ───────────────────────────────────────────
    private fun oval(cx: Float, cy: Float, rx: Float, ry: Float) =
        RectF(cx - rx, cy - ry, cx + rx, cy + ry)

    /**
     * Each call returns a new anti-aliased fill Paint whose colour alpha is scaled by opacity.
     */
    private fun fill(color: Int, opacity: Float = 1f): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            this.color = withAlpha(color, opacity)
        }

    /**
     * Round caps and joins by default; callers switch to BUTT where ends must stay square.
     */
    private fun stroke(color: Int, width: Float, opacity: Float = 1f): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = width
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            this.color = withAlpha(color, opacity)
        }

    private fun withAlpha(color: Int, opacity: Float): Int {
        // Multiplies the existing alpha by opacity clamped to [0, 1]: alpha 255 at 0.38 gives 96,
        // and a colour that already has partial alpha gets fainter still.
        val a = (((color ushr 24) and 0xFF) * opacity.coerceIn(0f, 1f)).toInt()
        return (color and 0x00FFFFFF) or (a shl 24)
    }

    /**
     * Multiplies each RGB channel by f, truncating, and always returns full alpha: a channel of
     * 200 at 0.78 becomes 156.
     */
    private fun shade(color: Int, f: Float): Int {
        val b = ((color and 0xff) * f).toInt()
        val g = (((color shr 8) and 0xff) * f).toInt()
        val r = (((color shr 16) and 0xff) * f).toInt()
        return (0xFF shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Shorthand for turning the Double results of the trig maths into Float coordinates.
     */
    private fun Double.f() = toFloat()

    /** SVG-style arc approximation on a path being built (center parameterization). */
    private fun svgArc(p: Path, x1: Float, y1: Float, r: Float, large: Boolean, sweep: Boolean, x2: Float, y2: Float) {
        // Conversion of endpoint params to center params, then Path.arcTo
        val dx = (x2 - x1) / 2.0; val dy = (y2 - y1) / 2.0
        // l is the squared length of half the chord.
        val l = dx * dx + dy * dy
        val rr = r.toDouble()
        // A radius shorter than half the chord cannot reach both ends, so it is raised to exactly
        // half the chord, which gives a half circle.
        val s1 = if (rr < sqrt(l)) rr.coerceAtLeast(sqrt(l)) else rr
        // k is the distance from the chord midpoint to the centre, clamped at 0 to absorb
        // rounding.
        val k = sqrt((s1 * s1 - l).coerceAtLeast(0.0))
        // The centre lies on the perpendicular bisector, and the large and sweep flags choose
        // which side.
        val sign = if (large == sweep) -1 else 1
        // The unit perpendicular (−dy, dx)/|half chord| is multiplied by k; the 1e-6 floor avoids
        // dividing by zero when both ends coincide.
        val cxc = (x1 + x2) / 2.0 + (-dy / sqrt(l).coerceAtLeast(1e-6)) * sign * k
        val cyc = (y1 + y2) / 2.0 + (dx / sqrt(l).coerceAtLeast(1e-6)) * sign * k
        val startA = Math.toDegrees(atan2(y1 - cyc, x1 - cxc))
        val endA = Math.toDegrees(atan2(y2 - cyc, x2 - cxc))
        // The raw difference in degrees, somewhere in (−360, 360).
        var sweep2 = endA - startA
        // sweep = true forces a positive (clockwise on screen) sweep and false a negative one, by
        // adding or removing a full turn.
        if (sweep && sweep2 < 0) sweep2 += 360.0
        if (!sweep && sweep2 > 0) sweep2 -= 360.0
        // The oval is the full circle of radius s1 about the computed centre. The arc begins at
        // startA, which matches (x1, y1) when the path already sits there.
        p.arcTo(RectF((cxc - s1).f(), (cyc - s1).f(), (cxc + s1).f(), (cyc + s1).f()), startA.f(), sweep2.f())
    }
}
