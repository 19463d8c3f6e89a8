/*
 * Packs several unrelated no-argument actions into one class, chosen by kind, and casts target and
 * payload to the types that kind needs. Kinds 0 and 1 reload cities or districts on the finder
 * screen; the resolve coroutines pass these as retry actions. Kinds 2 to 5 apply an oven, crust,
 * sauce or cheese choice to the maker screen's build and then refresh its views, and any other
 * kind runs a regex search. Only the regex branch returns a value; every other kind returns Unit.
 */
package app.pizza.finder

import com.torleria.nativeapp.R
import com.torleria.nativeapp.pizza.PizzaCatalog.Cheese
import com.torleria.nativeapp.pizza.PizzaCatalog.Crust
import com.torleria.nativeapp.pizza.PizzaCatalog.Oven
import com.torleria.nativeapp.pizza.PizzaCatalog.Sauce
import com.torleria.nativeapp.pizza.PizzaFinderApi.City
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity

internal class MakerActionThunk(
  private val kind: Int,
  private val target: Any?,
  private val payload: Any?,
) : () -> Any? {
  override fun invoke(): Any? {
    when (kind) {
      0 -> (target as PizzaFinderActivity).loadCities(payload as Country)
      1 -> (target as PizzaFinderActivity).loadDistricts(payload as City)
      2 -> {
        val activity = target as PizzaMakerActivity
        val oven = payload as Oven
        val build = activity.build
        // An oven change is ignored once the pizza is baked or while it is in the oven, so a
        // running or finished bake keeps its oven.
        if (!build.baked && !activity.inOven) {
          build.ovenId = oven.id
          activity.populateOvens()
          activity.refreshBake()
          activity.binding.pizzaView.invalidate()
        }
      }
      3 -> {
        val activity = target as PizzaMakerActivity
        val crust = payload as Crust
        val build = activity.build
        // Picking the crust already set does nothing, not even the announcement.
        if (build.crustId != crust.id) {
          // The stored id comes from the catalog lookup, and the oven follows the new crust
          // unless a bake time already exists.
          build.setCrust(crust.id)
          val cheese = build.cheese
          // Cheese is reset only when no cheese is painted yet and cheese was not left off.
          if (cheese.innerPainted + cheese.rimPainted == 0 && build.cheeseId != "none") {
            // Example: switching to neapolitan with nothing painted and cheese not left off gives
            // fior-di-latte; any other crust gives mozzarella.
            build.cheeseId = if (crust.id == "neapolitan") "fior-di-latte" else "mozzarella"
          }
          activity.populateCrusts()
          activity.refreshCrustSummary()
          activity.binding.pizzaView.invalidate()
          activity.announce("${crust.name}. ${crust.note}")
        }
      }
      4 -> {
        val activity = target as PizzaMakerActivity
        val sauce = payload as Sauce
        // Unlike the crust, sauce and cheese are stored and redrawn even when the same choice is
        // picked again.
        activity.build.sauceId = sauce.id
        activity.binding.pizzaView.updateBitmaps()
        activity.populateIngredients()
        activity.refreshSauceCheeseMeter()
        activity.controls().statusText.setText(if (sauce.id == "none") R.string.pizza_status_sauce_left_off else R.string.pizza_status_sauce_chosen)
      }
      5 -> {
        val activity = target as PizzaMakerActivity
        val cheeseId = (payload as Cheese).id
        activity.build.cheeseId = cheeseId
        activity.binding.pizzaView.updateBitmaps()
        activity.populateIngredients()
        activity.refreshSauceCheeseMeter()
        activity.controls().statusText.setText(if (cheeseId == "none") R.string.pizza_status_cheese_left_off else R.string.pizza_status_cheese_chosen)
      }
      else -> return (target as Regex).find(payload as CharSequence, 0)
    }
    return Unit
  }
}
