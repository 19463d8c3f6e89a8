/*
 * Keys a recipe's plate by its slug and shows its family colour until it is drawn.
 */
package illustration

import com.torleria.nativeapp.data.CatalogRecipe

/** A catalog recipe's plate. */
class RecipeSubject(val recipe: CatalogRecipe) : SettingsBinding() {
    override val id: String get() = recipe.slug
    override val placeholderColor: Int get() = recipe.family.solid
}
