/*
 * Puts several one-argument functions behind a single (Any?) -> Any? type, chosen by a variant
 * number fixed at construction. invoke casts its argument to whatever its variant expects, so any
 * other type throws ClassCastException. Most variants read a label from finder or catalog objects,
 * and variant 0 parses a districts response. Variants 2 and 3 map a float to a weight, variant 9
 * ignores its argument, and every other number returns the value only if it is a coroutine
 * dispatcher.
 */
package app.pizza

import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.pizza.PizzaFinderApi
import com.torleria.nativeapp.pizza.PizzaFinderApi.City
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.pizza.PizzaFinderApi.District
import com.torleria.nativeapp.pizza.PizzaModel.ToppingCount
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONObject

// Several small functions in one class; the variant picks the one that runs.
class PizzaFunction(val variant: Int) : (Any?) -> Any? {
    /**
     * The activity is not stored; it only selects the city-label variant.
     */
    constructor(activity: PizzaFinderActivity) : this(5)

    override fun invoke(value: Any?): Any? {
        return when (this.variant) {
            // The districts response, parsed as PizzaFinderApi does.
            0 -> PizzaFinderApi.parseDistricts(value as JSONObject)
            1 -> {
                (value as ToppingCount).topping.plural
            }

            2 -> {
                val n = value as Float
                // Stays 1 up to 0.82, then falls linearly to 0 at 1.0; e.g. 0.91 gives 0.5, and
                // max clamps anything above 1.0 to 0.
                if (n < 0.82f) {
                    1.0f
                } else {
                    Math.max(0.0f, 1.0f - (n - 0.82f) / 0.18f)
                }
            }

            3 -> {
                // Smoothstep of f = 1 − value: 3f² − 2f³, e.g. 0.25 gives f = 0.75 and 0.84375;
                // inputs outside [0, 1] are not clamped.
                val f = 1.0f - (value as Float)
                f * f * (3 - f * 2)
            }

            4 -> {
                (value as Country).name
            }

            5 -> {
                PizzaFinderActivity.cityLabel(value as City)
            }

            6 -> {
                (value as District).name
            }

            7 -> {
                (value as CatalogRecipe).recipe.category
            }

            8 -> {
                (value as CatalogRecipe).recipe.cuisine
            }

            9 -> {
                // nextInt(n) stays below n, so results run from 65536 to 2147418111 + 65536, which
                // is Int.MAX_VALUE.
                kotlin.random.Random.nextInt(2147418112) + 65536
            }

            else -> {
                // The cast throws for anything that is not a coroutine context element; elements
                // that are not dispatchers give null.
                value as CoroutineContext.Element
                if (value is CoroutineDispatcher) value else null
            }
        }
    }
}
