/*
 * Holds a saved country, city and district, any of which may be null.
 */
package app.pizza.finder

data class SavedLocation(
  val country: String?,
  val city: String?,
  val district: String?,
)
