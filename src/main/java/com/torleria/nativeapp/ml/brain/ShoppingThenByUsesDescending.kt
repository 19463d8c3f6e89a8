/*
 * Wraps another Item comparator and breaks its ties by uses, with the highest count first.
 */
package com.torleria.nativeapp.ml.brain

import kotlin.comparisons.compareValues

/** Desempate descendente por usos. */
internal class ShoppingThenByUsesDescending(
  private val base: Comparator<Item>,
) : Comparator<Item> {
  override fun compare(a: Item, b: Item): Int {
    val byBase = base.compare(a, b)
    if (byBase != 0) return byBase
    // The arguments are swapped to get descending order, so an item with 5 uses sorts before one
    // with 2.
    return compareValues(b.uses, a.uses)
  }
}
