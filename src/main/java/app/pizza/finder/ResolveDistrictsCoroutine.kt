/*
 * Loads the districts of one city, queried by country code and city id on the IO dispatcher, and
 * applies them only while the screen is open and that city is still selected. The parser is a
 * PizzaFunction, so the success value is cast to Districts, and any other type throws
 * ClassCastException. On success the list is stored under the caller's districtKey. On failure, a
 * kind-1 maker action is installed that reruns loadDistricts for the city.
 */
package app.pizza.finder

import app.pizza.PizzaFunction
import com.torleria.nativeapp.pizza.PizzaFinderApi
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Failure
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Ok as Success
import com.torleria.nativeapp.pizza.PizzaFinderApi.City
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResolveDistrictsCoroutine(
  private val city: City,
  private val country: Country,
  private val activity: PizzaFinderActivity,
  private val districtKey: String,
) : suspend (CoroutineScope) -> Unit {

  override suspend operator fun invoke(scope: CoroutineScope) {
    val result = withContext(Dispatchers.IO) {
      activity.api.fetch(API_DISTRICTS, mapOf(COUNTRY to country.code, CITY to city.id), PizzaFunction(0))
    }
    // Ignore the answer if the screen is closing or another city was picked meanwhile.
    if (!activity.isFinishing && activity.selectedCity?.id == city.id) {
      activity.binding.districtLayout.helperText = null
      when (result) {
        is Success -> {
          val districts = (result.value as PizzaFinderApi.Districts).districts
          // The key comes from the constructor and is not built here, so entries for different
          // cities stay apart only if callers pass distinct keys.
          PizzaFinderActivity.districtsByCity.put(districtKey, districts)
          activity.applyDistricts(districts)
        }
        is Failure -> PizzaFinderActivity.setSearchState(activity, MakerActionThunk(1, activity, city))
      }
    }
  }

  private companion object {
    const val API_DISTRICTS: String = "/api/pizza/districts"
    const val COUNTRY: String = "country"
    const val CITY: String = "city"
  }
}
