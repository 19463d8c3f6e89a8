package com.torleria.nativeapp.ml.brain

import kotlin.comparisons.compareValues

/**
 * Compara a flag de staple.
 */
internal class ShoppingStapleComparator : Comparator<Item> {
  override fun compare(a: Item, b: Item) =
    compareValues(a.staple, b.staple)
}
