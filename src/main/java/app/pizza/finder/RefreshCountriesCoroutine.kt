/*
 * Fetches the country list on the IO dispatcher, then returns to the caller's context and updates
 * the finder screen unless it is finishing. On success the countries go into the activity's shared
 * cache and are applied. On failure, setSearchState receives a kind-5 action factory, which
 * reloads countries when invoked.
 */
package app.pizza.finder

import com.torleria.nativeapp.pizza.PizzaFinderApi
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Failure
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Ok as Success
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshCountriesCoroutine(private val activity: PizzaFinderActivity) :
  suspend (CoroutineScope) -> Unit {

  override suspend operator fun invoke(scope: CoroutineScope) {
    val result = withContext(Dispatchers.IO) {
      activity.api.fetch(API_COUNTRIES, emptyMap()) { PizzaFinderApi.parseCountries(it) }
    }
    if (activity.isFinishing) return
    // The helper text is cleared before either outcome is shown.
    activity.binding.countryLayout.helperText = null
    when (result) {
      is Success -> {
        PizzaFinderActivity.cachedCountries = result.value.countries
        activity.applyCountries(result.value.countries)
      }
      is Failure -> PizzaFinderActivity.setSearchState(activity, FinderActionFactory(activity, 5))
    }
  }

  private companion object {
    const val API_COUNTRIES: String = "/api/pizza/countries"
  }
}
