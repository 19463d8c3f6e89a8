package app.pizza

import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import helpers.ChildViewFinder
import org.json.JSONObject

// Several small functions in one class; the variant picks the one that runs.
class PizzaFunction(val variant: Int) : l3.l_2 {
    /**
     * The activity is not stored; this constructor always picks variant 5.
     */
    constructor(activity: PizzaFinderActivity) : this(5)

    /**
     * Each variant casts value to the type it expects, and a wrong type throws ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        return when (this.variant) {
            0 -> {
                val root = value as JSONObject
                val parsed = arrayListOf<District>()
                for (n in ChildViewFinder.jsonObjects(root.optJSONArray("districts"))) {
                    // A district missing id, name, lat or lon, or with invalid coordinates, is
                    // skipped without failing the rest.
                    val id = ChildViewFinder.stringOrNull(n, "id") ?: continue
                    val name = ChildViewFinder.stringOrNull(n, "name") ?: continue
                    val lat = ChildViewFinder.doubleOrNull(n, "lat") ?: continue
                    val lon = ChildViewFinder.doubleOrNull(n, "lon") ?: continue

                    if (!ChildViewFinder.isValidLatLon(lat, lon)) {
                        continue
                    }

                    // A district without "kind" gets "district".
                    parsed.add(
                        District(
                            id,
                            name,
                            ChildViewFinder.stringOrNull(n, "kind") ?: "district",
                            lat,
                            lon
                        )
                    )
                }
                // The city is null when the "city" object is absent.
                CityResult(
                    root.optJSONObject("city")?.let { ChildViewFinder.parseCity(it) },
                    parsed
                )
            }

            1 -> {
                (value as ToppingCount).topping.plural
            }

            2 -> {
                val n = value as Float
                // Stays 1 below 0.82, then falls linearly to 0 at 1.0, e.g. 0.91 gives 0.5; max
                // keeps inputs above 1 at 0.
                if (n < 0.82f) {
                    1.0f
                } else {
                    Math.max(0.0f, 1.0f - (n - 0.82f) / 0.18f)
                }
            }

            3 -> {
                // Smoothstep of 1 - x: 0 gives 1, 0.5 gives 0.5, 1 gives 0.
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
                KitchenCatalog.categoryName(value as CatalogRecipe)
            }

            8 -> {
                KitchenCatalog.cuisineName(value as CatalogRecipe)
            }

            9 -> {
                o3.d_2.c.a(2147418112) + 65536
            }

            else -> {
                value as c3.f_2
                if (value is u3.n_2) value else null
            }
        }
    }
}
