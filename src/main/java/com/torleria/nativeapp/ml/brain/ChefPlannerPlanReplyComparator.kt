/*
 * Orders scored plans ascending by their Long key in the given map; plans missing from the map
 * compare as null and sort first.
 */
package com.torleria.nativeapp.ml.brain

import kotlin.comparisons.compareValues

internal class ChefPlannerPlanReplyComparator(
  private val keys: Map<ChefPlanner.Scored, Long>,
) : Comparator<ChefPlanner.Scored> {
  override fun compare(a: ChefPlanner.Scored, b: ChefPlanner.Scored) =
    compareValues(keys[a], keys[b])
}
