package app.pizza

// Matches placed toppings whose flag equals [flag].
class FlagPredicate(val flag: Boolean) : (ToppingItem) -> Boolean {
    /**
     * Usable directly as a lambda, for example in filter.
     */
    override fun invoke(it: ToppingItem): Boolean = it.flag == flag
}
