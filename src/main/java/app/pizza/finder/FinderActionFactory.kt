/*
 * Bundles several no-argument actions into one class, chosen by the integer kind: kinds 0 to 2
 * build suggestion adapters, 3 builds an all-districts entry with blank fields, 4 opens a web
 * page, and any other kind reloads countries.
 */
package app.pizza.finder

import com.torleria.nativeapp.pizza.PizzaFinderApi.District
import app.pizza.PizzaFunction
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

internal class FinderActionFactory(
  private val activity: PizzaFinderActivity,
  private val kind: Int,
) : () -> Any? {
  override fun invoke(): Any? = when (kind) {
    0 -> SuggestionAdapter(activity, PizzaFunction(4))
    1 -> SuggestionAdapter(activity, PizzaFunction(activity))
    2 -> SuggestionAdapter(activity, PizzaFunction(6))
    3 -> District("", activity.getString(R.string.pizza_all_districts), "", 0.0, 0.0)
    4 -> {
      activity.openUrl("https://www.openstreetmap.org/copyright")
      // Side-effect branches return Unit so every branch yields a value.
      Unit
    }
    else -> {
      activity.loadCountries()
      Unit
    }
  }
}
