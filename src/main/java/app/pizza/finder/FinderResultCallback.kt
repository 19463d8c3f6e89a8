/*
 * Routes a picked item to the activity's selector for that kind: 0 highlights a result index, 1
 * selects a country, 2 a city, and any other kind a district; an item of the wrong type throws
 * ClassCastException.
 */
package app.pizza.finder

import com.torleria.nativeapp.pizza.PizzaFinderApi.City
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.pizza.PizzaFinderApi.District
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

internal class FinderResultCallback(
  private val activity: PizzaFinderActivity,
  private val kind: Int,
) : (Any?) -> Unit {
  override fun invoke(item: Any?) {
    when (kind) {
      0 -> activity.highlightResult(item as Int, true)
      1 -> activity.selectCountry(item as Country, true)
      2 -> activity.selectCity(item as City, true)
      else -> activity.selectDistrict(item as District, true)
    }
  }
}
