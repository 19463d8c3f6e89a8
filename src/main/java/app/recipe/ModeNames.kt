package app.recipe

import com.torleria.nativeapp.ml.modes.ChefMode
import com.torleria.nativeapp.ml.modes.IngredientScaler

// The chat's names for the mode lane's types. ml.modes holds the fullest copy (ChatModeLane);
// this package's ContextRecipe, Item, Local, Escalate and RecipeFormatter are its twins.
typealias ChatMode = ChefMode
typealias ContextRecipe = com.torleria.nativeapp.ml.modes.ContextRecipe
typealias RecipeItem = IngredientScaler.Item
typealias QuantityFormatter = IngredientScaler
