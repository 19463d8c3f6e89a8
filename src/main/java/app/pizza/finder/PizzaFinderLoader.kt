/*
 * Runs a place lookup on the IO dispatcher, then applies its outcome to the activity's UI back in
 * the caller's context. A success replaces the activity's results and the shared companion cache
 * keyed by the query, resets selection and filter, and rebuilds the chips before the results panel
 * is shown. Each failure kind instead maps to a status message, and a rate limit also locks both
 * buttons for a while.
 */
package app.pizza.finder

import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.pizza.PizzaFinderApi.City
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.pizza.PizzaFinderApi.ErrorKind as FailureKind
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Failure
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result.Ok as Success
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun PizzaFinderActivity.PizzaFinderLoader(
  query: String,
  country: Country,
  city: City,
  location: String?,
) {
  val outcome = withContext(Dispatchers.IO) {
    LoadPlacesCoroutine(city, country, this@PizzaFinderLoader, location)(this)
  }
  // The activity may have started closing during the lookup, so no view is touched then.
  if (isFinishing) return
  binding.searchButton.isEnabled = true

  when (outcome) {
    is Success -> {
      results = outcome.value
      PizzaFinderActivity.cachedResults = results
      PizzaFinderActivity.cachedResultsKey = query
      selectedIndex = -1
      filterIndex = 0
      buildFilterChips()
      showResultsPanel()
    }
    is Failure -> when (outcome.kind) {
      FailureKind.NOT_FOUND ->
        showStatus(getString(R.string.pizza_no_results), false, false)

      FailureKind.RATE_LIMITED -> {
        val wait = outcome.retryAfterSeconds
        // With wait 45 the timed message shows and the buttons lock for 45 s; with null the plain
        // message shows and the lock is 30 s; with 1200 the plain message shows and the lock is
        // capped at 300 s.
        val message = if (wait != null && wait in 1..900) {
          getString(R.string.pizza_rate_limit_retry, wait)
        } else {
          getString(R.string.pizza_rate_limit)
        }
        showStatus(message, false, false)
        // Keep both buttons disabled until the retry delay has passed.
        val delayMillis = (wait ?: 30).coerceIn(1, 300) * 1000L
        binding.retryButton.isEnabled = false
        binding.searchButton.isEnabled = false
        // lifecycleScope cancels this job when the activity is destroyed, so the buttons are
        // re-enabled only while the activity is alive.
        lifecycleScope.launch {
          delay(delayMillis)
          binding.retryButton.isEnabled = true
          binding.searchButton.isEnabled = true
        }
      }
      FailureKind.BUSY -> showStatus(
        getString(R.string.pizza_fallback), false, true,
        actionUrl = outcome.fallbackUrl ?: buildMapSearchUrl(),
      )
      FailureKind.BAD_REQUEST, FailureKind.MALFORMED ->
        showStatus(getString(R.string.pizza_lookup_failed), false)

      else ->
        showStatus(getString(R.string.pizza_connection_lost), false, false)
    }
  }
}
