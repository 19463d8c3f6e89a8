/*
 * Wraps another Item comparator and breaks its ties by name, in ascending String order.
 */
package com.torleria.nativeapp.ml.brain

import kotlin.comparisons.compareValues

/** Desempate ascendente por nome. */
internal class ShoppingThenByName(
  private val base: Comparator<Item>,
) : Comparator<Item> {
  override fun compare(a: Item, b: Item): Int {
    val byBase = base.compare(a, b)
    // Only a tie in the base comparator reaches the name check, so the base order always wins.
    if (byBase != 0) return byBase
    return compareValues(a.name, b.name)
  }
}
