/*
 * Loads the cities of one country on the IO dispatcher and applies them only if the screen is open
 * and the same country is still selected. On success the list is cached under the country code and
 * then shown. On failure, setSearchState gets a kind-0 maker action that reruns loadCities for
 * this country.
 */
package app.pizza.finder

import com.torleria.nativeapp.pizza.PizzaFinderApi
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Failure
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Ok as Success
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResolveCityCoroutine(
  private val activity: PizzaFinderActivity,
  private val country: Country,
) : suspend (CoroutineScope) -> Unit {

  override suspend operator fun invoke(scope: CoroutineScope) {
    val result = withContext(Dispatchers.IO) {
      activity.api.fetch(API_CITIES, mapOf(COUNTRY to country.code)) { PizzaFinderApi.parseCities(it) }
    }
    // Ignore the answer if the screen is closing or another country was picked meanwhile.
    if (!activity.isFinishing && activity.selectedCountry?.code == country.code) {
      activity.binding.cityLayout.helperText = null
      when (result) {
        is Success -> {
          val cities = result.value.cities
          // Only an answer for the still-selected country is cached; a stale answer is dropped
          // without being stored.
          PizzaFinderActivity.cachedCitiesByCountry.put(country.code, cities)
          activity.applyCities(cities)
        }
        is Failure -> PizzaFinderActivity.setSearchState(activity, MakerActionThunk(0, activity, country))
      }
    }
  }

  private companion object {
    const val API_CITIES: String = "/api/pizza/cities"
    const val COUNTRY: String = "country"
  }
}
