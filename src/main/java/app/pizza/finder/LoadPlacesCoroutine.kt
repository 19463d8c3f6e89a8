/*
 * Requests the places for one country and city, optionally narrowed by district, and returns the
 * parsed Outcome to the caller instead of updating the screen itself. It does not switch
 * dispatcher, so the thread that runs the fetch is decided by the caller.
 */
package app.pizza.finder

import com.torleria.nativeapp.pizza.PizzaFinderApi
import com.torleria.nativeapp.pizza.PizzaFinderApi.City
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.pizza.PizzaFinderApi.Places
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result as Outcome
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import kotlinx.coroutines.CoroutineScope

class LoadPlacesCoroutine(
  private val city: City,
  private val country: Country,
  private val activity: PizzaFinderActivity,
  private val district: String?,
) : suspend (CoroutineScope) -> Outcome<Places> {

  override suspend operator fun invoke(scope: CoroutineScope): Outcome<Places> {
    // LinkedHashMap keeps insertion order, so the map iterates country, city, then district.
    val params = LinkedHashMap<String, String>()
    params[COUNTRY] = country.code
    params[CITY] = city.id
    // The district filter is only sent when one was entered.
    if (!district.isNullOrBlank()) {
      params[DISTRICT] = district
    }
    // The Outcome from fetch is returned as it is, whether it is a success or a failure.
    return activity.api.fetch(API_PLACES, params) { PizzaFinderApi.parsePlaces(it) }
  }

  private companion object {
    const val API_PLACES: String = "/api/pizza/places"
    const val COUNTRY: String = "country"
    const val CITY: String = "city"
    const val DISTRICT: String = "district"
  }
}
