package app.illustration

/** One ingredient glyph rule of [RecipeArtRenderer]: the name pattern, the shape, two colours and a count. */
internal class IngredientSpec(
    val pattern: Regex,
    val shape: String,
    val colorA: Int,
    val colorB: Int,
    val count: Int,
)
